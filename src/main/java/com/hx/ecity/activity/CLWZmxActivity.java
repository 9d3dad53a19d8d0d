/*
 * Shows a traffic-violation detail screen: onCreate takes the inserUrl extra and renders it as an
 * HTML string in a WebView with zoom and wide-viewport settings, and the back button finishes the
 * activity. getMessageContent POSTs a messageId to a server path built from two string resources
 * and returns the parsed data list, or an empty list on any error. It blocks on the network, so it
 * has to run off the main thread.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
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

public class CLWZmxActivity extends Activity
{
	TextView top_title;
	private SharedPreferences sp;
	private HXCookie hxCookie;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.clwzcontext);
        
        setBackHome();
        
        sp=getSharedPreferences("hxCookie",Context.MODE_PRIVATE);
		hxCookie=new HXCookie(sp);
	
        Intent intent = getIntent();
        
        top_title=(TextView)findViewById(R.id.top_title);
    	top_title.setText("交通违章详情");
    	
        // The extra key is spelled inserUrl; its value is rendered as HTML markup rather than
        // loaded as an address.
        String insertUrl = intent.getStringExtra("inserUrl");
        
        WebView webView = (WebView) findViewById(R.id.clwzwebview);  
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(true);
        // 设置出现缩放工具
     	settings.setBuiltInZoomControls(true);
        // 扩大比例的缩放
     	settings.setLoadWithOverviewMode(true);
        //自适应屏幕
     	settings.setUseWideViewPort(true);
     	// Starts at 100 percent; the zoom settings above then let the user zoom.
     	webView.setInitialScale(100);
     	// Uses an empty base URL and history URL, so the string is shown as a UTF-8 text/html
     	// page.
     	webView.loadDataWithBaseURL("", insertUrl, "text/html", "utf-8", "");
     	
    }
	
	//返回按钮
    private void setBackHome()
    {
        Button homepagebackView = (Button) findViewById(R.id.backbutton);
        homepagebackView.setOnClickListener(new Button.OnClickListener()
        {	
           @Override
           public void onClick(View v) 
           {
        	  finish();
           }
        }); 
    }
    
    public List getMessageContent(String messageId){  
  	  // Stays empty if the request or parsing fails.
  	  List returnMore=new ArrayList();
  		List <NameValuePair> valuePairList=new ArrayList<NameValuePair>();
  	
  		NameValuePair messageIdPair =new BasicNameValuePair("messageId",messageId);
  		
  		valuePairList.add(messageIdPair);
  		
  		Resources res = getResources(); 
      	String queryStr=res.getString(R.string.SERVERURL)+res.getString(R.string.QUERYMESSAGECONTENT);
  	
  		HttpClient httpClient=new DefaultHttpClient();
  		try
  		{
  			HttpEntity paramsEntity = new UrlEncodedFormEntity(valuePairList);
  	   	    HttpPost httpPost=new HttpPost(queryStr);
  	   	    httpPost.setEntity(paramsEntity);
  	   	    HttpResponse httpResponse=httpClient.execute(httpPost);
  	   	    
  	   	    InputStream inputStream=httpResponse.getEntity().getContent();
  			BufferedReader bufferReader=new BufferedReader(new InputStreamReader(inputStream));
  			String result="";
  			String line="";
  			// readLine drops line breaks, so the body is joined into one string.
  			while((line=bufferReader.readLine())!=null)
  			{
  				result+=line;
  			}
  	   	 
  	   	    System.out.println("***  result:"+result);
  	   	    
  	   	    // Only the row list of the parsed reply is returned.
  	   	    ResData reData=JsonUtils.paraJson(result,new TypeToken<LinkedList<Map<String, Object>>>(){}.getType());
  	   	    returnMore=reData.getDataList();
  			
  		}catch(Exception e)
  		{
  			e.printStackTrace();
  		}finally
  		{
  			// Runs on success and failure so the client's connections are always released.
  			httpClient.getConnectionManager().shutdown();
  		}
  		return returnMore;
      }
}
