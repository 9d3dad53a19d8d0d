/*
 * A settings screen whose three rows open login, open registration, or confirm a logout, while the
 * back button simply finishes it. It also holds helpers for checking for updates, sending
 * feedback, switching a message service on and off, and showing cached weather. Slow network work
 * runs on worker threads, and the results come back through two Handlers that show the outcome on
 * the UI thread. The update flow runs update(), then CheckUpdate, then initGlobal() (which fills
 * Global), then handler. The feedback flow runs showFeedBackDialog(), then sendData(), then
 * FeedbackThread with postToServer(), then feedHandler. Both flows share the progressDialog field,
 * and the hxCookie wrapper holds login, weather and message-service values.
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
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

public class JzfwMoreActivity extends Activity {

	private Button backbutton;
	private TextView topTitle;
	private SharedPreferences sp; // 选项存储

	/**
	 * Set again each time showFeedBackDialog inflates its layout, and the confirm listener reads
	 * this field, so it always points at the most recently built dialog.
	 */
	EditText feedbackText = null;

	RelativeLayout more_name01,more_name02,more_name03;
	LinearLayout  weatherlay;
	private TextView weatherText;
	private TextView weatherTemp;
	/**
	 * Wraps the preferences file named "hxCookie". Logout, loadWeather and the message-service
	 * toggles all read or write string keys through it.
	 */
	private HXCookie hxCookie;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzfwmore);

		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("系统设置");

		sp = getSharedPreferences("hxCookie", MODE_PRIVATE); // 缓存在hxCookie里操作
		hxCookie = new HXCookie(this.sp);
		// These three strings must be loaded before update() runs, because initGlobal builds both
		// of its request URLs from them.
		versionServerUrl = getResources().getString(R.string.VERSIONSERVERURL);
		versionInfo = getResources().getString(R.string.VERSIONINFO);
		versionPackage = getResources().getString(R.string.VERSIONPACKAGE);

		more_name01=(RelativeLayout)findViewById(R.id.more_name01);
		more_name02=(RelativeLayout)findViewById(R.id.more_name02);
		more_name03=(RelativeLayout)findViewById(R.id.more_name03);

		more_name01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(JzfwMoreActivity.this,JzfwLoginActivity.class);
				startActivity(intent);
			}
		});

		more_name02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(JzfwMoreActivity.this,JzfwRegisterActivity.class);
				startActivity(intent);
			}
		});
		more_name03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logout();
			}
		});

		setBackButton();

	}

	/**
	 * Back here only finishes this activity, so it skips the exit confirmation that onBackPressed
	 * shows.
	 */
	public void setBackButton() {

		backbutton = (Button) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Fills the weather views from cached values only when both the text and the temperature are
	 * non-empty; otherwise the layout keeps its defaults. Tapping the area opens the in-app
	 * browser with "url" and "title" extras.
	 */
	public void loadWeather(){
		weatherlay=(LinearLayout)findViewById(R.id.weatherlay);
		weatherText = (TextView) findViewById(R.id.top_weather);
		weatherTemp = (TextView) findViewById(R.id.top_weathertemp);
		String weartherStr=hxCookie.getString("weartherStr");
		String weatherTempStr=hxCookie.getString("weatherTemp");
		if(weartherStr!=null&&weartherStr.length()>0
				&&weatherTempStr!=null&&weatherTempStr.length()>0){
			weatherText.setText(weartherStr);
			weatherTemp.setText(weatherTempStr);
		}
		weatherlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(JzfwMoreActivity.this, SiteBrowserActivity.class); 
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://3g.tianqi.cn/mywtv/");
				bundle.putString("title", "天气情况");
				intent.putExtras(bundle);
				startActivity(intent); 			
			}
		});

	}

	/**
	 * Hands the URI to whatever app handles ACTION_VIEW for it.
	 */
	private void openWeb(Uri uri){
		Intent it  = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(it);
	}

	/**
	 * The positive button's listener is empty, so the dialog just closes through the builder's
	 * default button behaviour.
	 */
	public void about() {
		// 创建View对象
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) 
				getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.aboutour, null);
		dialog.setTitle("南京E生活");
		dialog.setIcon(R.drawable.icon);
		dialog.setView(layout);
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}


	/**
	 * Joined in initGlobal as server/package/info. For example, server "S", package "P" and info
	 * "V" give the info file URL "S/P/V".
	 */
	private String versionInfo;           //版本信息文件
	private String versionServerUrl;      //版本服务器地址
	private String versionPackage;        //apk包

	/**
	 * Shared by the update and feedback flows. Each flow replaces it before starting its thread,
	 * and each completion path dismisses whatever dialog the field holds at that moment.
	 */
	private ProgressDialog progressDialog;

	//自动更新
	public void update(){
		// The indeterminate progress dialog stays up until CheckUpdate dismisses it after
		// initGlobal returns.
		progressDialog = ProgressDialog.show(this, "", "检测更新中...",true);
		new Thread(new CheckUpdate()).start();
	}

	/**
	 * Runs blocking network I/O and must be called off the UI thread, as CheckUpdate does. It
	 * reads a properties file with current_version and version_file. Only when the installed
	 * versionCode is lower, for example 3 against 5, does it fetch S/P/<version_file> and store
	 * the update URL, both versions, the file name and the remark in Global. Otherwise Global
	 * keeps the values it held before.
	 */
	public void initGlobal() {
		InputStream is = null;
		HttpURLConnection httpConnection = null;
		try {		
			PackageManager pm = this.getPackageManager();		
			PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
			int localVersion = info.versionCode;
			String updateUrl=versionServerUrl+"/"+versionPackage;
			String verionUrl=updateUrl+"/"+versionInfo;
			URL url = new URL(verionUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			httpConnection.setConnectTimeout(10 * 1000);
			httpConnection.setReadTimeout(20 * 1000);
			httpConnection.getContentLength();
			// Any status except 404 goes on to getInputStream. For error statuses that call
			// throws, which sends control into the catch block below.
			if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
				is = httpConnection.getInputStream();
				Properties p = new Properties();
				p.load(is);
				// A missing or non-numeric current_version throws NumberFormatException, which is
				// handled by the catch block.
				int serverVersion=Integer.parseInt(p.getProperty("current_version"));
				String versionFile=p.getProperty("version_file");

				// The first stream and connection are closed here, before the same variables are
				// reused for the second request.
				if(is!=null){
					is.close();
				}
				if(httpConnection!=null){
					httpConnection.disconnect();
				}
				if(localVersion<serverVersion)//先判断版本号是否一致，一致则不需要下载文件
				{
					//这里是具体的文件
					URL urlVersionFile = new URL(updateUrl+"/"+versionFile);
					httpConnection = (HttpURLConnection) urlVersionFile.openConnection();
					httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
					httpConnection.setConnectTimeout(10 * 1000);
					httpConnection.setReadTimeout(20 * 1000);
					httpConnection.getContentLength();
					if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) 
					{
						is = httpConnection.getInputStream();
						Properties pVersion = new Properties();
						pVersion.load(is);

						//这个设置成全局变量
						Global.updateUrl=updateUrl;
						Global.serverVersion=serverVersion;
						Global.localVersion=localVersion;
						Global.remoteFileName=pVersion.getProperty("filename");
						String remark=pVersion.getProperty("remark");
						// Properties.load decodes bytes as ISO-8859-1, so the original bytes are
						// recovered and re-read as UTF-8 to keep non-Latin remark text intact.
						String str = new String(remark.getBytes("ISO-8859-1"), "utf-8");
						Global.remark=str;
					}

					if(is!=null)
					{
						is.close();
					}
					if(httpConnection!=null)
					{
						httpConnection.disconnect();
					}

				}
			} else {
				httpConnection.disconnect();
			}		
		}catch (Exception ex) {
			ex.printStackTrace();
			try
			{
				if(is!=null)
				{
					is.close();
				}
				if(httpConnection!=null)
				{
					httpConnection.disconnect();
				}
			}
			catch(IOException ee)
			{
				ee.printStackTrace();
			}
		}

	}

	/**
	 * Created as a field initializer while the activity is being constructed on the main thread,
	 * so handleMessage runs on the UI thread. A "1" result starts UpdateManager with the download
	 * URL updateUrl/remoteFileName; any other result shows a toast.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {	
			case 1:
				String result = (String) (msg.obj);
				if(result!=null&&result.equalsIgnoreCase("1")){
					UpdateManager updateManager = new UpdateManager(JzfwMoreActivity.this, Global.updateUrl+"/"+Global.remoteFileName,Global.remoteFileName);
					updateManager.checkUpdateInfo();
				}else{
					Toast.makeText(JzfwMoreActivity.this.getApplicationContext(), "暂无可以更新！",
							Toast.LENGTH_SHORT).show();
				}

				break;

			}

		}
	};

	/**
	 * The result string is "1" when the local version is below the server version held in Global,
	 * and "0" otherwise.
	 */
	private class CheckUpdate implements Runnable {      //服务器检测
		public void run() {
			initGlobal();       //服务器信息
			String checkResult ;
			System.out.println("00000000000000000000000:"+Global.localVersion);
			System.out.println("00000000000000000000000:"+Global.serverVersion);
			if(Global.localVersion<Global.serverVersion){
				checkResult = "1";
			}else{
				checkResult = "0";
			}
			progressDialog.dismiss();
			// obtainMessage(1, checkResult) sets what to 1, which matches the only case in
			// handler, and puts the string in obj.
			Message msg = handler.obtainMessage(1, checkResult);
			handler.sendMessage(msg);		
		}
	}

	//退出
	protected void logout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要注销家政服务?");
		builder.setTitle("提示");

		// Confirming clears the user id and customer code, marks the user as not logged in ("0"),
		// and opens the home page. This activity is not finished, so it stays on the back stack.
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();			
                hxCookie.putString("jzfwuserid", "");
                hxCookie.putString("jzfwcustomercode", "");
                hxCookie.putString("jzfwislogin", "0");

				Intent intent = new Intent(JzfwMoreActivity.this, JzfwHomePageActivity.class);
				startActivity(intent);				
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
	 * The dialog cannot be cancelled by tapping outside or pressing back. Its confirm button
	 * closes it even when the text is empty; in that case only the reminder dialog appears and
	 * nothing is sent.
	 */
	private void showFeedBackDialog(Context context) {

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.inputdialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		feedbackText = (EditText)textEntryView.findViewById(R.id.feedbackcontent);	
		builder.setCancelable(false);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("意见反馈");
		builder.setView(textEntryView);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				if(feedbackText.getText().toString().length()==0){
					showDialog("请填写意见反馈");
				}else{
					//调用意见反馈接口
					sendData(feedbackText.getText().toString());
				}

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.show();
	}

	
	/**
	 * The Message is obtained from feedHandler when this object is created, which is on the thread
	 * calling sendData. run() then sets what to 0 for success or 1 for failure before sending it.
	 */
	private class FeedbackThread implements Runnable {
		Message message = feedHandler.obtainMessage();
		private String feedbackStr;

		public String getFeedbackStr() {
			return feedbackStr;
		}

		public void setFeedbackStr(String feedbackStr) {
			this.feedbackStr = feedbackStr;
		}

		public void run() {
			boolean isSuccess = postToServer(feedbackStr);
			
			if(isSuccess){
				message.what = 0;
			}else{
				message.what = 1;
			}
			feedHandler.sendMessage(message);
		}
	}

	public Handler feedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so the progress dialog closes whatever the outcome, before the toast
			// appears.
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(),
						"提交成功！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(),
						"提交失败，请联系管理员！", Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	/*
	 * 意见反馈信息提交接口
	 */
	public boolean postToServer(String feedbackStr){
		// Sends one form field, feedbackContent, URL-encoded as UTF-8, to SERVERURL plus
		// ADDFEEDBACK. It reads the whole body, parses it as JSON, and returns true only when the
		// response state is "1". Any exception, including a null state, leaves the result false.
		boolean returnBoolean = false;
		List<NameValuePair> paras = new ArrayList<NameValuePair>();
		paras.add(new BasicNameValuePair("feedbackContent", feedbackStr));
		
		Resources res =getResources();
		String queryStr = res.getString(R.string.SERVERURL)+res.getString(R.string.ADDFEEDBACK);
		HttpClient httpClient=new DefaultHttpClient();
		try{
			HttpEntity requestHttpEntity=new UrlEncodedFormEntity(paras,"UTF-8");
			HttpPost httpPost=new HttpPost(queryStr);
			httpPost.setEntity(requestHttpEntity);
			HttpResponse httpResponse=httpClient.execute(httpPost);	
			InputStream inputStream=httpResponse.getEntity().getContent();
			BufferedReader bReader=new BufferedReader(new InputStreamReader(inputStream));
			String result="";
			String line="";
			while((line=bReader.readLine())!=null){
				// Lines are joined with no separator, so line breaks in the body are dropped
				// before parsing.
				result+=line;
			}	
			System.out.println("***  result:"+ result);

			ResData responseData = JsonUtils.paraJson(result,new TypeToken<LinkedList<Map<String,Object>>>() {}.getType());  
			String repsonseState = responseData.getRepsonseState();
			if(repsonseState.equals("1")){
				returnBoolean = true;
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			// Runs on both success and failure, shutting down the client's connection manager and
			// releasing its connections.
			httpClient.getConnectionManager().shutdown();
		}

		return returnBoolean;
	}
	
	public void sendData(String feedbackStr) {
		// Must be shown before the thread starts, because feedHandler dismisses this field when
		// the result arrives.
		progressDialog = ProgressDialog.show(this, "", "正在提交反馈意见...", true);

		FeedbackThread feedbackThread = new FeedbackThread();
		feedbackThread.setFeedbackStr(feedbackStr);
         Thread newThread=new Thread(feedbackThread);
		newThread.start();
	}

	public void closesendmessage(){
		AlertDialog.Builder builderSendMessage = new AlertDialog.Builder(JzfwMoreActivity.this);
		builderSendMessage.setMessage("关闭消息服务，您将不再收到消息通知,确定关闭吗?");
		builderSendMessage.setTitle("关闭消息服务");

		builderSendMessage.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Stops the service, shows a notice, and stores "0" under "sendmessage" so the off
				// state persists.
				closeMessageService();
				showDialog("关闭消息服务成功");
				hxCookie.putString("sendmessage", "0");
			}
		});

		builderSendMessage.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builderSendMessage.create().show();	

		}

	public void opensendmessage(){
		AlertDialog.Builder builderSendMessage = new AlertDialog.Builder(JzfwMoreActivity.this);
		builderSendMessage.setMessage("开启消息服务，您将收到消息通知,确定开启吗?");
		builderSendMessage.setTitle("开启消息服务");

		builderSendMessage.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Besides storing "1", it records the start time as a decimal string of epoch
				// milliseconds under "sendmessagetime".
				startMessageService();
				
				showDialog("开启消息服务成功");
				hxCookie.putString("sendmessage", "1");
				hxCookie.putString("sendmessagetime", ""+System.currentTimeMillis());
				System.out.println("set on time:"+System.currentTimeMillis());

			}
		});

		builderSendMessage.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builderSendMessage.create().show();	

		}
	
	//开启消息服务
		public void startMessageService(){
			Intent sendMessageIntent = new Intent(this, MessageService.class); 
			startService(sendMessageIntent);
		}
			        
			//关闭消息服务
		public void closeMessageService(){
			Intent sendMessageIntent = new Intent(this, MessageService.class); 
			stopService(sendMessageIntent);
		}
		
		/**
		 * The dialog can't be cancelled, so it only closes through its single button.
		 */
		private void showDialog(String msg){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg)
			       .setCancelable(false)
			       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           }
			       });
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		
		/**
		 * Replaces the default back handling without calling super, so back never pops this screen
		 * directly. Confirming launches the home screen in a new task and then finishes this
		 * activity; cancelling leaves everything as it was.
		 */
		public void onBackPressed(){
	    	
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定要退出南京e生活?");
			builder.setTitle("提示");

			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();		
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addCategory(Intent.CATEGORY_HOME);
					startActivity(i);
				    finish();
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
