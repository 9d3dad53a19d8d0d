/*
 * Shows a single water and electricity notice. onCreate reads the "url" extra, fetches the page
 * through njgjjAPI.getShuidian on a background thread, and passes the returned HTML to a WebView
 * on the UI thread. getMessageContent is a separate blocking POST that looks up a message by id
 * and returns the parsed data list.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hx.ecity.util.HXCookie;
import com.hx.ecity.util.JsonUtils;
import com.hx.ecity.util.ResData;
import com.hx.ecity.util.njgjjAPI;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class WaterElectricActivity extends Activity {
	private SharedPreferences sp;
    private HXCookie         hxCookie;
    TextView top_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newscontext);
		
		setBackHome();
		
		// In private mode the "hxCookie" preferences file is readable only by this app.
		sp = getSharedPreferences("hxCookie", MODE_PRIVATE);
		hxCookie = new HXCookie(sp);
		
		Intent intent=getIntent();
		top_title=(TextView)findViewById(R.id.top_title);
		top_title.setText("水电通知详情");
		// It is final so the background thread can capture it; if the extra is missing, it is null
		// and is passed to getShuidian unchanged.
		final String url=intent.getStringExtra("url");
		final WebView webView=(WebView)findViewById(R.id.newscontexttextview);
		
		final njgjjAPI api=new njgjjAPI();
		
		// The notice content is fetched on its own thread; the page is shown on the UI thread once
		// getShuidian returns.
		new Thread(){
			public void run(){
				final String html = api.getShuidian(url);
				runOnUiThread(new Runnable(){
					public void run(){
						WebSettings webSettings = webView.getSettings();
						webSettings.setUseWideViewPort(true);


						// The HTML is loaded as a string rather than by URL, so the WebView shows
						// exactly the text getShuidian returned, decoded as utf-8.
						webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
					}
				});
			}
		}.start();
	}
	
	private void setBackHome() {
		Button backButton = (Button) findViewById(R.id.backbutton);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WaterElectricActivity.this.finish();
			}
		});
	}
	
	/**
	 * This method does network I/O on the calling thread, so it must not run on the UI thread. It
	 * posts the id as a form field to SERVERURL plus QUERYMESSAGECONTENT, joins the response
	 * lines, and parses them into a ResData whose data list it returns. On any exception it prints
	 * the stack trace and returns the empty list it started with.
	 */
	public List getMessageContent(String messageId){
		
		List returnMore=new ArrayList();
		
		List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		NameValuePair messageIdPair = new BasicNameValuePair("messageId", messageId);
		valuePairList.add(messageIdPair);
		
		Resources res = getResources();
		String queryStr=res.getString(R.string.SERVERURL)+res.getString(R.string.QUERYMESSAGECONTENT);
		
		HttpClient httpClient=new DefaultHttpClient();
		try {
			HttpEntity requestHttpEntity=new UrlEncodedFormEntity(valuePairList);
			HttpPost httpPost=new HttpPost(queryStr);
			httpPost.setEntity(requestHttpEntity);
			HttpResponse response=httpClient.execute(httpPost);
			InputStream ins = response.getEntity().getContent();
			BufferedReader r = new BufferedReader(new InputStreamReader(ins));
			String temp="";
			String result="";
			// Lines are joined without separators, so line breaks in the response are dropped
			// before parsing.
			while ((temp=r.readLine())!=null){
				result=result+temp;
			}
			System.out.println("***  result:"+result);
			ResData resD=JsonUtils.paraJson(result, new TypeToken<LinkedList<Map<String, Object>>>(){}.getType());
			returnMore= resD.getDataList();
	    }	
	    catch (Exception e)
	    {
			e.printStackTrace();
		}
		finally
		{
			// A new client is created on each call, so its connection manager is shut down here
			// after both success and failure.
			httpClient.getConnectionManager().shutdown();
		}
	    return returnMore;
	}
}
