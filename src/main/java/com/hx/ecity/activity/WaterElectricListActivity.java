/*
 * Lists water, electricity and gas notices page by page and opens one in WaterElectricActivity
 * when tapped. onCreate calls getPro, which shows a progress dialog and runs GetFromServerThread;
 * that thread calls getNewList over the network and reports to handler, which builds the rows,
 * adapter and load-more footer on the UI thread. The footer button goes through getMore,
 * GetMoreFromServerThread, getMoreNewList and moreHandler in the same way. The background threads
 * write returnNewsList, returnMoreNewsList, commonCurPage and commonTotalPageCount, and the
 * handlers read them after each message arrives.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

/**
 * Paged list of water, electricity and gas notices. The first page is built by handler; later
 * pages are appended by moreHandler into the same lists, so the adapter and footer are created
 * only once.
 */
public class WaterElectricListActivity extends Activity {
	ListView homepageLV;
	List returnNewsList;
	List returnMoreNewsList;
	private SharedPreferences sp;
    private HXCookie         hxCookie;
    private ProgressDialog progressDialog;
    Button backbutton;
	SimpleAdapter listItemAdapter ;
	private TextView weatherTemp;
	private TextView weatherText;		
	/**
	 * commonCurPage is 1-based and holds the last page requested; commonTotalPageCount stays 0
	 * until getNewList reads the server's total.
	 */
	private int commonCurPage = 1;
	private int commonPageSize = 10;
	private int commonTotalPageCount = 0;
	/**
	 * These are the rows behind the adapter. Each row maps itemtitle, itemtime and newsurl, the
	 * keys bound to the newsitem views, and both handlers add to this one list, so it holds every
	 * page loaded so far.
	 */
	ArrayList<HashMap<String, Object>> lists=new ArrayList<HashMap<String, Object>>();
	/**
	 * Runs on the UI thread that created the activity. It dismisses the dialog from getPro first,
	 * so the dialog closes on both success and failure.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 1:
				if(returnNewsList!=null&& returnNewsList.size()>0){
					Iterator it = returnNewsList.iterator();
					Map newMap=null;
					HashMap<String, Object> map=null;
					while(it.hasNext()){
						newMap=(Map) it.next();
						map=new HashMap<String, Object>();
						map.put("itemtitle", returnSubString((String) newMap.get("title")));
						map.put("itemtime", newMap.get("publishDate"));
						map.put("newsurl", newMap.get("url"));
						lists.add(map);
					}
				}
				listItemAdapter = new SimpleAdapter( 
						WaterElectricListActivity.this,
						lists,
						R.layout.newsitem,
						new String[] { "itemtitle", "itemtime", "newsurl" },
						new int[] { R.id.itemtitle, R.id.itemtime, R.id.newsurl });
				View loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
				Button loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
				// With commonTotalPageCount at 3, taps load pages 2 and 3; once commonCurPage
				// reaches 3, the next tap shows the last-page dialog instead of sending a request.
				// If the total was never read, the count is 0, and the first tap already shows the
				// dialog.
				loadMoreButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(commonCurPage>=commonTotalPageCount){
							showIsLastPageDialog();
						}else{
							getMore();
						}
					}
				});
				// The footer is added before setAdapter, which is the order older ListView
				// versions need for footers to appear.
				homepageLV.addFooterView(loadMoreView);
				homepageLV.setAdapter(listItemAdapter);
				homepageLV.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        		ListView contentListView =(ListView)parent;
		                // The row item is the HashMap built above, so newsurl holds the server's
		                // url field for that notice.
		                HashMap<String, String> map = (HashMap<String, String>) contentListView.getItemAtPosition(position);
		                String newsurl = map.get("newsurl");
		                System.out.println("newsurl:"+newsurl);
		                
		                Intent intent =new Intent(WaterElectricListActivity.this,WaterElectricActivity.class);
		                Bundle mBundle = new Bundle();
		                mBundle.putString("url", newsurl);
		                intent.putExtras(mBundle);
		                startActivity(intent);  
						
					}
				});
				break;
			case 2:
				// Only a toast is shown here; no adapter or footer is created, so the list stays
				// empty and has no load-more button.
				Toast.makeText(getApplicationContext(), "从服务器获取数据失败，请联系管理员!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Handles every page after the first. Each new row is compared by newsurl with every row
	 * already in lists and skipped on a match, so a notice that shifts across a page boundary on
	 * the server is not listed twice.
	 */
	public Handler moreHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 1:
				boolean isContains;
				if(returnMoreNewsList!=null&& returnMoreNewsList.size()>0){
					Iterator it = returnMoreNewsList.iterator();
					Map newMap=null;
					HashMap<String, Object> map=null;
					while(it.hasNext()){
						newMap=(Map) it.next();
						map=new HashMap<String, Object>();
						map.put("itemtitle", returnSubString((String) newMap.get("title")));
						map.put("itemtime", newMap.get("publishDate"));
						map.put("newsurl", newMap.get("url"));
						isContains=false;
						Iterator beforeIt = lists.iterator();
						while(beforeIt.hasNext()){
							HashMap<String, Object> beforeMap=(HashMap<String, Object>) beforeIt.next();
							if(beforeMap.get("newsurl").equals(map.get("newsurl"))){
								isContains=true;
							}
						}
						if(!isContains) lists.add(map);
					}
				}
				// The adapter holds this same lists object, so notifying it is enough to show the
				// appended rows.
				listItemAdapter.notifyDataSetChanged();
				break;
			case 2:
				// The page was not shown, so the next tap asks for it again.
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news);
		sp = getSharedPreferences("hxCookie", MODE_PRIVATE);
	    hxCookie = new HXCookie(sp);
	    
		setBackButton();
		
		homepageLV = (ListView) findViewById(R.id.newsListListView);
		returnNewsList=new ArrayList();
		getPro();
	}
	
	public void setBackButton() {
		backbutton = (Button) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WaterElectricListActivity.this.finish();
			}
		});
	}
	
	private void showIsLastPageDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您好，已无更多的数据");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
            }
        });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Caps titles at 18 characters: a 25-character title becomes its first 18 characters plus
	 * "...", while an 18-character title is kept whole.
	 */
	private String returnSubString(String inputStr){
		String returnStr;
		if(inputStr.length()>18){
			returnStr=inputStr.substring(0, 18)+"...";
		}else{
			returnStr=inputStr;
		}
		return returnStr;
	}
	
	/**
	 * Sends a blocking request for the first page, items 0 to 10, using the same partsID as
	 * getMoreNewList. Besides returning the list, it stores it in returnNewsList and derives
	 * commonTotalPageCount from totalItem. On any exception the field keeps its earlier value,
	 * which after onCreate is an empty list.
	 */
	public List getNewList(){
List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		
		BasicNameValuePair partsPair = new BasicNameValuePair("partsID", "8a8185e8385b062a01385b0fa69a0008");
		BasicNameValuePair beginPair = new BasicNameValuePair("beginNum", "0");
		BasicNameValuePair endPair = new BasicNameValuePair("endNum", "10");
		
		
		valuePairList.add(partsPair);
		valuePairList.add(beginPair);
		valuePairList.add(endPair);
		
		Resources res = getResources();
		String queryStr=res.getString(R.string.SERVERURL)+res.getString(R.string.QUERYNEWSLIST);
		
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
			while ((temp=r.readLine())!=null){
				result=result+temp;
			}
			System.out.println("***  result:"+result);
			ResData resD=JsonUtils.paraJson(result, new TypeToken<List<Map<String, Object>>>(){}.getType());
			returnNewsList=resD.getDataList();
			int commonTotalSize=Integer.parseInt(resD.getTotalItem());
			System.out.println("totalSize:"+commonTotalSize);
			// This is ceiling division: a total of 25 gives 25/10 = 2 with remainder 5, so the
			// count becomes 3, while a total of 20 stays at 2.
			commonTotalPageCount=commonTotalSize/commonPageSize;
			if(commonTotalSize % commonPageSize >0){
				commonTotalPageCount = commonTotalSize/commonPageSize+1;
			}
	    }	
	    catch (Exception e){
	        e.printStackTrace();
	    }	
	    finally{
	    	httpClient.getConnectionManager().shutdown();
	    }
	    return returnNewsList;
	}
	
	 public void getPro(){
		 // This overload creates an indeterminate dialog that the user cannot cancel; handler
		 // dismisses it once the thread reports back.
		 progressDialog = ProgressDialog.show(this, "", "正在为您加载水电气通知...", true);
		 new Thread(new GetFromServerThread()).start();
	}
	 
	 public void getMore(){
		 // progressDialog is reassigned here, so moreHandler dismisses this newer dialog.
		 progressDialog = ProgressDialog.show(this, "", "正在为您加载更多水电气通知...", true);
		 new Thread(new GetMoreFromServerThread()).start();
	}
	
	public List getMoreNewList() {
		
		List returnMore=new ArrayList();
		// Moves to the next page but never past commonTotalPageCount; for example, at page 2 of 3
		// this requests page 3 with beginNum 20 and endNum 30.
		commonCurPage = commonCurPage + 1 > commonTotalPageCount ? commonTotalPageCount : commonCurPage + 1;
		
		List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		
		BasicNameValuePair partsPair = new BasicNameValuePair("partsID", "8a8185e8385b062a01385b0fa69a0008");
		BasicNameValuePair beginPair = new BasicNameValuePair("beginNum", "" + (commonCurPage-1)*commonPageSize);
		BasicNameValuePair endPair = new BasicNameValuePair("endNum", "" + commonCurPage*commonPageSize);
		
		
		valuePairList.add(partsPair);
		valuePairList.add(beginPair);
		valuePairList.add(endPair);
		
		Resources res = getResources();
		String queryStr=res.getString(R.string.SERVERURL)+res.getString(R.string.QUERYNEWSLIST);
		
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
			httpClient.getConnectionManager().shutdown();
		}
	    // On any failure this is an empty list, which GetMoreFromServerThread reports as message
	    // 2, and moreHandler then steps commonCurPage back.
	    return returnMore;
	}
	
	/**
	 * The Message is obtained when getPro constructs this Runnable on the UI thread. run then
	 * fetches on the new thread and sends what 1 for a non-empty list or 2 otherwise.
	 */
	private class GetFromServerThread implements Runnable {

		Message message = handler.obtainMessage();

		public void run() {
			returnNewsList=getNewList();
			if(returnNewsList!=null&& returnNewsList.size()>0){
				message.what = 1;
			}else{
				message.what = 2;
			}
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Follows the same pattern for later pages and reports to moreHandler; getMore constructs a
	 * new Runnable each time, so every tap gets its own Message.
	 */
	private class GetMoreFromServerThread implements Runnable {

		Message message = moreHandler.obtainMessage();

		public void run() {
			returnMoreNewsList=getMoreNewList();
			if(returnMoreNewsList!=null && returnMoreNewsList.size()>0){
				message.what = 1;
			}else{
				message.what = 2;
			}
			moreHandler.sendMessage(message);
		}
	}
}
