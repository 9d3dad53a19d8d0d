/*
 * Loads a grouped list of apps from a server, shows it in an expandable list, and lets the user
 * add or remove an app from their collection. onCreate reads the stored "imsi" value through
 * HXCookie and calls getDataList, which shows a progress dialog and runs GetFromServerThread; that
 * thread calls the blocking getApkList, stores the result in returnNewsList and posts message 1 or
 * 2 to handler. On the main thread, handler turns the list into groupList and childList and
 * installs the adapter and a child click listener. A click records chooseAppID and opens an add or
 * delete dialog. On confirm, addAppToServer or delAppToServer runs on a new thread, and only on
 * success is the whole list reloaded through getDataList.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.google.gson.reflect.TypeToken;
import com.hx.ecity.util.HXCookie;
import com.hx.ecity.util.JsonUtils;
import com.hx.ecity.util.MyElistAdapter;
import com.hx.ecity.util.ResData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import org.apache.http.protocol.HTTP;

public class ExpandActivity extends Activity {
	
	Button backbutton;
	
	private SharedPreferences sp;
	private HXCookie hxCookie;
	
	ExpandableListView elist ;
	/**
	 * Raw list written by the worker thread and read by handler on the main thread; each element
	 * is expected to be a map with an "itemText" title and a "data" list of apps.
	 */
	List returnNewsList;
	/**
	 * Parallel lists: groupList.get(i) is the title of the group whose children are
	 * childList.get(i). The click listener indexes childList by the positions the adapter reports,
	 * so both must keep the order passed to MyElistAdapter.
	 */
	List<String> groupList = new ArrayList<String>();
	List<List<Map<String,Object>>> childList = new ArrayList<List<Map<String,Object>>>(); 
	
	/**
	 * Set on every child click and read later by the add and delete requests on a background
	 * thread, so it holds the most recently clicked app.
	 */
	String chooseAppID = "";
	String chooseImsi = "";
	
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if the order is
		// reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.manageapp);
		sp = this.getSharedPreferences("hxCookie",Context.MODE_PRIVATE);
		hxCookie = new HXCookie(sp);
		chooseImsi = hxCookie.getString("imsi");
		setBackButton();
		elist =(ExpandableListView)findViewById(R.id.elist);
		getDataList();
	}
	public void setBackButton(){
		backbutton = (Button)findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Leaves this screen and returns to FrameActivity, passing "2" as the tab to open.
				ExpandActivity.this.finish();
		        Intent intentTemp = new Intent(getApplication(),FrameActivity.class);
		        intentTemp.putExtra("choosetab", "2");
		        ExpandActivity.this.startActivity(intentTemp);
			}
		});
	}
	/**
	 * Blocking HTTP call, so it must not run on the main thread. It posts the stored "imsi" value
	 * as the "imei" form field. On success it returns the response's data list; on any exception
	 * it returns the empty list created below, which the caller treats as a failure.
	 */
	public List getApkList(){
		List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		String imsinumber = hxCookie.getString("imsi");
		NameValuePair nameValuePair = new BasicNameValuePair("imei",imsinumber);
		valuePairList.add(nameValuePair);
		List returnNewsList = new ArrayList();
		Resources res = getResources();
		String queryStr = res.getString(R.string.SERVERURL)+res.getString(R.string.APKQUERYURL);
		HttpClient httpClient = new DefaultHttpClient();
		try
		{
			// The body is encoded as UTF-8, while the add and delete requests use
			// UrlEncodedFormEntity's default charset.
			HttpEntity httpEntity = new UrlEncodedFormEntity(valuePairList, HTTP.UTF_8);
			HttpPost httpPost = new HttpPost(queryStr);
			httpPost.setEntity(httpEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String result = "";
			String line = "";
			// readLine strips line breaks, so a multi-line JSON reply is joined into one string
			// before parsing.
			while (null != (line = bufferedReader.readLine()))
			{
				result += line;
			}
			System.out.println("***  result:" + result);
			// The anonymous TypeToken subclass keeps the generic type List<Map<String,Object>> at
			// runtime, so the parser can build maps instead of plain objects.
			@SuppressWarnings("unchecked")
			Type type = new TypeToken<List<Map<String, Object>>>()
			{
			}.getType();
			ResData resData = JsonUtils.paraJson(result, type);
			returnNewsList = resData.getDataList();
			return returnNewsList;
		}
		catch (Exception e)
		{
		e.printStackTrace();
		}
		finally
		{
			// Runs on both the success and the exception path, after the return value has been
			// computed.
			httpClient.getConnectionManager().shutdown();
		}
		return returnNewsList;
	}
	
	public void getDataList(){
		// Indeterminate progress dialog; handler dismisses it for both message codes.
		progressDialog = ProgressDialog.show(this,"", "正在加载应用列表...", true);
		new Thread(new GetFromServerThread()).start();
	}

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread and may touch views and dialogs.
	 */
	public Handler handler=new  Handler(){
		@SuppressWarnings("unchecked")
		public  void  handleMessage(Message msg) {  
			progressDialog.dismiss();
			// 1 means a non-empty list was received; 2 means the list was empty or the request
			// failed.
			switch(msg.what){
				case(1):
					if(returnNewsList!=null&&returnNewsList.size()>0){
						
						Iterator it = returnNewsList.iterator();
						// Fresh lists on every reload, so rows from an earlier load are not
						// appended to.
						groupList = new ArrayList<String>();
						childList = new ArrayList<List<Map<String,Object>>>();
						while (it.hasNext()) {
							Map<String,Object> classifyMap = (Map<String,Object>) it.next();
							groupList.add((String)classifyMap.get("itemText"));
							List addAppList = (List) classifyMap.get("data");
							Iterator addIt = addAppList.iterator();
							List<Map<String,Object>> childTempList = new ArrayList<Map<String,Object>>(); 
							while(addIt.hasNext()){
								Map<String,Object> appMap = (Map<String,Object>) addIt.next();
								Map<String,Object> addAppMap = new HashMap<String,Object>();
								addAppMap.put("apkname", (String)appMap.get("appName"));
								addAppMap.put("apkid",(String)appMap.get("id"));
								// String.valueOf turns a missing icon into "null". Splitting on a
								// literal dot keeps the base name, e.g. "icon.png" becomes "icon",
								// which is looked up as a drawable. getIdentifier returns 0 when
								// no such drawable exists.
								String appIcon = String.valueOf(appMap.get("appIcon")); 
								System.out.println("appIcon:"+appIcon);
								String[] appIconTemp = appIcon.split("\\.");
								System.out.println("appIconTemp[0]:"+appIconTemp[0]);
								System.out.println("dra:"+String.valueOf(getResources().getIdentifier(appIconTemp[0],"drawable","com.hx.ecity.activity")));
								// The resource id is stored as a string, so an unknown icon is
								// stored as "0".
								addAppMap.put("iconname", ""+getResources().getIdentifier(appIconTemp[0],"drawable","com.hx.ecity.activity"));
								// The server's isChecked string decides the click action: "0"
								// leads to addApk, and any other value leads to delApk.
								addAppMap.put("ischeckedicon",(String)appMap.get("isChecked"));
								addAppMap.put("apkactivity", (String)appMap.get("mobileActivity"));
								childTempList.add(addAppMap);
							}
							childList.add(childTempList);
						}
						
						MyElistAdapter myElistAdapter = new MyElistAdapter(ExpandActivity.this,groupList,childList);
						elist.setAdapter(myElistAdapter);
						elist.setOnChildClickListener(new OnChildClickListener() {
							
							@Override
							public boolean onChildClick(ExpandableListView parent, View v,
									int groupPosition, int childPosition, long id) {
								// Both values are cast to String; a missing ischeckedicon would
								// make the equals call below throw.
								String ischeckedTemp = (String) childList.get(groupPosition).get(childPosition).get("ischeckedicon");
								chooseAppID = (String) childList.get(groupPosition).get(childPosition).get("apkid");
								System.out.println("chooseAppID:"+chooseAppID);
								System.out.println("ischeckedTemp:"+ischeckedTemp);
								if(ischeckedTemp.equals("0")){
									addApk();
								}else{
									delApk();
								}
								// Returning false leaves the click unconsumed, so default list
								// handling still runs.
								return false;
							}
						});
						
					}
					break;
				case(2):
					showDialog("从服务器获取数据失败，请联系管理员!");
					break;
			}
		}
	};
	
	private class GetFromServerThread implements Runnable{
		/**
		 * Obtained when the Runnable is built in getDataList, so each load gets its own Message,
		 * which is sent exactly once.
		 */
		Message message = handler.obtainMessage();
		@Override
		public void run() {
			returnNewsList = getApkList();
			// An empty list and a failed request are not told apart; both produce message 2.
			if(returnNewsList!=null&&returnNewsList.size()>0){
				message.what=1;
	    	}else{//访问服务器失败
				message.what=2;
			}
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Not cancelable, so only the confirm button closes it; that button does nothing else.
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton(
				"确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Confirmation dialog; the request reads chooseAppID when the thread runs. On failure nothing
	 * is shown and the list stays as it was.
	 */
	private void addApk(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定收藏该应用吗？");
		   builder.setTitle("收藏应用");
		   builder.setPositiveButton("确认", new OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		     // addAppToServer runs in a background thread; on success the whole list is reloaded
		     // on the main thread so the checked states refresh.
		     new Thread() {
		      public void run() {
		       if(addAppToServer()){
		        runOnUiThread(new Runnable() {
		         public void run() {
		          getDataList();
		         }
		        });
		       }
		      }
		     }.start();
		    }
		   });
		   builder.setNegativeButton("取消", new OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    }
		   });
		   builder.create().show();
	}
	/**
	 * Mirrors addApk but calls delAppToServer, reloading the list only when the server reports
	 * success.
	 */
	private void delApk(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定从收藏中删除该应用吗？");
		   builder.setTitle("删除收藏应用");
		   builder.setPositiveButton("确认", new OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		     new Thread() {
		      public void run() {
		       if(delAppToServer()){
		        runOnUiThread(new Runnable() {
		         public void run() {
		          getDataList();
		         }
		        });
		       }
		      }
		     }.start();
		    }
		   });
		   builder.setNegativeButton("取消", new OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    }
		   });
		   builder.create().show();
	}
	/**
	 * Blocking POST of appID and imei to the KEEPAPKURL endpoint. It returns true only when the
	 * reply's response state equals "1"; any other state or any exception returns false.
	 */
	public boolean addAppToServer(){
		NameValuePair appIdPair = new BasicNameValuePair("appID",chooseAppID);

		NameValuePair imeiPair = new BasicNameValuePair("imei",chooseImsi);
		
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		nameValuePairList.add(appIdPair);
		nameValuePairList.add(imeiPair);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePairList);

			Resources res = getResources();
			String keepUrl = res.getString(R.string.SERVERURL)+res.getString(R.string.KEEPAPKURL);
			
			HttpPost httpPost = new HttpPost(keepUrl);

			httpPost.setEntity(httpEntity);
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String result = "";
			String line = "";
            while(null != (line = bufferedReader.readLine())){
            	result += line;
            }
            System.out.println(result);
            @SuppressWarnings("unchecked")
			ResData resData = JsonUtils.paraJson(result);
            
            System.out.println("++++++++++responsestate:"+resData.getRepsonseState());
            
            // Calling equals on the literal avoids a NullPointerException when the state is null.
            if("1".equals(resData.getRepsonseState())){
            	return true;
            }
            
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				httpClient.getConnectionManager().shutdown();
			}
			return false;
	}
	/**
	 * Same request and result rules as addAppToServer, sent to the DELKEEPAPKURL endpoint.
	 */
	public boolean delAppToServer(){
		NameValuePair appIdPair = new BasicNameValuePair("appID",chooseAppID);

		NameValuePair imeiPair = new BasicNameValuePair("imei",chooseImsi);
		
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		nameValuePairList.add(appIdPair);
		nameValuePairList.add(imeiPair);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePairList);

			Resources res = getResources();
			String deleteUrl = res.getString(R.string.SERVERURL)+res.getString(R.string.DELKEEPAPKURL);
			
			HttpPost httpPost = new HttpPost(deleteUrl);

			httpPost.setEntity(httpEntity);
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			InputStream inputStream = httpResponse.getEntity().getContent();
			
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String result = "";
			String line = "";
            while(null != (line = bufferedReader.readLine())){
            	result += line;
            }
            System.out.println(result);
            @SuppressWarnings("unchecked")
			ResData resData = JsonUtils.paraJson(result);
            
            System.out.println("++++++++++responsestate:"+resData.getRepsonseState());
            
            if("1".equals(resData.getRepsonseState())){
            	return true;
            }
            
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				httpClient.getConnectionManager().shutdown();
			}
			return false;
	}
	@Override
	public void onBackPressed() {
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setMessage("确定要退出南京e生活?");
		  builder.setTitle("提示");
		  builder.setPositiveButton("确认", new OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		    Intent i = new Intent(Intent.ACTION_MAIN);
			// The home intent is started as a new task so the launcher comes to the front instead
			// of joining this app's task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		    ExpandActivity.this.finish();
		   }
		  });
		  builder.setNegativeButton("取消", new OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		   }
		  });
		  builder.create().show();
		 }
}
