/*
 * Lists the logged-in user's orders and loads them page by page. onCreate checks for a stored user
 * id; with one, getPro starts GetFromServerThread, which calls getOrderList for the first page and
 * the total count, then messages handler. Without one, the login activity is started and nothing
 * is loaded here. The handler turns rows into maps in lists, builds the adapter, adds a load-more
 * footer and makes item taps open JzfwOrderActivity. Each load-more tap runs getMore, whose thread
 * calls getMoreOrderList to advance commonCurPage and fetch the next range. moreHandler then
 * appends those rows to the same lists. The worker threads write the result lists and page
 * counters, and the handlers read them after sendMessage.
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
import android.view.LayoutInflater;
import android.view.View;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class JzfwOrderListActivity extends Activity{
	private TextView topTitle;
	ListView orderListView; // 订单列表listview
	Button backbutton;
	private ProgressDialog progressDialog;
	private SharedPreferences sp;
	private HXCookie hxCookie;
    SimpleAdapter listItemAdapter; // 定义一个用于绑定数据到orderListView组图的适配器
    /**
     * Holds the first page, written by the worker thread and read in handler. returnMoreOrderList
     * holds the latest extra page and is read in moreHandler.
     */
    List returnOrderList; // 一个临时的列表
    List returnMoreOrderList; // 一个临时的列表
    /**
     * 1-based page index. commonTotalPageCount is derived from the server's total item count in
     * getOrderList; for example, 23 items at 10 per page gives 3 pages.
     */
    private int commonCurPage = 1; // 当前页码
    private int commonPageSize = 10; // 显示的数目
    private int commonTotalPageCount = 0;  // 总页码
	/**
	 * Backing list of the adapter; both handlers append to it, so rows from later pages show up
	 * after notifyDataSetChanged.
	 */
	ArrayList<HashMap<String,Object>> lists =new ArrayList<HashMap<String,Object>>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jzfworderlist);
    	sp = getSharedPreferences("hxCookie", MODE_PRIVATE);
    	hxCookie = new HXCookie(sp);
        setBackButton();
        topTitle = (TextView)findViewById(R.id.top_title);
    	orderListView = (ListView)findViewById(R.id.orderListView);
        topTitle.setText("我的预约");
    	/* 异步向服务器请求数据 */
    	returnOrderList = null;
    	// The stored user id must be non-null and non-empty; the same id is sent as customerid in
    	// both requests.
    	if (hxCookie.getString("jzfwuserid") != null && 
    			hxCookie.getString("jzfwuserid").length() > 0){
    		getPro();
    	}else{
    		Intent i = new Intent(JzfwOrderListActivity.this,
    				JzfwLoginActivity.class);
    		startActivity(i);
    	}
    }
    
    public void setBackButton() {
    	backbutton = (Button)findViewById(R.id.backbutton);
    	backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
    }
    
    /**
     * Handles the first-page result on the main thread: 1 means rows arrived, 2 means none, 3 a
     * failure. The footer, adapter and click listener are attached only here, so they are set once
     * per load.
     */
    public Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		progressDialog.dismiss();
    		switch (msg.what) {
    		case 1:
    			/* 动态绑定数据到orderListView控件 */
    			if (returnOrderList != null
    					&& returnOrderList.size() > 0) {
    				Iterator elements = returnOrderList.iterator();
    				while (elements.hasNext()) {
    					Map newMap = (Map) elements.next();
    					HashMap<String, Object> map = new HashMap<String, Object>();
    					// Names longer than 20 characters are shortened by returnSubString. ROW_ID
    					// is kept under "orderid" because the item click reads that key.
    					map.put("housekeepername", returnSubString((String)newMap.get("HOUSEKEEPERNAME")));
    					map.put("ordertime",newMap.get("ORDERTIME"));
    					map.put("orderid",newMap.get("ROW_ID"));
    					lists.add(map);
    				}
    			}
    			// The three keys map, in order, to the three TextViews of the row layout.
    			listItemAdapter = new SimpleAdapter(JzfwOrderListActivity.this, lists,
    					R.layout.jzfw_orderitem, new String[] {"housekeepername","ordertime","orderid" },
    					new int[] {R.id.housekeepername,R.id.ordertime,R.id.orderid });
    			/* 增加加载更多按钮 */
    			LayoutInflater inflater = getLayoutInflater();
    			View loadMoreView = inflater.inflate(R.layout.loadmore, null);
    			Button loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
    			loadMoreButton.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					// Example: 23 items give 3 pages, so after two successful load-more taps
    					// commonCurPage is 3 and the third tap shows the last-page dialog instead
    					// of a request.
    					if (commonCurPage >= commonTotalPageCount){
    						showIsLastPageDialog();
    					}else{
    						getMore();
    					}
    				 }
    			});
    			// The footer is added before setAdapter, which older platform versions require for
    			// addFooterView to take effect.
    			orderListView.addFooterView(loadMoreView);
    			orderListView.setAdapter(listItemAdapter);
    			orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    				@Override
    				public void onItemClick(AdapterView<?> parent, View view,
    						int position, long id) { // item点击事件
    					// 得到点击的值Map
    					HashMap<String, Object> getChoosedValueMap = (HashMap<String, Object>) parent
    							.getItemAtPosition(position);
    					String chooseId = (String) getChoosedValueMap
    							.get("orderid");
       					Intent intent = new Intent(JzfwOrderListActivity.this, JzfwOrderActivity.class);
    					Bundle bundle = new Bundle();
    					// The key "id" matches what JzfwOrderActivity reads with getStringExtra.
    					bundle.putString("id", chooseId); // 通过Bundle对象存储需要传递的数据
    					intent.putExtras(bundle); // 把bundle对象assign给Intent						
						startActivity(intent);
    				}
    			});
    			break;
    		case 2:
    			Toast.makeText(getApplicationContext(), "你好，目前没有订单!", Toast.LENGTH_SHORT).show();
    			break;
    		case 3:
    			Toast.makeText(getApplicationContext(), "从服务器获取数据失败，请联系管理员!", Toast.LENGTH_SHORT).show();
    			break;
    		default:
    			break;
    		}
    	}
    };

    // 异步加载更多的消息
    public Handler moreHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		progressDialog.dismiss();
    		switch (msg.what) {
    		// Rows go through the same key mapping as the first page, so the shared adapter can
    		// bind them.
    		case 1:
    			if (returnMoreOrderList != null
    					&& returnMoreOrderList.size() > 0) {
    				Iterator elements = returnMoreOrderList.iterator();
    				while (elements.hasNext()) {
    					Map newMap = (Map) elements.next();
    					HashMap<String, Object> map = new HashMap<String, Object>();
    					map.put("housekeepername", returnSubString((String)newMap.get("HOUSEKEEPERNAME")));
    					map.put("ordertime",newMap.get("ORDERTIME"));
    					map.put("orderid",newMap.get("ROW_ID"));
    					lists.add(map);
    				}
    			}
    			/* 动态更新orderListView控件 */
    			listItemAdapter.notifyDataSetChanged();
    			break;
    		// An empty page and a failed request share this branch.
    		case 2:
    		case 3:
    			// the failed page is asked again on the next tap
    			commonCurPage--;
    			Toast.makeText(getApplicationContext(),
    					"从服务器获取数据失败，请联系管理员!", Toast.LENGTH_SHORT).show();
    			break;
    		default:
    			break;
    		}
    	}
    };

	/*
	 * dialog窗体显示
	 */
	private void showIsLastPageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您好，已无更多的数据");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}
	
	/*
	 * 字符串截取
	 */ 
	private String returnSubString(String inputStr){
		String returnStr = inputStr;
		// Example: a 25-character name becomes its first 20 characters plus "...", 23 characters
		// in all.
		if (inputStr.length() > 20){ 
    		returnStr = inputStr.substring(0, 20) + "...";
    	}
		return returnStr;
	}

	/*
	 * 从服务器后台获取数据
	 */
	public List getOrderList() {
		List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		// The first request always asks for records 0 to commonPageSize (0 to 10), whatever
		// commonCurPage holds.
		BasicNameValuePair beginParam = new BasicNameValuePair(
				"beginNumber", "0"); // 起始记录
		BasicNameValuePair endParam = new BasicNameValuePair("endNumber",
				commonPageSize + ""); // 结束记录
		String customerid = hxCookie.getString("jzfwuserid");
		BasicNameValuePair customerParam = new BasicNameValuePair("customerid",
				customerid);
		valuePairList.add(beginParam); // 添加起始记录
		valuePairList.add(endParam); // 添加结束记录
		valuePairList.add(customerParam); // 添加customerid

		/* 从后台请求数据的地址 */
		Resources res = getResources();
		String queryStr = res.getString(R.string.SERVERURL)
				+ res.getString(R.string.JZRYORDERS);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(
					valuePairList);
			HttpPost request = new HttpPost(queryStr);
			request.setEntity(requestHttpEntity);
			HttpResponse response = client.execute(request);
			InputStream is = response.getEntity().getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					is));
			String line = "";
			String result = "";
			while ((line = in.readLine()) != null) {
				result += line;
			}
			System.out.println("***  result:" + result);
			// 返回从服务器端获取的数据
			ResData reData = JsonUtils.paraJson(result,
					new TypeToken<List<Map<String, Object>>>() {}.getType());
			// returnOrderList is assigned before parseInt, so a bad total count still leaves the
			// rows set. The catch then logs the error and commonTotalPageCount keeps its previous
			// value.
			returnOrderList = reData.getDataList();
			int commonTotalSize = Integer.parseInt(reData.getTotalItem());
			System.out.println("totalSize:" + commonTotalSize);
			// Ceiling division: 20 items give 20/10 = 2 with remainder 0, so 2 pages.
			commonTotalPageCount = commonTotalSize / commonPageSize;
			if (commonTotalSize % commonPageSize > 0)
				commonTotalPageCount = commonTotalSize / commonPageSize + 1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		// onCreate sets returnOrderList to null first, so a failure before the parse on the first
		// load returns null, which GetFromServerThread reports as what 3.
		return returnOrderList;
	}
	
	/*
	 * 异步获取数据
	 */
    public void getPro() {
    	progressDialog = ProgressDialog.show(JzfwOrderListActivity.this, "",
        		"正在为您加载消息...", true);
    	new Thread(new GetFromServerThread()).start();
    }
    
	/*
	 * 多线程从web获取数据
	 */
    private class GetFromServerThread implements Runnable {
    	/**
    	 * Obtained on the main thread when the runnable is built; run only sets what before
    	 * sending.
    	 */
    	Message message = handler.obtainMessage();

    	public void run() {
    		// null means the request failed (what 3), an empty list means the user has no orders
    		// (what 2).
    		returnOrderList = getOrderList();
    		if (returnOrderList == null) {
    			message.what = 3;
    		} else if (returnOrderList.size() > 0) {
    			message.what = 1;
    		} else {
    			message.what = 2;
    		}
    		handler.sendMessage(message);
    	}
    }

    public void getMore() {
    	// Replaces the progressDialog field, so moreHandler dismisses this dialog.
    	progressDialog = ProgressDialog.show(JzfwOrderListActivity.this, "",
    			"正在为您加载更多消息...", true);
    	new Thread(new GetMoreFromServerThread()).start();
    }
    
	/*
	 * 多线程从web获取更多的数据
	 */
    private class GetMoreFromServerThread implements Runnable {
    	Message message = moreHandler.obtainMessage();
    	public void run() {
    		returnMoreOrderList = getMoreOrderList();
    		if (returnMoreOrderList == null) {
    			message.what = 3;
    		} else if (returnMoreOrderList.size() > 0) {
    			message.what = 1;
    		} else {
    			message.what = 2;
    		}
    		moreHandler.sendMessage(message);
    	}
    }
    
   /*
    * 获取更多的数据
	*/
	public List getMoreOrderList(){
		// Starts as an empty list, so an exception returns an empty list rather than null.
		// GetMoreFromServerThread reports that as what 2, and only a null data list from the
		// parser gives what 3.
		List returnMore = new ArrayList();
		// 判断分页是否已经到了最后一页
		if (commonCurPage + 1 > commonTotalPageCount){
			commonCurPage = commonTotalPageCount;
		}else{
			commonCurPage = commonCurPage + 1;
		}
		// 构造请求参数
		List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		BasicNameValuePair beginParam = new BasicNameValuePair(
				"beginNumber", (commonCurPage - 1) * commonPageSize + ""); // 起始记录
		BasicNameValuePair endParam = new BasicNameValuePair("endNumber",commonCurPage * commonPageSize + ""); // 结束记录
    	String customerid = hxCookie.getString("jzfwuserid");
		BasicNameValuePair customerParam = new BasicNameValuePair("customerid",customerid);
		valuePairList.add(customerParam); // 添加customerid
		valuePairList.add(beginParam); // 添加起始记录
		valuePairList.add(endParam); // 添加结束记录
		
		/* 从后台请求数据的地址 */
		Resources res = getResources();
		String queryStr = res.getString(R.string.SERVERURL)
				+ res.getString(R.string.JZRYORDERS);
		DefaultHttpClient client = new DefaultHttpClient();
		try{
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(
					valuePairList);
			HttpPost request = new HttpPost(queryStr);
			request.setEntity(requestHttpEntity);
			HttpResponse response = client.execute(request);
			InputStream is = response.getEntity().getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					is));
			String line = "";
			String result = "";
			while ((line = in.readLine()) != null) {
				result += line;
			}
			System.out.println("***  result:" + result);
			// 返回从服务器端获取的数据
			returnMore = ((ResData)JsonUtils.paraJson(result,
					new TypeToken<LinkedList<Map<String, Object>>>() {}.getType())).getDataList();
		}catch(Exception e){
			e.printStackTrace();			
		}finally{
			client.getConnectionManager().shutdown();
		}
		return returnMore;
	}
}
