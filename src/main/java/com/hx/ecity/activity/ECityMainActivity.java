/*
 * Builds the app's home screen from data already held in Global and in the "hxCookie" preferences,
 * then routes taps to other screens. onCreate wraps the preferences in an HXCookie before
 * loadWeather and setupAdButton read from it. It then fills a scrolling news flipper, a weather
 * strip, four navigation buttons and a list of app entries. A tapped app entry goes through
 * openApp, which starts a usage-logging POST on a background thread and then launches an installed
 * package, downloads its APK, opens a web page or starts an in-app activity. An app update check
 * also runs when Global reports a newer server version.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.hx.ecity.util.Global;
import com.hx.ecity.util.HXCookie;
import com.hx.ecity.util.UpdateManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Screen state lives in fields, because the click listeners created in onCreate read these views
 * and lists later.
 */
public class ECityMainActivity extends Activity{
    
    LinearLayout dynamicapklist;
    PackageManager packageManager;
    /**
     * Holds the same List object as Global.homepageApksList, not a copy. Each app row's tag is an
     * index into it, which openApp uses to find the tapped entry.
     */
    List apkList = null;
    private SharedPreferences sp;
    private HXCookie hxCookie;
    Button navbtn01,navbtn02,navbtn03,navbtn04;
    LinearLayout weatherlay;
    private TextView weatherText,weatherTemp;
    ViewFlipper flipper;
    
    private Button adImageBtn; //广告
    private String ad_enable;
	private String ad_url;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.ecity_main);
        
        // HXCookie must exist before loadWeather and setupAdButton run, since both read their
        // settings through it.
        sp = getSharedPreferences("hxCookie", Context.MODE_PRIVATE);
        hxCookie = new HXCookie(sp);
        
        loadFlipper();
        loadWeather();
        
        packageManager = this.getPackageManager();
        navbtn01 = (Button)findViewById(R.id.navbtn01);
        navbtn02 = (Button)findViewById(R.id.navbtn02);
        navbtn03 = (Button)findViewById(R.id.navbtn03);
        navbtn04 = (Button)findViewById(R.id.navbtn04);
		dynamicapklist = (LinearLayout) findViewById(R.id.dynamicapklist);	
		adImageBtn = (Button) findViewById(R.id.adImageBtn);
		setupAdButton();
		// Each of the four buttons finishes this screen and opens FrameActivity. They differ only
		// in the "chooseAppMenu" extra ("1" to "4"), and all of them pass "choosetab" = "1".
		navbtn01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() only marks the activity to close once this callback returns, so the
				// startActivity call below still runs.
				finish();
				
				Intent intentTemp = new Intent(getApplication(), FrameActivity.class);
				intentTemp.putExtra("chooseAppMenu", "1");
				intentTemp.putExtra("choosetab", "1");
				startActivity(intentTemp);
				
			}
		});
		navbtn02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
				Intent intentTemp = new Intent(getApplication(), FrameActivity.class);
				intentTemp.putExtra("chooseAppMenu", "2");
				intentTemp.putExtra("choosetab", "1");
				startActivity(intentTemp);
			}
		});
		navbtn03.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			
			Intent intentTemp = new Intent(getApplication(), FrameActivity.class);
			intentTemp.putExtra("chooseAppMenu", "3");
			intentTemp.putExtra("choosetab", "1");
			startActivity(intentTemp);
		}
	   });
		navbtn04.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
				Intent intentTemp = new Intent(getApplication(), FrameActivity.class);
				intentTemp.putExtra("chooseAppMenu", "4");
				intentTemp.putExtra("choosetab", "1");
				startActivity(intentTemp);
			}
		});
		
		setApk();
		
		// The update dialog flow starts only when the local version number is strictly lower than
		// the server's. Equal or higher versions skip it.
		if(Global.localVersion < Global.serverVersion)
        {
			UpdateManager updateManager = new UpdateManager(this,
					Global.updateUrl + "/" + Global.remoteFileName, Global.remoteFileName);
			updateManager.checkUpdateInfo();
			
        }
    }

	/**
	 * 根据配置显示或隐藏广告按钮
	 */
	public void setupAdButton() {
		ad_enable = hxCookie.getString("ad_enable");
		ad_url = hxCookie.getString("ad_url");
		System.out.println("########获取到的广告信息########=："+ad_enable+"||"+ad_url);

		// The ad button is shown only for a non-null value that is neither empty nor "0". For
		// example, "1" shows it, while a missing key or "0" hides it with GONE, so it takes no
		// layout space.
		if (ad_enable!=null && !ad_enable.equals("") && !ad_enable.equals("0")) {
			adImageBtn.setVisibility(View.VISIBLE);
			adImageBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Connectivity is checked only at tap time. With no connected network, a
					// non-cancelable dialog appears instead of CtFlowRateActivity.
					if (isNetworkAvailable(ECityMainActivity.this)) {
						Intent i = new Intent(ECityMainActivity.this,CtFlowRateActivity.class);
						startActivity(i);
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(ECityMainActivity.this);   
						builder.setMessage("网络连接异常！")   
						       .setTitle("提示")   
						       .setCancelable(false)   
						       .setPositiveButton("确定", new DialogInterface.OnClickListener() {   
						           // The positive button has an empty handler, because AlertDialog
						           // dismisses itself when a button is pressed.
						           public void onClick(DialogInterface dialog, int id) {
						           }});   
						AlertDialog alert = builder.create();   
						alert.show();
					}
				}
			});
			
		} else {
			adImageBtn.setVisibility(View.GONE);
		}
	}
	
	/*应用展示*/
    public void setApk(){  
    	apkList = Global.homepageApksList;    	
    	System.out.println("apkList.size:"+apkList);
    	
    	// A null or empty list adds no rows, which leaves dynamicapklist empty.
    	if (apkList != null) {
    		if (apkList.size() > 0) {
        		for (int i = 0 ; i < apkList.size() ; i++)
        		{
        			Map<String, Object> appMap = (Map<String, Object>) apkList.get(i);//应该要带url参数实现点击后跳转到相应的应用环境
        			RelativeLayout itemLayout;
        			// The row layout depends on position: the first row uses the head layout, the
        			// last uses the bottom layout, and the rest use center. With one entry only
        			// the head layout is used, because i == 0 is checked first. With two entries,
        			// the layouts are head then bottom.
        			if (i == 0){
        				itemLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.homepageapkitemhead, null);
        			}
        			else if (i == (apkList.size() - 1)) {
        				itemLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.homepageapkitembottom, null);
        			}
        			else{
        				itemLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.homepageapkitemcenter, null);
        			}
        			
        			ImageView iconView = (ImageView) itemLayout.findViewById(R.id.app_icon);
        			// Only the text before the first dot names the drawable, so "news.png" looks
        			// up drawable "news" in package com.hx.ecity.activity. If no resource matches,
        			// getIdentifier returns 0.
        			String[] appIconTemp = String.valueOf(appMap.get("appIcon")).split("\\.");
        			iconView.setImageResource(getResources().getIdentifier(appIconTemp[0], "drawable", "com.hx.ecity.activity"));
        			
        			TextView nameView = (TextView) itemLayout.findViewById(R.id.app_name);
        			nameView.setText((String)appMap.get("appName"));
        			
        			TextView descView = (TextView) itemLayout.findViewById(R.id.app_desc);
        			descView.setText((String)appMap.get("remark"));
        			
        			// The row's position is stored as its tag so one listener shape can recover
        			// which apkList entry was tapped.
        			itemLayout.setTag(i);
        			
        			itemLayout.setOnClickListener(new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
        					openApp((Integer) v.getTag());
        				}
        			});
        			
        			dynamicapklist.addView(itemLayout);
        		}
        	}
    	}
    	
    }
    
    /**
     * Looks up entry i and branches on "appType". Type "1" is an external package, type "2" is a
     * web page shown in SiteBrowserActivity, and any other value is an activity class in this app
     * named by "mobileActivity". The usage log is posted on its own thread first, so the network
     * call never blocks the UI thread.
     */
    public void openApp(int i)
    {	
    	Map<String, Object> appMapTemp1 = (Map<String, Object>) apkList.get(i);//应该要带url参数实现点击后跳转到相应的应用环境
    	String appPackInfo = (String)appMapTemp1.get("mobileActivity");
    	String appTypeStr = (String)appMapTemp1.get("appType");
    	String appNameStr = (String)appMapTemp1.get("appName");
    	String apkUrlStr = (String)appMapTemp1.get("apkUrl");
    	String appCodeStr = (String)appMapTemp1.get("appCode");
    	
    	//上传到服务器，记录应用使用情况
    	new Thread(new GetFromServerThread(appCodeStr)).start();
    	
    	if (appTypeStr.equals("1"))
    	{
    		int existApp = -1;
    		// "mobileActivity" may list several candidate packages separated by "|". The loop
    		// keeps the last installed one, so for "a|b" with both installed, b is launched.
    		String[] appPacks = appPackInfo.split("\\|");
    		for (int j = 0 ; j < appPacks.length ; j++)
    		{
    			if (isApkExist(packageManager, appPacks[j]))
    			{
    				existApp = j;
    			}
    		}
    		
    		// -1 means none of the candidates is installed. In that case the APK path from
    		// "apkUrl" is appended to the server and download base strings, and UpdateManager
    		// fetches it.
    		if (existApp >= 0)
    		{
    			 Intent newsIntent = getPackageManager().getLaunchIntentForPackage(appPacks[existApp]);   
    			 startActivity(newsIntent);  
    		}
    		else
    		{
    			downloadApk(getResources().getString(R.string.SERVERURL)+ getResources().getString(R.string.APKDOWNLOADURL)
    					+ apkUrlStr, apkUrlStr);
	    	}
    	}
    	else if (appTypeStr.equals("2"))
    	{
    		// For web entries, "apkUrl" carries the page address and "appName" becomes the browser
    		// title.
    		Intent intent = new Intent(this, SiteBrowserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", apkUrlStr);
	        bundle.putString("title", appNameStr);
	        intent.putExtras(bundle);
	        startActivity(intent);
    	}
    	else
    	{
    		// The class name is resolved inside package com.hx.ecity.activity, so "mobileActivity"
    		// must name an activity in that package.
    		Intent newsIntent = new Intent();
    		newsIntent.setClassName("com.hx.ecity.activity", appPackInfo);   
    		startActivity(newsIntent);  
    	}
    }
    
    /**
     * Reuses UpdateManager's check-and-download flow for an arbitrary APK: the full URL goes in as
     * the source and apkName as the file name.
     */
    public void downloadApk(String downloadUrl, String apkName)
    {
    	UpdateManager updateManager = new UpdateManager(this,
    			downloadUrl, apkName);
		updateManager.checkUpdateInfo();
    }
    
    /**
     * Adds one TextView per news map to the ViewFlipper, using push-up in and out animations. A
     * null or empty Global.homepageNewsList leaves the flipper with no children.
     */
    public void loadFlipper() 
	{ 
    	flipper = (ViewFlipper) findViewById(R.id.flipper);   
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
		
		LayoutInflater inflater = LayoutInflater.from(this);
		
		
		List returnNewsList = Global.homepageNewsList;	 
		if (returnNewsList != null)
		{
			if (returnNewsList.size() > 0)
			{
				for (Iterator iterator = returnNewsList.iterator(); iterator.hasNext();)
				{
					final Map<String, Object> newMap = (Map<String, Object>) iterator.next();
					TextView textViewTv = (TextView) inflater.inflate(R.layout.flipperlayout, null);
					
					textViewTv.setText(returnSubString((String)newMap.get("title")));
					// The article URL rides on the view's tag, so the shared click handler opens
					// NewsContentActivity with the URL of whichever headline was tapped.
					textViewTv.setTag((String)newMap.get("url"));
					textViewTv.setOnClickListener(new View.OnClickListener()
		    		{
						@Override
		                public void onClick(View v)
		                { 
							String newsurl = (String)v.getTag();	
	    					Intent intentTemp = new Intent(ECityMainActivity.this, NewsContentActivity.class);  
	    					intentTemp.putExtra("newsurl", newsurl);     
	    					startActivity(intentTemp);  
		                }
					});
					flipper.addView(textViewTv);
				}
			}
		}
	}
    
    /**
     * Shortens headlines for the flipper. Strings of up to 14 characters pass unchanged. A
     * 20-character title becomes its first 14 characters plus "...", which is 17 characters.
     */
    private String returnSubString(String inputStr)
	{
		String returnStr = inputStr;
		
		if (inputStr.length() > 14)
		{
			returnStr = inputStr.substring(0, 14) + "...";
		}
		
		return returnStr;
	}
    
    public void loadWeather()
    {
    	weatherlay = (LinearLayout) findViewById(R.id.weatherlay);
    	weatherText = (TextView) findViewById(R.id.top_weather);
    	weatherTemp = (TextView) findViewById(R.id.top_weathertemp);
    	
    	// The stored key is spelled "weartherStr", and it must match the key used wherever the
    	// value is written.
    	String weartherStr = hxCookie.getString("weartherStr");
    	String weatherTempStr = hxCookie.getString("weatherTemp");
    	
    	// Both values must be non-empty before either is shown. Otherwise the two TextViews keep
    	// the text from the layout.
    	if (weartherStr != null && weartherStr.length() > 0
    			&& weatherTempStr != null && weatherTempStr.length() > 0)
    	{
    		weatherText.setText(weartherStr);
        	weatherTemp.setText(weatherTempStr);
    	}
    	
    	weatherlay.setOnClickListener(new View.OnClickListener() 
		{
			@Override
	         public void onClick(View v) 
	         {
				Intent intent = new Intent(ECityMainActivity.this, SiteBrowserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://3g.tianqi.cn/mywtv/");
		        bundle.putString("title", "天气情况");
		        intent.putExtras(bundle);
		        startActivity(intent); 
			}
		});
    }
    
    /**
     * Walks the full installed-package list on every call and returns true if any package name
     * equals packName exactly. openApp calls it once per candidate.
     */
    public boolean isApkExist(PackageManager packageManager, String packName)
    {
    	boolean returnBoolean = false;
    	List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);   
        for(PackageInfo packageInfo:installedPackages) 
        {   
        	if (packName.equals(packageInfo.packageName))
        	{
        		returnBoolean = true;
        	}
        }
		return returnBoolean;
    }
    
    /**
     * Hands the URI to whatever app handles ACTION_VIEW, unlike the in-app SiteBrowserActivity
     * used elsewhere.
     */
    private void openWeb(Uri uri) {
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		this.startActivity(it);
	}
    
    /**
     * 后台上传应用使用记录
     */
    private class GetFromServerThread implements Runnable {

    	/**
    	 * The app code sent to the server. The no-argument constructor leaves it null until
    	 * setApkNumber is called.
    	 */
    	private String apkNumber;
    	
		public GetFromServerThread(String apkNumber) {
			this.apkNumber = apkNumber;
		}
		public GetFromServerThread() {
		}

		/**
		 * Runs saveApkLog on the thread that executes this Runnable. openApp gives it a new
		 * Thread, so the HTTP request stays off the UI thread.
		 */
		public void run() {
			//上传到服务器
			saveApkLog(apkNumber);
		}
		
		public String getApkNumber() {
			return apkNumber;
		}
		
		public void setApkNumber(String apkNumber) {
			this.apkNumber = apkNumber;
		}
    }
    
    /**
     * Posts a form with "imei" and "appCode" to the server base string joined with the ADDAPKLOG
     * path. The response body is only printed. Any exception is caught and printed, so a failed
     * upload never reaches the caller.
     */
    public void saveApkLog(String appCode)
    {
    	List<NameValuePair> valuePairList = new ArrayList<NameValuePair>() ;
    	// The "imei" field is filled from the cookie key "imsi", as stored.
    	BasicNameValuePair imeiPair = new  BasicNameValuePair("imei",hxCookie.getString("imsi")) ;
        BasicNameValuePair appCodePair = new  BasicNameValuePair("appCode",appCode) ;
        valuePairList.add(imeiPair);
        valuePairList.add(appCodePair);
    	
        Resources res = getResources();
    	String queryStr = res.getString(R.string.SERVERURL)+ res.getString(R.string.ADDAPKLOG) ;
        String result = "";
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpEntity httpEntity = null ;
            // UrlEncodedFormEntity encodes the pairs as an application/x-www-form-urlencoded body.
            httpEntity = new UrlEncodedFormEntity(valuePairList) ;
            HttpPost httpPost = new HttpPost(queryStr) ;
            httpPost.setEntity(httpEntity) ;
            HttpResponse httpResponse = httpClient.execute(httpPost) ;
            InputStream inputStream = httpResponse.getEntity().getContent() ;
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream)) ;

            String tempLine;
			// readLine drops line terminators, so a multi-line response is joined into one string
			// with no separators.
			while((tempLine = bufferedReader.readLine()) != null)
            {
            	result += tempLine;
            }
            System.out.println("***  result:"+result);
            
        }catch(Exception e)
        {
        	e.printStackTrace(); 
        }
        finally
        {
        	// Shutting down the connection manager in finally releases the client's connections
        	// whether or not the request succeeded.
        	httpClient.getConnectionManager().shutdown();
        }
    	
    }
    
    /**
     * Back does not simply close this screen. It asks for confirmation first, and confirming sends
     * the user to the home launcher before finishing this activity.
     */
    @Override
    public void onBackPressed() 
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);   
		builder.setMessage("确定要退出南京e生活?");   
		builder.setTitle("提示");    
		builder.setPositiveButton("确认",   
		    new DialogInterface.OnClickListener() {   
		        public void onClick(DialogInterface dialog, int which) {   
		            dialog.dismiss();   
		            // An ACTION_MAIN + CATEGORY_HOME intent brings up the home launcher.
		            // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
		            Intent i = new Intent(Intent.ACTION_MAIN);
		        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	i.addCategory(Intent.CATEGORY_HOME);
		        	startActivity(i);
		        	
		        	ECityMainActivity.this.finish();
		        }   
		    });   
		    builder.setNegativeButton("取消",   
		    new DialogInterface.OnClickListener() {   
		        public void onClick(DialogInterface dialog, int which) {   
		            dialog.dismiss();   
		        }   
		    });   
		builder.create().show();
	}
    
	/**
	 * Returns true only when a ConnectivityManager is available, an active network exists and that
	 * network reports connected. Each missing piece yields false.
	 */
	private boolean isNetworkAvailable(Context context){
		boolean ret = false;
		ConnectivityManager cm = (ConnectivityManager) context
		.getSystemService(CONNECTIVITY_SERVICE);
		if (cm != null){
			NetworkInfo netinfo = cm.getActiveNetworkInfo();
			if (netinfo != null){
				if (netinfo.isConnected()) {					
					ret = true;
				}
			}
		}
		return ret;
	}
}
