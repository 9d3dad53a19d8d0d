/*
 * Shows the details of one order whose id comes from the launching Intent's "id" extra. onCreate
 * wires the views and calls getOrder, which shows a progress dialog and starts a GetOrderThread.
 * That thread posts the id to the server, parses the JSON reply into a list of maps, stores it in
 * the list field and sends a message to queryHandler. On the main thread the handler dismisses the
 * dialog, then fills the text views from the first row through setOrder or shows an error dialog.
 * The list field is written on the worker thread before sendMessage and read in the handler only
 * after that message arrives.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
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
import java.util.HashMap;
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

public class JzfwOrderActivity extends Activity{
	private TextView topTitle;
	private ProgressDialog progressDialog;
	private SharedPreferences sp;	
	private Button backbutton;
	List list;
	private Button yuyueBtn;  //预约button
	private HXCookie hxCookie;
	String orderid = "";
	/**
	 * Built as a field with the no-argument Handler constructor, so it is bound to the main
	 * thread's looper, which is why handleMessage may touch views.
	 */
	public Handler queryHandler=new Handler(){
		public void handleMessage(Message msg){
			// getOrder assigns progressDialog before starting the thread, so it is set by the time
			// any message arrives here.
			progressDialog.dismiss();
			switch(msg.what){
			case 1:
				System.out.println("list.size:"+list.size());
				if(list!=null&&list.size()>0){
					// Only the first row is shown; any further rows in the reply are ignored.
					Map newMap=(Map)list.get(0);
					setOrder(newMap);
				}
				break;
			case 2:
				showDialog("查询数据失败，请联系管理员");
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
        setContentView(R.layout.jzfw_order);
    	sp = getSharedPreferences("hxCookie", MODE_PRIVATE);
    	hxCookie = new HXCookie(sp);
        topTitle = (TextView)findViewById(R.id.top_title);
        setBackButton();
        topTitle.setText("订单详情");
        yuyueBtn = (Button)findViewById(R.id.yuyueBtn);
        // getStringExtra returns null when the extra is absent, replacing the field's initial "".
        // The id is read before getOrder so the worker thread sees it.
        orderid = getIntent().getStringExtra("id");
        getOrder();
	}
    
    public void setBackButton() {
    	backbutton = (Button)findViewById(R.id.backbutton);
    	backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
    }
	
	/*
	 * dialog窗体显示
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {	
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/*
	 * 设置订单详情数据
	 */
	private void setOrder(Map newMap){
		// Copies the upper-case server keys into lower-case keys, e.g. ORDERTIME becomes
		// ordertime. Each view then gets the value's toString(), or "" when the key is missing or
		// null, so a partial record still clears the view.
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("name",newMap.get("HOUSEKEEPERNAME")); 
		map.put("ordercode",newMap.get("ORDERCODE"));
		map.put("ordertime",newMap.get("ORDERTIME"));
		map.put("startime",newMap.get("STARTIME"));
		map.put("endtime",newMap.get("ENDTIME"));
		map.put("orderstatus",newMap.get("ORDERSTATUS"));
		map.put("content",newMap.get("CONTENT"));
		TextView nameView = (TextView)findViewById(R.id.jzrytv);
		if (map.get("name") != null){
			nameView.setText(map.get("name").toString());
		}else{
			nameView.setText("");
		}
		TextView beginDateView = (TextView)findViewById(R.id.orderbegindate);
		if (map.get("startime") != null){
			beginDateView.setText(map.get("startime").toString());
		}else{
			beginDateView.setText("");
		}
		TextView endDateView = (TextView)findViewById(R.id.orderenddate);
		if (map.get("endtime") != null){
			endDateView.setText(map.get("endtime").toString());
		}else{
			endDateView.setText("");
		}
		TextView contentView = (TextView)findViewById(R.id.ordercontent);
		if (map.get("content") != null){
			contentView.setText(map.get("content").toString());
		}else{
			contentView.setText("");
		}
		TextView orderTimeView = (TextView)findViewById(R.id.ordertime);
		if (map.get("ordertime") != null){
			orderTimeView.setText(map.get("ordertime").toString());
		}else{
			orderTimeView.setText("");
		}
		TextView orderCodeView = (TextView)findViewById(R.id.ordercode);
		if (map.get("ordercode") != null){
			orderCodeView.setText(map.get("ordercode").toString());
		}else{
			orderCodeView.setText("");
		}
		TextView orderstatus = (TextView)findViewById(R.id.orderstatus);
		if (map.get("orderstatus") != null){
			orderstatus.setText(map.get("orderstatus").toString());
		}else{
			orderstatus.setText("");
		}
	}

	/*
	 * 线程获得订单信息
	 */
	public void getOrder(){
		// Indeterminate and not cancelable by the user; it stays up until queryHandler dismisses
		// it.
		progressDialog=ProgressDialog.show(this, "", "正在加载人员信息...",true);
		new Thread(new GetOrderThread()).start();
	}
	private class GetOrderThread implements Runnable {
		/**
		 * The message is obtained when the runnable is built on the main thread; only what is
		 * filled in later, in run.
		 */
		Message message=queryHandler.obtainMessage();
		public void run() {
			list = getOrderFromServer();
			// A failed request (null) and an empty reply both end as what 2, the error dialog.
			if(list!=null&&list.size()>0){
				message.what=1;
			}else{
				message.what=2;
			}
			queryHandler.sendMessage(message);
		}
	}
	/*
	 * 向服务器请求数据
	 */
	public List getOrderFromServer(){
		List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		System.out.println("orderid:"+orderid);
		valuePairList.add(new BasicNameValuePair("orderid",orderid));
		List list=null;
		DefaultHttpClient client=new DefaultHttpClient();
		try {
			// The id goes in a UTF-8 form body, e.g. orderid=42.
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(valuePairList, "UTF-8");
			Resources res = getResources();
			// The endpoint is the server base string resource followed by the order-detail path
			// resource.
			String url = res.getString(R.string.SERVERURL) + res.getString(R.string.JZRYORDERDETAIL);
			HttpPost post=new HttpPost(url);
			post.setEntity(requestHttpEntity);
			HttpResponse response=client.execute(post);
			InputStream is=response.getEntity().getContent();
	        BufferedReader in=new BufferedReader(new InputStreamReader(is));
	        String line="";
	        String result="";
	        // readLine drops line breaks, so the lines are joined with nothing between them.
	        while((line=in.readLine())!=null){
	        	result+=line;
	        }
	        System.out.println(result);
        	//返回从服务器端获取的数据
	        ResData reData=JsonUtils.
        	paraJson(result,
        			new TypeToken<LinkedList<Map<String,Object>>>(){}.getType());
			// Gson's TypeToken makes each row a Map<String,Object>. The finally block still runs
			// before this return, so the client is shut down on success too.
			return reData.getDataList();
		} catch (Exception e){} finally {
			client.getConnectionManager().shutdown();
		}
		// Reached only after an exception, when list is still null, which GetOrderThread reports
		// as what 2.
		return list;
	}
}
