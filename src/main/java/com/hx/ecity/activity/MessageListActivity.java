/*
 * Shows a paged list of messages. On create, a progress dialog appears and a worker thread fetches
 * items 0 to 10. The worker stores the result in a shared field and signals handler. On the UI
 * thread, handler turns each item into a row map, builds the adapter and adds a "load more"
 * footer. It also makes each row tap open MessageContentActivity with that row's id. The footer
 * fetches later pages through getMore and moreHandler, which append to the same row list and
 * refresh the adapter. commonCurPage and commonTotalPageCount carry the paging state, and the page
 * count comes only from the first reply.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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

public class MessageListActivity extends Activity {
	private TextView weatherTemp;
	private TextView weatherText;
	private TextView topTitle;
	Button backbutton;
	ListView homepageLV;

	/**
	 * This is the 1-based number of the last page requested.
	 */
	private int commonCurPage = 1; 
	
	/**
	 * It must agree with the fixed "10" that getNewList sends as endNum for the first page.
	 */
	private int commonPageSize = 10;
	
	/**
	 * Only getNewList sets this. It stays 0 if the first request fails before the total is parsed.
	 */
	private int commonTotalPageCount = 0;
	
	List returnMessageList;
	List returnMoreMessageList;
	SimpleAdapter listItemAdapter;
	private ProgressDialog progressDialog;
	
	private SharedPreferences sp;
	private HXCookie hxCookie;

	/**
	 * This is the adapter's backing list. Both handlers append to this one instance, so the
	 * adapter sees new rows after notifyDataSetChanged.
	 */
	ArrayList<HashMap<String,Object>> lists = new ArrayList<HashMap<String,Object>>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messages);
		
		sp = getSharedPreferences("hxCookie",Context.MODE_PRIVATE);
		hxCookie = new HXCookie(sp);
		
		setBackButton();

		//设置顶部公共标题
		topTitle = (TextView)findViewById(R.id.top_title);
		topTitle.setText("消息列表");	
				
		homepageLV = (ListView) findViewById(R.id.messageListView);
		returnMessageList = new ArrayList();		

		getPro();
	}
	
	public void setBackButton()
	{
		backbutton = (Button)findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Created during activity construction on the main thread, so its messages are handled on the
	 * UI thread. Message what 1 means rows arrived; what 2 means the request failed or returned
	 * nothing.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// The dialog shown by getPro is dismissed before either outcome is handled.
			MessageListActivity.this.progressDialog.dismiss();	
			switch(msg.what){
			case 1:
			    if (returnMessageList != null && returnMessageList.size() > 0) {
					for (Iterator iterator = returnMessageList.iterator(); iterator.hasNext();) {
						Map newMap = (Map) iterator.next();
						
						HashMap<String, Object> map = new HashMap<String, Object>();									
						
						// The title must be non-null here, because returnSubString calls length()
						// on it.
						map.put("messagetitle",returnSubString((String)newMap.get("title")));
						map.put("messagetime", newMap.get("createtime"));									
						map.put("messageid", newMap.get("id"));
						
						lists.add(map);
					}
				}
				// The key and view-id arrays pair up by position: title, time, and then id into
				// their three views.
				listItemAdapter = new SimpleAdapter(MessageListActivity.this,lists,R.layout.messageitem,
				new String[] { "messagetitle","messagetime","messageid"},								 
				new int[] { R.id.messagetitle,R.id.messagetime,R.id.messageid});
			                                       
				//加入'加载更多'按钮
				View addMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
				Button moreButton = (Button)addMoreView.findViewById(R.id.loadMoreButton);
				moreButton.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						//加载更多消息
						if(commonCurPage >= commonTotalPageCount){
							showIsLastPageDialog();
						}else{
							getMore();
						}
					}
				});
									
				// On older Android versions footers can only be added before setAdapter, so this
				// order matters.
				homepageLV.addFooterView(addMoreView);
				homepageLV.setAdapter(listItemAdapter);
		
				homepageLV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent,View view,int position,long id){	
						ListView lv = (ListView)parent;
						// The returned item is the HashMap built above for that row.
						HashMap tempmap = (HashMap) lv.getItemAtPosition(position);
						// The cast requires the parsed id to be a String.
						String messageId = (String)tempmap.get("messageid");
					
						Intent intent = new Intent(MessageListActivity.this, MessageContentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("messageId",messageId);
						intent.putExtras(bundle);
						startActivity(intent);
						
					}
				});

				break;
			case 2:
				Toast.makeText(getApplicationContext(), "从服务器获取数据失败，请联系管理员!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Handles the result of one "load more" request on the UI thread. On success it appends rows
	 * to the existing list instead of building a new adapter.
	 */
	public Handler moreHandler = new Handler(){
		public void handleMessage(Message msg){	
			MessageListActivity.this.progressDialog.dismiss();
			switch(msg.what){
			case 1:			
			    if(returnMoreMessageList != null && returnMoreMessageList.size() >0){
					for(Iterator iterator = returnMoreMessageList.iterator(); iterator.hasNext();){
						Map newMap = (Map) iterator.next();

						HashMap<String,Object> map = new HashMap<String,Object>();									

						map.put("messagetitle",returnSubString((String)newMap.get("title")));
						map.put("messagetime", newMap.get("createtime"));		
						map.put("messageid", newMap.get("id"));
						
						lists.add(map);		
					}
			    }

                // The adapter already wraps lists, so notifying it is enough to show the appended
                // rows.
                listItemAdapter.notifyDataSetChanged();				
				break;
			case 2:
				// The page was not shown, so the next tap asks for it again.
				commonCurPage--;
				Toast.makeText(getApplicationContext(), "从服务器获取数据失败，请联系管理员!", Toast.LENGTH_SHORT).show();
				break;
			}	
		}
	};
	
	/**
	 * The dialog has one confirm button that only closes it, and paging state is left unchanged.
	 */
	private void showIsLastPageDialog(){
	    AlertDialog.Builder builder = new Builder(MessageListActivity.this);
	    builder.setMessage("您好，已无更多的数据");
	    builder.setTitle("提示");
	    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    builder.create().show();
	}

    /**
     * Titles over 20 characters keep their first 20 plus "...". For example, a 25-character title
     * becomes 23 characters, while a 20-character title is unchanged.
     */
    private String returnSubString(String inputStr){
    	String returnStr;
    	if(inputStr.length() > 20){
    		returnStr = inputStr.substring(0, 20) + "...";
    	}else
    		returnStr = inputStr;
    	
    	return returnStr;
    }

	/**
	 * Always asks for the fixed range 0 to 10. As side effects it assigns returnMessageList and
	 * computes commonTotalPageCount from the reply's total item count.
	 */
	public List getNewList(){
		List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		
		BasicNameValuePair beginNumPair = new BasicNameValuePair("beginNum","0");
		BasicNameValuePair endNumPair = new BasicNameValuePair("endNum","10");
		
		valuePairList.add(beginNumPair);
		valuePairList.add(endNumPair);
		
		//post请求地址
		Resources res = getResources();
		String queryStr = res.getString(R.string.SERVERURL) + res.getString(R.string.QUERYMESSAGELIST);
		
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
				result = result + tempStr;
			}		
			System.out.println("***  result:"+result);			


			ResData reData = JsonUtils.paraJson(result, new TypeToken<List<Map<String,Object>>>(){}.getType());
			returnMessageList = reData.getDataList();
			
			// A non-numeric total throws into the catch below. In that case the list is already
			// assigned, but the page count is left as it was.
			int commonTotalSize = Integer.parseInt(reData.getTotalItem());
			System.out.println("totalSize:"+commonTotalSize);

			// This is ceiling division. With 25 items and a page size of 10, 25/10 = 2, and the
			// remainder 5 raises it to 3. With 30 items the result stays 3.
			commonTotalPageCount = commonTotalSize/commonPageSize;
			if(commonTotalSize % commonPageSize > 0){
				commonTotalPageCount = commonTotalSize/commonPageSize + 1;
			}
		}catch(Exception exception){
			exception.printStackTrace();
		}finally{
			httpClient.getConnectionManager().shutdown();
		}

		// If the request throws before assignment, this returns whatever the field already held,
		// which is the empty list set in onCreate.
		return returnMessageList;

	}
	
	/**
	 * The dialog is indeterminate, and the handler dismisses it when the worker reports back.
	 */
	public void getPro(){
		progressDialog = ProgressDialog.show(MessageListActivity.this,"","正在为您加载消息...",true);
		new Thread(new GetFromServerThread()).start();
	}

	public void getMore(){
		progressDialog = ProgressDialog.show(MessageListActivity.this,"","正在为您加载更多消息...",true);
		new Thread(new GetMoreFromServerThread()).start();
	}

	private class GetFromServerThread implements Runnable{
		/**
		 * The message is obtained when the runnable is constructed on the UI thread, and it is
		 * sent exactly once from run.
		 */
		Message message = handler.obtainMessage();
		public void run(){
			// getNewList also assigns returnMessageList itself; an empty or missing result reports
			// what 2.
			returnMessageList = getNewList();
			if (returnMessageList != null && returnMessageList.size() > 0) {
				message.what = 1;				
			} else {
				message.what = 2;
			}
			handler.sendMessage(message);
		}
	}

	private class GetMoreFromServerThread implements Runnable{
		/**
		 * The message is obtained from moreHandler so the result goes to the append path, not to
		 * the first-load path.
		 */
		Message message = moreHandler.obtainMessage();
		public void run(){
			returnMoreMessageList = getMoreNewList();

			if (returnMoreMessageList != null && returnMoreMessageList.size() > 0) {
				message.what = 1;				
				} else {
					message.what = 2;
			}
		moreHandler.sendMessage(message);
		}
	}



/**
 * Advances commonCurPage, then requests that page's item range with the same form fields as the
 * first load. It returns the parsed list, or an empty list if anything throws.
 */
public List getMoreNewList(){
	List returnMore = new ArrayList();
	// The page is capped at the total. For example, if commonCurPage is 3 and there are 3 pages,
	// it stays 3. This runs on the worker thread, and moreHandler undoes the step when the request
	// fails.
	commonCurPage = (commonCurPage+1) > commonTotalPageCount ? commonTotalPageCount : (commonCurPage+1);
	List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
	
	// For page 2 with a page size of 10, this sends beginNum 10 and endNum 20.
	BasicNameValuePair beginNumPair = new BasicNameValuePair("beginNum",""+(commonCurPage-1)*commonPageSize);
	BasicNameValuePair endNumPair = new BasicNameValuePair("endNum",""+commonCurPage*commonPageSize);
	
	valuePairList.add(beginNumPair);
	valuePairList.add(endNumPair);		

	//post请求地址
	Resources res = getResources();
	String queryStr = res.getString(R.string.SERVERURL) + res.getString(R.string.QUERYMESSAGELIST);
	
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
			result = result + tempStr;
		}		
		System.out.println("***  result:"+result);			

		ResData resdata = JsonUtils.paraJson(result, new TypeToken<LinkedList<Map<String, Object>>>(){}.getType());
		returnMore = resdata.getDataList();	
		
	}catch(Exception exception){
		exception.printStackTrace();
	}finally{
		httpClient.getConnectionManager().shutdown();
	}
	return returnMore;
}
}
