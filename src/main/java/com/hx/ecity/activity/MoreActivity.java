/*
 * Builds the settings screen, whose rows check for app updates, turn the message service on or
 * off, send feedback, show an about box, open the message list and exit. The update check and the
 * feedback upload run on worker threads and report back through the two Handler fields, which run
 * on the UI thread. initGlobal fills the static fields of Global, and CheckUpdate and handler read
 * them afterwards. A single progressDialog field is shared by both background jobs. hxCookie holds
 * the cached weather, the device id and the message-service flag.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.hx.ecity.util.Global;
import com.hx.ecity.util.HXCookie;
import com.hx.ecity.util.JsonUtils;
import com.hx.ecity.util.ResData;
import com.hx.ecity.util.UpdateManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 更多
 */
public class MoreActivity extends Activity {

	/**
	 * The seven rows of the screen, each bound in onCreate to one click action.
	 */
	RelativeLayout more_name01;
	RelativeLayout more_name02;
	RelativeLayout more_name03;
	RelativeLayout more_name04;
	RelativeLayout more_name05;
	RelativeLayout more_name06;
	RelativeLayout more_namemessage;

	/**
	 * Wraps the "hxCookie" preferences file. It is read for weather, the device id and the message
	 * flag, and written when the message service is toggled.
	 */
	private HXCookie hxCookie;
	LinearLayout weatherlay;

	/**
	 * These three string resources are joined by initGlobal into the update URLs: server base,
	 * then package folder, then the name of the version file.
	 */
	private String versionServerUrl;
	private String versionInfo;
	private String versionPackage;

	private SharedPreferences sp;
	/**
	 * Holds the value stored under the "imsi" key, which postToServer sends as the "imei" form
	 * field.
	 */
	private String imei;
	/**
	 * Shared by the update check and the feedback upload. Each job shows the dialog before
	 * starting its thread, and its completion path dismisses it.
	 */
	private ProgressDialog progressDialog;
	private TextView weatherText;
	private TextView weatherTemp;

	/**
	 * Reassigned each time the feedback dialog is built, so the confirm listener reads the text
	 * box of the latest dialog.
	 */
	EditText feedbackText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);
		// The preferences must be opened before loadWeather, which reads the cached weather
		// through hxCookie.
		sp = this.getSharedPreferences("hxCookie", Context.MODE_PRIVATE);
		hxCookie = new HXCookie(sp);
		imei = hxCookie.getString("imsi");
		loadWeather();
		versionServerUrl = getResources().getString(R.string.VERSIONSERVERURL);
		versionInfo = getResources().getString(R.string.VERSIONINFO);
		versionPackage = getResources().getString(R.string.VERSIONPACKAGE);
		more_name01 = (RelativeLayout) findViewById(R.id.more_name01);
		more_name02 = (RelativeLayout) findViewById(R.id.more_name02);
		more_name03 = (RelativeLayout) findViewById(R.id.more_name03);
		more_name04 = (RelativeLayout) findViewById(R.id.more_name04);
		more_name05 = (RelativeLayout) findViewById(R.id.more_name05);
		more_name06 = (RelativeLayout) findViewById(R.id.more_name06);
		more_namemessage = (RelativeLayout) findViewById(R.id.more_namemessage);

		more_name01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				update();
			}
		});

		more_name02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A stored flag of "1" means the service is on, so the row offers to turn it off.
				// Any other value offers to turn it on.
				if (hxCookie.getString("sendmessage").equals("1")) {
					// 已开启
					closesendmessage();
				} else {
					// 未开启
					opensendmessage();
				}
			}
		});
		more_name03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showFeedBackDialog(MoreActivity.this);
			}
		});
		// Rows 04 and 05 open the same about dialog.
		more_name04.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				about();
			}
		});
		more_name05.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				about();
			}
		});

		more_name06.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit();
			}
		});
		more_namemessage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MoreActivity.this,
						MessageListActivity.class));
			}
		});

	}

	/**
	 * 天气信息
	 */
	public void loadWeather() {
		weatherlay = (LinearLayout) findViewById(R.id.weatherlay);
		weatherText = (TextView) findViewById(R.id.top_weather);
		weatherTemp = (TextView) findViewById(R.id.top_weathertemp);

		String weartherStr = hxCookie.getString("weartherStr"); // 天气
		String weatherTempStr = hxCookie.getString("weatherTemp"); // 温度

		// Both labels are replaced only when both cached values are non-empty; otherwise the
		// layout's default text stays.
		if (weartherStr != null && weartherStr.length() > 0) {
			if (weatherTempStr != null && weatherTempStr.length() > 0) {
				weatherText.setText(weartherStr);
				weatherTemp.setText(weatherTempStr);
			}
		}
		weatherlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the weather strip opens the in-app browser, passing the page address and
				// title as the "url" and "title" extras.
				Intent intent = new Intent(MoreActivity.this,
						SiteBrowserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://3g.tianqi.cn/mywtv/");
				bundle.putString("title", "天气情况");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Hands the URI to whichever activity handles ACTION_VIEW.
	 */
	private void openWeb(Uri uri) {
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	/**
	 * 关于对话框
	 */
	public void about() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(MoreActivity.this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.aboutour, null);
		dialog.setTitle("南京E生活");
		dialog.setIcon(R.drawable.icon);
		dialog.setView(layout);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();

	}

	/**
	 * 更新程序
	 */
	public void update() {
		// The indeterminate dialog stays up until CheckUpdate dismisses it after initGlobal
		// returns.
		progressDialog = ProgressDialog.show(this, "", "检测更新中...", true);
		new Thread(new CheckUpdate()).start();
	}

	/**
	 * Runs off the UI thread because initGlobal does blocking network I/O. It posts message 1 to
	 * handler with "1" when the server version is newer, otherwise "0".
	 */
	private class CheckUpdate implements Runnable {
		public void run() {
			String checkResult;
			initGlobal();
			System.out.println("00000000000000000000000:" + Global.localVersion);
			System.out
					.println("00000000000000000000000:" + Global.serverVersion);

			// Compares the values initGlobal stored in Global. Those fields are written only when
			// both fetches succeed, so after a failed or up-to-date check they keep whatever
			// values Global held before.
			if (Global.localVersion < Global.serverVersion) {
				checkResult = "1";
			} else {
				checkResult = "0";
			}
			progressDialog.dismiss();
			Message msg = handler.obtainMessage(1, checkResult);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 初始化全局常量
	 */
	public void initGlobal() {
		// Fetches two Java properties files in turn. The first gives current_version and
		// version_file; only when the server is newer, the second, named by version_file, gives
		// filename and remark. Any exception is caught and printed, including network errors and a
		// missing or non-numeric current_version.
		HttpURLConnection connection = null;
		InputStream is = null;
		Properties info = null;
		try {
			// 获取本地应用程序的版本代码 versionCode
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			int localVersion = packageInfo.versionCode;

			// With resources A, B and C, the first request goes to A/B/C and every later file is
			// fetched from A/B.
			String updateUrl = versionServerUrl + "/" + versionPackage;
			URL url = new URL(updateUrl + "/" + versionInfo);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", "PacificHttpClient");
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(20 * 1000);
			connection.getContentLength();
			info = new Properties();
			// Any code other than 404 is treated as readable. Other error codes make
			// getInputStream throw, which lands in the catch.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
				is = connection.getInputStream();
				info.load(is);

				int serverVersion = Integer.parseInt(info
						.getProperty("current_version"));
				String versionFile = info.getProperty("version_file");

				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
				// For example, versionCode 5 with current_version 7 triggers the second fetch,
				// while 7 with 7 skips it.
				if (localVersion < serverVersion) {
					url = new URL(updateUrl + "/" + versionFile);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestProperty("User-Agent",
							"PacificHttpClient");
					connection.setConnectTimeout(10 * 1000);
					connection.setReadTimeout(20 * 1000);
					connection.getContentLength();
					info = new Properties();
					if (connection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
						is = connection.getInputStream();
						info.load(is);
						Global.updateUrl = updateUrl;
						Global.serverVersion = serverVersion;
						Global.localVersion = localVersion;
						Global.remoteFileName = info.getProperty("filename");
						String remark = info.getProperty("remark");
						// Properties.load(InputStream) decodes bytes as ISO-8859-1, so re-encoding
						// to those bytes and decoding as UTF-8 recovers UTF-8 text. If remark is
						// absent, getBytes throws after updateUrl, the versions and remoteFileName
						// are already set.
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
			} else {
				connection.disconnect();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// On failure, closes whichever stream and connection were open when the exception was
			// thrown.
			try {
				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created with the activity on the UI thread, so it can show toasts and dialogs. Any result
	 * other than "1", including null, reports that no update exists. "1" hands UpdateManager the
	 * file URL built from Global.updateUrl and Global.remoteFileName.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				if (result == null || !result.equalsIgnoreCase("1")) {
					Toast.makeText(MoreActivity.this.getApplicationContext(),
							"暂无可以更新！", Toast.LENGTH_SHORT).show();
				} else {
					UpdateManager updateManager = new UpdateManager(
							MoreActivity.this, Global.updateUrl + "/"
									+ Global.remoteFileName,
							Global.remoteFileName);
					updateManager.checkUpdateInfo();
				}
				break;

			}
		}
	};

	protected void exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
		builder.setMessage("确定要退出南京e生活?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Launching the home screen with NEW_TASK sends the app to the background, then
				// only this activity is finished.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
				MoreActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The dialog is not cancelable, so it closes only through its two buttons.
	 */
	private void showFeedBackDialog(Context context) {

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.inputdialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		feedbackText = (EditText) textEntryView
				.findViewById(R.id.feedbackcontent);
		builder.setCancelable(false);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("意见反馈");
		builder.setView(textEntryView);

		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Empty text shows a prompt instead. The feedback dialog has already
						// closed, so the user must reopen it to try again.
						if (feedbackText.getText().toString().length() == 0) {
							showDialog("请填写意见反馈");
						} else {
							sendData(feedbackText.getText().toString());
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}

	/**
	 * Blocking, so call it only from a worker thread. It posts feedbackContent and imei as a UTF-8
	 * form to SERVERURL plus ADDFEEDBACK. It returns true only when the parsed response state
	 * equals "1"; any exception yields false.
	 */
	public boolean postToServer(String feedbackStr) {
		boolean returnBoolean = false;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		BasicNameValuePair feedbackContentParam = new BasicNameValuePair(
				"feedbackContent", feedbackStr);
		BasicNameValuePair imeiParam = new BasicNameValuePair("imei", imei);

		param.add(feedbackContentParam);
		param.add(imeiParam);
		Resources res = getResources();
		String queryStr = res.getString(R.string.SERVERURL)
				+ res.getString(R.string.ADDFEEDBACK);
		HttpClient client = new DefaultHttpClient();
		try {
			HttpEntity entity = new UrlEncodedFormEntity(param, "UTF-8");
			HttpPost httpPost = new HttpPost(queryStr);
			httpPost.setEntity(entity);
			HttpResponse httpResp = client.execute(httpPost);
			InputStream instream = httpResp.getEntity().getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(instream));
			String result = "";
			String line = null;
			// Joins the lines without separators.
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			System.out.println("***  result:" + result);
			Type listType = new TypeToken<LinkedList<Map<String, Object>>>() {
			}.getType();
			ResData resData = null;

			// Parses the reply as a list of maps; only the response state is checked here.
			resData = JsonUtils.paraJson(result, listType);

			if (resData.getRepsonseState().equals("1")) {
				returnBoolean = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the client's connections on both success and failure.
			client.getConnectionManager().shutdown();
		}
		return returnBoolean;
	}

	/**
	 * First dismisses the shared progress dialog, then shows a success toast for what 0 and a
	 * failure toast for what 1.
	 */
	public Handler feedHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();

				break;

			case 1:
				Toast.makeText(getApplicationContext(), "提交失败，请联系管理员！", Toast.LENGTH_SHORT)
						.show();

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Must run on the UI thread because it shows the dialog. The worker reports back through
	 * feedHandler.
	 */
	public void sendData(String feedbackStr) {
		progressDialog = ProgressDialog.show(this, "", "正在提交反馈意见...", true);
		GetFromServerThread getFromServerThread = new GetFromServerThread();
		getFromServerThread.setFeedbackStr(feedbackStr);
		Thread thread = new Thread(getFromServerThread);
		thread.start();
	}

	/**
	 * Obtains one Message from feedHandler at construction and sends it in run, so each instance
	 * can report only once.
	 */
	private class GetFromServerThread implements Runnable {

		private String feedbackStr;

		Message message = feedHandler.obtainMessage();

		public String getFeedbackStr() {
			return feedbackStr;
		}

		public void setFeedbackStr(String feedbackStr) {
			this.feedbackStr = feedbackStr;
		}

		@Override
		public void run() {
			boolean isSuccess = postToServer(feedbackStr);

			if (isSuccess) {
				message.what = 0;
			} else {
				message.what = 1;
			}

			feedHandler.sendMessage(message);
		}

	}

	/**
	 * 关闭消息服务
	 */
	public void closesendmessage() {
		AlertDialog.Builder builderSendMessage = new AlertDialog.Builder(this);
		builderSendMessage.setMessage("关闭消息服务，您将不再收到消息通知,确定关闭吗?");
		builderSendMessage.setTitle("关闭消息服务");
		builderSendMessage.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeMessageService();
						showDialog("关闭消息服务成功");
						// Writes "0" after stopping the service, so the next tap on row 02 offers
						// to turn it on.
						hxCookie.putString("sendmessage", "0");
					}
				});
		builderSendMessage.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builderSendMessage.create().show();
	}

	/**
	 * 开启消息服务
	 */
	public void opensendmessage() {
		AlertDialog.Builder builderSendMessage = new AlertDialog.Builder(this);
		builderSendMessage.setMessage("开启消息服务，您将收到消息通知,确定开启吗?");
		builderSendMessage.setTitle("开启消息服务");
		builderSendMessage.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startMessageService();
						showDialog("开启消息服务成功");
						// Stores the switch-on time as milliseconds since the epoch, written as a
						// decimal string.
						hxCookie.putString("sendmessage", "1");
						hxCookie.putString("sendmessagetime",
								System.currentTimeMillis() + "");
						System.out.println("set on time:"
								+ System.currentTimeMillis());
					}
				});
		builderSendMessage.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builderSendMessage.create().show();
	}

	/**
	 * 开启消息服务
	 */
	public void startMessageService() {
		// Used only after the user confirms, and paired with the "1" flag written by
		// opensendmessage.
		Intent sendMessageIntent = new Intent(MoreActivity.this,
				MessageService.class);
		startService(sendMessageIntent);
	}

	/**
	 * 关闭消息服务
	 */
	public void closeMessageService() {
		Intent sendMessageIntent = new Intent(MoreActivity.this,
				MessageService.class);
		stopService(sendMessageIntent);
	}

	/**
	 * 提示
	 */
	private void showDialog(String msg) {
		// Shows a non-cancelable notice that is closed by its single button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
		builder.setMessage("确定要退出南京e生活?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
				MoreActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
