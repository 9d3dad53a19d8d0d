/*
 * Splash screen that animates a row of six dots, checks connectivity, asks the user to accept data
 * use, then loads home-page data in the background and opens the next screen. MyThread posts keys
 * 0 to 5 every 180 ms to a UI handler that moves the lit dot, until message 100 from onDestroy
 * clears dotsRunning. A second background thread started in onCreate refreshes version info at
 * most once per 24 hours and stores ad settings in shared preferences. After the user confirms,
 * GetFromServerThread fetches weather, news and hot apps, posts a login record, and sends 1, 2 or
 * 3 to homepageHandler, which shows a toast or routes by firstLoginFlag. Results are shared
 * through the "hxCookie" preferences and static Global fields.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.hx.ecity.util.Global;
import com.hx.ecity.util.HXCookie;
import com.hx.ecity.util.JsonUtils;
import com.hx.ecity.util.ResData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoadMain extends Activity {
	private ImageView dotBtn1, dotBtn2, dotBtn3;
	/**
	 * Ids of the six dots in the flash layout, indexed 0 to 5 by the keys MyThread posts.
	 */
	private int[] progress_dot_array = { R.id.dot1, R.id.dot2, R.id.dot3,
			R.id.dot4, R.id.dot5, R.id.dot6 };
	/**
	 * Previous, current and next dot indexes for the latest key, wrapped so they stay within 0 to
	 * 5.
	 */
	private int position1, position2, position3;
	/**
	 * Volatile because the UI thread clears it (message 100) while MyThread's loop reads it.
	 */
	private volatile boolean dotsRunning;
	private Handler handler;
	private MyThread myThread;
	Resources res;
	private SharedPreferences sp;
	private String versionServerUrl;
	private String versionInfo;
	private String versionPackage;
	private String serverIp;
	private String folderName;
	private String adServerUrl;
	private String adInfo;
	private String imsi;
	private HXCookie hxCookie;
	private ProgressDialog progressDialog;
	private String firstLoginFlag;
	/***
	 * 进度栏状态更新
	 * */
	class MyThread extends Thread {
		/**
		 * Starts at 5, so the first message makes dot 5 the current one and wraps the next dot to
		 * 0.
		 */
		int key;

		Handler handler;

		public MyThread(Handler h) {
			this.handler = h;
			key = 5;
		}

		/**
		 * Keys are wrapped from 6 back to 0 before posting, so the sequence is 5, 0, 1, ..., 5, 0;
		 * the loop ends only after the sleep following dotsRunning turning false.
		 */
		public void run() {
			while (dotsRunning) {
				if (key == 6) {
					key = 0;
				}
				handler.sendEmptyMessage(key);
				try {
					sleep(180);
				} catch (Exception e) {
				}
				key++;
			}
		}
	}

/**
 * Visitor number parsed from the login-log reply on the worker thread and read by homepageHandler
 * case 3 after the message is sent.
 */
private	String count;
	/**
	 * 提交登陆记录
	 * 
	 * @return 服务器返回的状态，失败时为"0"
	 * */
	public String saveLoginLog() {
		String queryStr;
		String returnS = "0";
		HttpClient httpclient;
		HttpPost httpPost;
		BufferedReader reader;
		String result;
		List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		// Relies on onCreate having stored "imsi" before the loading thread runs.
		valuePairList.add(new BasicNameValuePair("imei", hxCookie
				.getString("imsi")));
		Resources res = getResources();
		queryStr = res.getString(R.string.SERVERURL)
				+ res.getString(R.string.ADDLOG);
		try {
			HttpEntity httpEntity = new UrlEncodedFormEntity(valuePairList);
			httpPost = new HttpPost(queryStr);
			httpPost.setEntity(httpEntity);
			httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";
			result = "";
			// Lines are concatenated without separators, so line breaks in the reply are dropped.
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			System.out.println("***  ADDLOG接口返回_result:" + result);
			ResData resData = JsonUtils.paraJson(result,
					new TypeToken<LinkedList<Map<String, Object>>>() {
					}.getType());
			returnS = resData.getRepsonseState();
			System.out.println("***  ADDLOG接口返回returnS(解析的数字):"
					+ returnS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnS;
	}

	/**
	 * 从服务器取首页数据
	 */

	private class GetFromServerThread implements Runnable {
		/**
		 * The message is obtained when the runnable is constructed in toMain and only its what is
		 * set in run.
		 */
		Message m = homepageHandler.obtainMessage();

		public void run() {
			try {
				saveWeather();
				// 首页新闻
				saveHomepageList();

				// 首页下半部分
				saveHomepageApkList();
				m.what = 1;
				String returnS = saveLoginLog();
				if (returnS.endsWith("99")) {
					 count = returnS.split("@@@")[0];
					m.what = 3;
				}
			} catch (Exception e) {
				m.what = 2;// 发送toast
			}
			homepageHandler.sendMessage(m);
		}
	}

	/***
	 * 处理取数据的结果
	 */
	public Handler homepageHandler = new Handler() {
		// Bound to the looper of the thread that constructs the activity, so the screen changes
		// below run there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A firstLoginFlag of "N" in any case opens FrameActivity; null or any other value
			// opens WelcomeIntroductActivity; finish removes the splash from the back stack.
			case 1:
				if (firstLoginFlag != null
						&& firstLoginFlag.equalsIgnoreCase("N")) {
					startActivity(new Intent(getApplication(),
							FrameActivity.class));
					finish();
				} else {
					startActivity(new Intent(getApplication(),
							WelcomeIntroductActivity.class));
					finish();
				}
				break;

			// Only a toast is shown, so the activity stays on the splash screen with the dots
			// still moving.
			case 2:
				Toast.makeText(getApplicationContext(), "从服务器获取数据失败，请联系管理员!",
						Toast.LENGTH_SHORT).show();
				break;					
			
			// Same routing as case 1, deferred until the user confirms the dialog showing count.
			case 3:
				AlertDialog.Builder builder = new AlertDialog.Builder(LoadMain.this);
				builder.setMessage("您是第" + count + "位登陆的用户，非常感谢您对南京e生活的支持！");
				builder.setTitle("尊敬的用户");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (firstLoginFlag != null
										&& firstLoginFlag.equalsIgnoreCase("N")) {
									startActivity(new Intent(getApplication(),
											FrameActivity.class));
									finish();
								} else {
									startActivity(new Intent(getApplication(),
											WelcomeIntroductActivity.class));
									finish();
								}
							}

						});
				builder.create().show();
				break;
			}
		}
	};

	/**
	 * @see 首页
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The same "hxCookie" preferences back HXCookie and the direct sp reads and writes of
		// lastUpdateTime and ad settings.
		sp=getSharedPreferences("hxCookie", MODE_PRIVATE);
		hxCookie = new HXCookie(sp);
		hxCookie.putString("infopostgetpic", "0");
		// Read once here; homepageHandler uses it to choose the next activity.
		firstLoginFlag=hxCookie.getString("firstLoginFlag");
		// Window features must be requested before content is set, so this follows
		// requestWindowFeature.
		setContentView(R.layout.flash);
		res = getResources();
		// 更新地址
		versionServerUrl = getResources().getString(R.string.VERSIONSERVERURL);
		// 记录文件名称
		versionInfo = getResources().getString(R.string.VERSIONINFO);
		// 包文件夹名称
		versionPackage = getResources().getString(R.string.VERSIONPACKAGE);
		serverIp = getResources().getString(R.string.SERVERIP);
		folderName = getResources().getString(R.string.FOLDERNAME);
		adInfo = getResources().getString(R.string.ADINFO);
		// Seeds "0" only when no value exists, keeping any earlier value.
		if (hxCookie.getString("sendmessage") == null) {
			hxCookie.putString("sendmessage", "0");
		}
		dotsRunning = true;
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int m = msg.what;
				// 100 lies outside the key range 0 to 5, so it cannot be taken for a dot position.
				if (m == 100) {
					// 停止更新进度状态
					dotsRunning = false;
				}else{
					//记时循环
					position1=m-1;
					// Example for key 0: position1 wraps from -1 to 5, position2 is 0, position3
					// is 1; only the current and next dots get new backgrounds.
					position2=m;
					position3=m+1;
					if(position1==-1){
						position1=5;
					}if(position3==6){
						position3=0;
					}
					dotBtn1 = (ImageView) findViewById(progress_dot_array[position1]);
					dotBtn2 = (ImageView) findViewById(progress_dot_array[position2]);
					dotBtn3 = (ImageView) findViewById(progress_dot_array[position3]);					
					dotBtn2.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.initdot));
					dotBtn3.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.initdot_on));
				}				
			}

		};
		// Started before the network check so the dots move while the dialogs are open.
		myThread = new MyThread(handler);
		myThread.start();// 启动更新进度线程
		final TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Stored in hxCookie for the login log and appended to the ad URL by initAd.
		imsi = telManager.getSubscriberId();
		adServerUrl = serverIp + "/" + folderName;

		hxCookie.putString("imsi", imsi);
		System.out.println("imsiimsiimsiimsiimsi:" + imsi);
		telManager.getSimOperator();
		// A version check runs only when more than 86,400,000 ms have passed since
		// "lastUpdateTime"; the default 0 makes the first launch check. The time is saved only
		// when initGlobal returns true, so a failed check retries on the next launch, while initAd
		// runs every time.
		new Thread() {
			public void run() {
				/** 获取上次更新时间 */
				Long lastUpdateTime = sp.getLong("lastUpdateTime", 0);
				/** 当前时间 - 上次更新时间 > 24小时，重新获取*/
				if (lastUpdateTime + 24 * 60 * 60 * 1000 < System.currentTimeMillis()) {
					/** 检查版本更新，检查成功才记下时间 */
					if (initGlobal()) {
						lastUpdateTime = System.currentTimeMillis();
						SharedPreferences.Editor editor = sp.edit();
						editor.putLong("lastUpdateTime", lastUpdateTime);
						editor.commit();
					}
				}
				/** 广告信息 */
				initAd();
			}
		}.start();
		/** 无网络 */

		if (!isNetworkAvailable(this)) {
			// No connection: a non-cancelable dialog whose only button finishes the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("网络连接异常！").setTitle("提示")
					.setCancelable(false).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}
							});
			AlertDialog alert = builder.create();

			alert.show();
		} else {
			// Data-use prompt: OK starts loading via toMain; Cancel sends a HOME intent and
			// finishes, leaving the app.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"南京e生活应用免费安装使用,但在使用过程中会有上网流量产生！是否继续使用？")
					.setTitle("友情提示")
					.setCancelable(
							false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									toMain();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface arg0,
										int arg1) {
									Intent intent = new Intent(
											Intent.ACTION_MAIN);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent
											.addCategory(Intent.CATEGORY_HOME);
									startActivity(intent);
									finish();
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * Each call starts a new loading thread; only the OK button of the data-use prompt calls it.
	 */
	private void toMain() {
		new Thread(new GetFromServerThread()).start();// 启动线程去取数据
	}

	/**
	 * Message 100 is handled later on the UI thread, which clears dotsRunning so MyThread exits
	 * after its current sleep.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.sendEmptyMessage(100);// 停止更新进度线程
	}

	/***
	 * @see 自动检测更新
	 * @return 是否读到了版本信息
	 */
	public boolean initGlobal() {
		// Loads a properties file from VERSIONSERVERURL/VERSIONPACKAGE/VERSIONINFO and compares
		// current_version with the installed versionCode. When the server is newer it loads
		// version_file and fills Global's update fields. Returns true once the first file is read
		// and parsed, even if the second gives 404; returns false on 404 or on any exception.
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			int localVersion = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
			String updateUrl = versionServerUrl + "/" + versionPackage;

			URL url = new URL(updateUrl + "/" + versionInfo);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", "PacificHttpClient");
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(20 * 1000);
			connection.getContentLength();
			// Status codes other than 404 are treated as readable; if getInputStream then throws,
			// the catch returns false.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
				is = connection.getInputStream();
				Properties p = new Properties();
				p.load(is);
				// A missing or non-numeric current_version throws NumberFormatException, which is
				// caught and returns false.
				int serverVersion = Integer.parseInt(p
						.getProperty("current_version"));
				System.out.println("localVersion:" + localVersion);
				System.out.println("serverVersion:" + serverVersion);
				String versionFile = p.getProperty("version_file");
				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
				if (localVersion < serverVersion) {

					url = new URL(updateUrl + "/" + versionFile);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestProperty("User-Agent",
							"PacificHttpClient");
					connection.setConnectTimeout(10 * 1000);
					connection.setReadTimeout(20 * 1000);
					connection.getContentLength();
					if (connection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
						is = connection.getInputStream();
						p = new Properties();
						p.load(is);

						// Global is updated only when the second file is found.
						Global.updateUrl = updateUrl;

						Global.serverVersion = serverVersion;
						Global.localVersion = localVersion;
						Global.remoteFileName = p.getProperty("filename");
						String remark = p.getProperty("remark");
						// Properties.load decodes bytes as ISO-8859-1, so re-encoding with that
						// charset and decoding as UTF-8 restores UTF-8 text; a missing remark
						// throws and the method returns false.
						remark = new String(remark.getBytes("ISO-8859-1"),
								"utf-8");
						Global.remark = remark;
					}
					if (is != null) {
						is.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				}
				return true;
			} else {
				connection.disconnect();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException ex2) {
				ex2.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 初始化广告信息
	 */
	public void initAd() {
		// Reads the ad properties from adServerUrl/ADINFO and stores ad_enable and ad_url with
		// imsi appended; errors are printed and the saved values are left unchanged.
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			URL url = new URL(adServerUrl + "/" + adInfo);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", "PacificHttpClient");
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(20 * 1000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
				is = connection.getInputStream();
				Properties p = new Properties();
				p.load(is);
				String ad_enable = p.getProperty("ad_enable");
				String ad_url = p.getProperty("ad_url");
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("ad_enable", ad_enable);
				editor.putString("ad_url", ad_url + imsi);
				editor.commit();

				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} else {
				connection.disconnect();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException ex2) {
				ex2.printStackTrace();
			}
		}
	}

	/***
	 * @see 存储天气
	 */

	private void saveWeather() {
		// Reads temp1 and weather1 from the weatherinfo object at Global.weatherUrl and stores
		// "南京," plus weather1 and temp1; all errors are swallowed so the loading sequence
		// continues.
		try {
			HttpGet request = new HttpGet(Global.weatherUrl);
			HttpParams httpParameters = new BasicHttpParams();
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(request);
			String weMessage = EntityUtils.toString(response.getEntity());
			System.out.println(weMessage);
			JSONObject jsonObj = new JSONObject(weMessage);
			JSONObject jo = jsonObj.getJSONObject("weatherinfo");
			String temp1 = jo.getString("temp1").toString();
			String weather1 = jo.getString("weather1").toString();
			String weartherStr = "南京," + weather1;
			hxCookie.putString("weartherStr", weartherStr);
			hxCookie.putString("weatherTemp", temp1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/***
	 * @see 获取轮播新闻
	 * 
	 */

	public void saveHomepageList() {
		// The list is replaced before the fetch, so a throw from getNewList leaves it empty.
		Global.homepageNewsList = new ArrayList<Map<String, Object>>();
		Global.homepageNewsList.addAll(getNewList());
	}

	/***
	 * @see 获取热门应用程序
	 * 
	 */
	public void saveHomepageApkList() {
		// Replaced first as well; the list stays empty if getApkList throws.
		Global.homepageApksList = new ArrayList<Map<String, Object>>();
		Global.homepageApksList.addAll(getApkList());
		System.out.println("homepageApksList:"
				+ Global.homepageApksList.size());
	}

	/**
	 * Posts partsID, beginNum 0 and endNum 5 to SERVERURL plus QUERYNEWSLIST and returns the
	 * parsed data list; failures are rethrown so GetFromServerThread sends what 2.
	 */
	public List getNewList() {
		String queryStr;
		HttpClient httpclient;
		HttpPost httpPost;
		BufferedReader reader;
		String result;
		List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		NameValuePair partsID = new BasicNameValuePair("partsID",
				"8a8185e83874f2be013875359b810202");
		NameValuePair beginNum = new BasicNameValuePair("beginNum", "0");
		NameValuePair endNum = new BasicNameValuePair("endNum", "5");
		valuePairList.add(partsID);
		valuePairList.add(beginNum);
		valuePairList.add(endNum);
		List returnNewsList = new ArrayList();
		Resources res = getResources();
		queryStr = res.getString(R.string.SERVERURL)
				+ res.getString(R.string.QUERYNEWSLIST);
		try {
			HttpEntity httpEntity = new UrlEncodedFormEntity(valuePairList);
			httpPost = new HttpPost(queryStr);
			httpPost.setEntity(httpEntity);
			httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";
			result = "";
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			System.out.println("***  result:" + result);
			ResData resData = JsonUtils.paraJson(result,
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			returnNewsList = resData.getDataList();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);// 由GetFromServerThread提示失败
		}
		return returnNewsList;
	}

	/**
	 * Posts isHot=1, form-encoded as UTF-8, to SERVERURL plus QUERYHOT; failures are rethrown like
	 * getNewList.
	 */
	public List getApkList() {
		String queryStr;
		HttpClient httpclient;
		HttpPost httpPost;
		BufferedReader reader;
		String result;
		List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		hxCookie.getString("imsi");
		NameValuePair isHotPair = new BasicNameValuePair("isHot", "1");
		valuePairList.add(isHotPair);
		List returnNewsList = new ArrayList();
		Resources res = getResources();
		queryStr = res.getString(R.string.SERVERURL)
				+ res.getString(R.string.QUERYHOT);
		try {
			HttpEntity httpEntity = new UrlEncodedFormEntity(valuePairList,
					"UTF-8");
			httpPost = new HttpPost(queryStr);
			httpPost.setEntity(httpEntity);
			httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";
			result = "";
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			System.out.println("***  result:" + result);
			ResData resData = JsonUtils.paraJson(result,
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			returnNewsList = resData.getDataList();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);// 由GetFromServerThread提示失败
		}
		return returnNewsList;
	}
	/**
	 * Shows msg in a dialog whose button only dismisses it.
	 */
	private void showDialogForFirstLogin(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("尊敬的用户");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}

				});
		builder.create().show();
	}

	/**
	 * True only when a ConnectivityManager exists and its active network reports connected; a null
	 * manager or no active network gives false.
	 */
	private boolean isNetworkAvailable(Context context) {
		boolean flag = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {

		} else {
			// 如果仅仅是用来判断网络连接 则可以使用 cm.getActiveNetworkInfo().isAvailable();
			NetworkInfo netinfo = cm.getActiveNetworkInfo();
			if (netinfo != null && netinfo.isConnected()) {
				flag = true;
			}
		}

		return flag;

	}
}
