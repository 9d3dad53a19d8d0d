/*
 * Shows a paged list of news items fetched by HTTP POST and opens a tapped item's URL in
 * SiteBrowserActivity. onCreate calls getPro, which shows a progress dialog and starts a worker
 * thread. That thread runs getNewList, stores the rows in returnNewsList and posts what=1 or
 * what=2 to handler, which dismisses the dialog, fills lists and builds the adapter, footer and
 * click listener. The footer button calls getMore, whose thread fills returnMoreNewsList through
 * getMoreNewList and posts to moreHandler. The page counters are shared between the worker threads
 * and the handlers, and getNewList sets commonTotalPageCount before the footer that reads it
 * exists.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.hx.ecity.util.HXCookie;
import com.hx.ecity.util.JsonUtils;
import com.hx.ecity.util.ResData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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

public class BmtxListActivity extends Activity {
	Button backbutton;
	ListView homepageLV;
	/**
	 * Rows from the first request, each a map with title, publishDate and url keys, written by the
	 * worker thread and read by handler.
	 */
	List returnNewsList;
	List returnMoreNewsList;//用于更多获得
	SimpleAdapter listItemAdapter;
	private SharedPreferences sp;
	private HXCookie hxCookie;
	private TextView weatherTemp;
	private TextView weatherText;
	/**
	 * Starts at 1 because the first load is page one; getMoreNewList raises it per load-more
	 * request.
	 */
	private int commonCurPage=1;
	private int commonPageSize=10;
	/**
	 * Stays 0 until getNewList parses the server's total item count.
	 */
	private int commonTotalPageCount=0;
	private ProgressDialog progressDialog;
	/**
	 * Backing data for listItemAdapter; each entry holds itemtitle, itemtime and newsurl, and both
	 * handlers append to it.
	 */
	ArrayList<HashMap<String, Object>> lists=new ArrayList<HashMap<String, Object>>();
	
	public Handler handler=new Handler()
    { 
            public void handleMessage(Message msg)
            {
            	// Dismissed first because every message follows a getPro or getMore call that
            	// showed the dialog.
            	progressDialog.dismiss();
                switch(msg.what){
                        case 1:
                        	if(null!=returnNewsList && returnNewsList.size()>0)
                        	{
                        		Iterator it=returnNewsList.iterator(); 
                        		while(it.hasNext())
                        		{
                        			Map<String, Object> newMap=(Map<String, Object>)it.next();
                        			HashMap<String, Object> map=new HashMap<String, Object>(); 
                        			// Titles are cut by returnSubString so each row stays short.
                        			map.put("itemtitle",returnSubString((String)newMap.get("title"))); 
                        			map.put("itemtime",newMap.get("publishDate")); 
                        			map.put("newsurl",newMap.get("url")); 
                        			lists.add(map); 
                        		}
                    			
                        	}
                        	// Binds the three keys, in order, to the three views in the newsitem
                        	// layout.
                        	listItemAdapter = new SimpleAdapter(BmtxListActivity.this,
                    				lists,
                    				R.layout.newsitem,
                    				new String[] {"itemtitle","itemtime","newsurl" },
                    				new int[] {R.id.itemtitle,R.id.itemtime,R.id.newsurl});
                    		
                        	//添加一个footview到listview中去	  
                		  	View loadMoreView=getLayoutInflater().inflate(R.layout.loadmore, null); 
                		  	Button loadMoreButton=(Button)loadMoreView.findViewById(R.id.loadMoreButton); 
                		  	loadMoreButton.setOnClickListener(new OnClickListener(){
                            @Override
                            public void onClick(View v) 
                            {
                            	// Example: a total of 25 items gives 3 pages, so after two
                            	// load-more taps commonCurPage is 3 and the next tap shows the
                            	// dialog instead of fetching.
                            	if(commonCurPage>=commonTotalPageCount)
                            	{
                            		showIsLastPageDialog();
                            	}else
                            	{
                            		getMore();
                            	}
                            }
                       	 });//添加listener

                		  // The footer is added before setAdapter, an order older Android versions
                		  // require.
                		  homepageLV.addFooterView(loadMoreView);//设置列表底部视图
                		  
                		  homepageLV.setAdapter(listItemAdapter);
                		  
                    	  homepageLV.setOnItemClickListener(new OnItemClickListener() {  
                  		  	   @Override  
                  		    public void onItemClick(AdapterView<?> parent, View view,  
                  		      int position, long id) {  
                  		   ListView listView = (ListView) parent;  
                  		    
                  		   // getItemAtPosition returns the map stored in lists at that position,
                  		   // so newsurl is the url value copied from the server row.
                  		   String newsurl = ( (HashMap<String, String>)listView.getItemAtPosition(position) ).get("newsurl");  
                  		   
                  		   System.out.println("newsurl:"+newsurl);
                  		   
                  		   // The detail screen gets the URL and a fixed title through the bundle.
                  		   Intent intent=new Intent(BmtxListActivity.this,SiteBrowserActivity.class);
                         	   Bundle bundle = new Bundle();
                         	   bundle.putString("url", newsurl);
                         	   bundle.putString("title", "新闻详情");
                         	   intent.putExtras(bundle);
                         	   BmtxListActivity.this.startActivity(intent);
                  		         
                  		  }  
                  		  
                  		}); 
                        	
                                break;
                        case 2:
                                // On failure nothing is bound, so the list shows no rows, footer
                                // or click listener.
                                Toast.makeText(getApplicationContext(), "从服务器获取数据失败，请联系管理员!", Toast.LENGTH_SHORT).show();
                                break;
                                default:
                                        break;
                }
            }
    };
    
    /**
     * Handles replies for later pages. It appends only rows whose URL is not already in lists, so
     * overlapping pages never show twice. An empty reply arrives as what=2, shows the failure
     * toast and puts commonCurPage back, so the next tap asks for that page again.
     */
    public Handler moreHandler=new Handler()
    { 
            public void handleMessage(Message msg)
            {
            	progressDialog.dismiss();
                switch(msg.what){
                        case 1:
                    
                        	if(null!=returnMoreNewsList && returnMoreNewsList.size()>0)
                        	{
                        		Iterator it=returnMoreNewsList.iterator(); 
                        		while(it.hasNext())
                        		{
                        			Map<String, Object> newMap=(Map<String, Object>)it.next();
                        			
                        			HashMap<String, Object> map=new HashMap<String, Object>(); 
                        			map.put("itemtitle",returnSubString((String)newMap.get("title"))); 
                        			map.put("itemtime",newMap.get("publishDate")); 
                        			map.put("newsurl",newMap.get("url")); 
                        			
                        			boolean isHas=false;
                        			
                        			for(HashMap<String, Object> tempMap : lists)
                        			{
                        				if(((String)tempMap.get("newsurl")).equals(map.get("newsurl")))
                        				{
                        					isHas=true;
                        				}
                        			}
                        			
                        			if(!isHas)
                        			{
                        				lists.add(map); 
                        			}
                        			
                        		}
                        	}
                        	
                        	listItemAdapter.notifyDataSetChanged();
                        	
                        	 break;  
                         case 2:
                                 commonCurPage--;
                                 Toast.makeText(getApplicationContext(), "从服务器获取数据失败，请联系管理员!", Toast.LENGTH_SHORT).show();
                                 break;
                                 default:
                                         break;
                	
                }
            }
    };
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Must run before setContentView, since Android rejects window features requested after
	    // the content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news);
		
		// Private preferences file named hxCookie, wrapped in HXCookie.
		sp=getSharedPreferences("hxCookie",Context.MODE_PRIVATE);
		hxCookie=new HXCookie(sp);
		
		setBackButton();
		
		 homepageLV=(ListView)findViewById(R.id.newsListListView);
		 
		 // Starts empty so that a request failing before the server reply is parsed leaves an
		 // empty list, which GetFromServerThread reports as what=2.
		 returnNewsList=new ArrayList();
		 getPro();
	}

	public void setBackButton()
    { 
        backbutton=(Button)findViewById(R.id.backbutton);  
        backbutton.setOnClickListener(new OnClickListener()
        { 	
           @Override
           public void onClick(View arg0) 
           {
           
              BmtxListActivity.this.finish();
           }
        }); 
    }
	
	
	private void showIsLastPageDialog(){  
	      
	     // An information dialog whose only button closes it without further action.
	     AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	     builder.setMessage("您好，已无更多的数据");  
	     builder.setTitle("提示");  
	     builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener()   
	     {  
	         public void onClick(DialogInterface dialog, int which) 
	         {  

	         }  
	         });  
          
          
	      builder.create().show();  
	}
	
	/**
	 * Expects a non-null title; one longer than 18 characters keeps its first 18 plus "...", so a
	 * 20-character title becomes 21 characters, while an 18-character title is returned unchanged.
	 */
	private String returnSubString(String inputStr)
    {	 String returnStr="";
    
			if(inputStr.length()>18)
			{
				returnStr=inputStr.substring(0, 18)+"...";
			}else
			{
				returnStr=inputStr;
			}
		
		return returnStr;
    }
	
	/**
	 * Blocking network call, run only from GetFromServerThread so the main thread is not held; it
	 * always asks for items 0 to 10, the first page of commonPageSize items.
	 */
	public List getNewList(){  
		List <NameValuePair> valuePairList=new ArrayList<NameValuePair>();
	
		NameValuePair partsIdPairs =new BasicNameValuePair("partsID","8a8185e8385b062a01385b0fa69a0008");
		NameValuePair beginNumPairs=new BasicNameValuePair("beginNum","0");
		NameValuePair endNumPairs=new BasicNameValuePair("endNum","10");
		
		valuePairList.add(partsIdPairs);
		valuePairList.add(beginNumPairs);
		valuePairList.add(endNumPairs);
	
		Resources res = getResources(); 
    	// The request URL is the two string resources joined.
    	String queryStr=res.getString(R.string.SERVERURL)+res.getString(R.string.QUERYNEWSLIST);
	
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
			// readLine drops line breaks, so result is the whole body joined without newlines.
			while((line=bufferReader.readLine())!=null)
			{
				result+=line;
			}
	   	 
	   	    System.out.println("***  result:"+result);
	   	    
	   	    // The parsed reply supplies both the row list and the total item count as a string.
	   	    ResData reData=JsonUtils.paraJson(result,new TypeToken<List<Map<String, Object>>>(){}.getType());
	   	    // Assigned before the total is parsed, so a non-numeric total still keeps the rows but
	   	    // leaves commonTotalPageCount unchanged.
	   	    returnNewsList=reData.getDataList();
	   	    int commonTotalSize=Integer.parseInt(reData.getTotalItem());
	   	    System.out.println("totalSize:"+commonTotalSize);
	   	    
	   	    // Ceiling division: 25 items give 25/10 = 2 with remainder 5, so 3 pages; 20 items
	   	    // give exactly 2.
	   	    commonTotalPageCount=commonTotalSize/commonPageSize;
	   	    if(commonTotalSize%commonPageSize>0)
	   	    {
	   	    	commonTotalPageCount=commonTotalSize/commonPageSize+1; 
	   	    }
			
		}catch(Exception e)
		{
			// Any failure is only printed; the method then returns whatever returnNewsList already
			// holds.
			e.printStackTrace();
		}
		finally
		{
			// Runs on success and failure so the client's connections are released after each
			// request.
			httpClient.getConnectionManager().shutdown();
		}
		return returnNewsList;
    }
	
	public void getPro()
	{    
	        // Shown on the main thread before the worker starts; handler dismisses it when the
	        // result arrives.
	        progressDialog = ProgressDialog.show(BmtxListActivity.this, "", "正在为您加载新闻...",true);
	          
	        new Thread(new GetFromServerThread()).start();
	}

	public void getMore()
	{    
	        progressDialog = ProgressDialog.show(BmtxListActivity.this, "", "正在为您加载更多新闻...",true);
	          
	        new Thread(new GetMoreFromServerThread()).start();
	}
	
	private class GetFromServerThread implements Runnable
    {
            /**
             * Obtained when getPro creates the runnable, and sent once at the end of run.
             */
            Message message = handler.obtainMessage();

                    public void run()
                    {
                    	returnNewsList=getNewList();
                         // A null or empty list counts as failure, what=2.
                         if(null!=returnNewsList && returnNewsList.size()>0)
                         {
                                        message.what=1;
                                        
                         }else
                         {
                                        message.what=2;
                                        
                         }
                         handler.sendMessage(message);
                    }
    }
	
	
	public List getMoreNewList()
	{  
		// Stays empty if the request fails, which GetMoreFromServerThread turns into what=2.
		List returnMore=new ArrayList();
		
		// The page number goes up before the request is made and is capped at the total; a failed
		// fetch puts it back in moreHandler.
		commonCurPage+=1;
		
		if(commonCurPage>commonTotalPageCount)
		{
			commonCurPage=commonTotalPageCount;
		}
		List <NameValuePair> valuePairList=new ArrayList<NameValuePair>();
	
		NameValuePair partsIdPairs =new BasicNameValuePair("partsID","8a8185e8385b062a01385b0fa69a0008");
		// Example: for page 2 with a page size of 10, beginNum is 10 and endNum is 20.
		NameValuePair beginNumPairs=new BasicNameValuePair("beginNum",""+(commonCurPage-1)*commonPageSize);
		NameValuePair endNumPairs=new BasicNameValuePair("endNum",""+commonCurPage*commonPageSize);
		
		valuePairList.add(partsIdPairs);
		valuePairList.add(beginNumPairs);
		valuePairList.add(endNumPairs);
	
		Resources res = getResources(); 
    	String queryStr=res.getString(R.string.SERVERURL)+res.getString(R.string.QUERYNEWSLIST);
	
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
			while((line=bufferReader.readLine())!=null)
			{
				result+=line;
			}
	   	 
	   	    System.out.println("***  result:"+result);
	   	    
	   	    // Only the row list is read here; the page count set by getNewList is not refreshed.
	   	    ResData reData=JsonUtils.paraJson(result,new TypeToken<LinkedList<Map<String, Object>>>(){}.getType());
	   	    returnMore=reData.getDataList();
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		return returnMore;
    }
	
	
	private class GetMoreFromServerThread implements Runnable
    {
            /**
             * Same single-use pattern as GetFromServerThread, but this one posts to moreHandler.
             */
            Message message = moreHandler.obtainMessage();

                    public void run()
                    {
                    	// Runs off the main thread. It writes the field that moreHandler reads
                    	// after the message is delivered.
                    	returnMoreNewsList=getMoreNewList();
                         if(null!=returnMoreNewsList && returnMoreNewsList.size()>0)
                         {
                                        message.what=1;
                                        
                         }else
                         {
                                        message.what=2;
                                        
                         }
                         moreHandler.sendMessage(message);
                    }
    }
}
