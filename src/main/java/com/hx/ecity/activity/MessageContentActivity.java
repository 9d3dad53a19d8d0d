/*
 * Shows the full text of one message. The message id comes from the launching intent. It is posted
 * as a form field to a server endpoint on a background thread. The JSON reply is parsed into a
 * list of maps. Back on the UI thread, the first map's "context" value is loaded into a WebView.
 * The back button simply closes the screen.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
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

public class MessageContentActivity extends Activity {

	private HXCookie hxCookie;
	private SharedPreferences sp;
	private TextView topTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView; Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newscontext);
		
		setBackHome();
		//设置顶部公共标题
		topTitle = (TextView)findViewById(R.id.top_title);
		topTitle.setText("消息内容");
		
		// This is the same private "hxCookie" preferences file that the message list and the
		// message service open.
		sp = getSharedPreferences("hxCookie",Context.MODE_PRIVATE);
		hxCookie = new HXCookie(sp);
				
		Intent intent = getIntent();
		// The list screen puts this extra into a bundle under the same "messageId" key.
		final String messageId = intent.getStringExtra("messageId");
		Log.d("messageId:", messageId);
		
		// It is final so the anonymous thread and runnable below can capture it.
		final WebView webView = (WebView) findViewById(R.id.newscontexttextview);	
	
		// The request runs on its own thread; the page is shown on the UI thread once it is in.
		new Thread(){
			public void run(){
				// The blocking network call stays on this worker thread. Only the UI update is
				// posted back.
				final List returnList = getMessageContent(messageId);
				runOnUiThread(new Runnable(){
					public void run(){
						// A failed request or no data leaves the page empty.
						if(returnList.isEmpty()){
							return;
						}
						// Only the first entry of the reply is used. Any further entries are
						// ignored.
						Map map = (Map) returnList.get(0);
						// The "context" field is treated as an HTML body, not a URL.
						String content = (String)map.get("context");
						
						/**
						* 自适应屏幕
						*/
						WebSettings webSettings = webView.getSettings();   
						// The page then lays out with a wide viewport instead of the screen width,
						// so server HTML sized for a desktop page fits better.
						webSettings.setUseWideViewPort(true);  

						// The base URL and history URL are both empty, and the body is decoded as
						// UTF-8 HTML.
						webView.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
					}
				});
			}
		}.start();
	}
	
	private void setBackHome() {
		Button backButton = (Button) findViewById(R.id.backbutton);
		backButton.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						finish();
					}
				});
	}

	/**
	 * Blocks until the reply is read, so it must not run on the UI thread. It posts messageId as a
	 * URL-encoded form, joins the reply lines and parses them as a list of maps. It returns the
	 * data list. Any exception is printed and swallowed, and the initial empty list is returned.
	 */
	public List getMessageContent(String messageId){
		List returnMore = new ArrayList();
		List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		
		BasicNameValuePair messageIdPair = new BasicNameValuePair("messageId",messageId);
		
		valuePairList.add(messageIdPair);
		
		//post请求地址
		Resources res = getResources();
		// The URL is the server base resource with the endpoint path resource appended directly,
		// with no separator added.
		String queryStr = res.getString(R.string.SERVERURL) + res.getString(R.string.QUERYMESSAGECONTENT);
		
		HttpClient httpClient = new DefaultHttpClient();
		try{			
			HttpEntity httpEntity = new UrlEncodedFormEntity(valuePairList);
			HttpPost httpPost = new HttpPost(queryStr);
			httpPost.setEntity(httpEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
		
			InputStream inputStream = httpResponse.getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String tempStr = "";
			String result = "";
			while((tempStr = bufferedReader.readLine()) != null){
				// Line breaks are dropped while joining, which is harmless for a JSON reply.
				result = result + tempStr;
			}		
			System.out.println("***  result:"+result);			
			ResData resdata = JsonUtils.paraJson(result, new TypeToken<LinkedList<Map<String, Object>>>(){}.getType());
			returnMore = resdata.getDataList();	
			
		}catch(Exception exception){
			exception.printStackTrace();
		}finally{
			// Each call makes its own client, so shutting its connection manager here releases
			// everything this request opened, on success or failure.
			httpClient.getConnectionManager().shutdown();
		}
		return returnMore;
	}

}
