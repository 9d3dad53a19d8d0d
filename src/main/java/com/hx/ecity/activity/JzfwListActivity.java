/*
 * Shows a paged list of household-service staff fetched by HTTP POST with search criteria taken
 * from the launching intent, and shows one person's full details in a dialog when a row is tapped.
 * onCreate starts getNew, which runs newListThread off the main thread; that thread calls
 * getNewList and posts a result code to newListHandler, which fills the list and adds a load-more
 * footer. The footer button calls getMore, which follows the same path through moreListThread,
 * getMoreList and moreListHandler. The raw page `list`, the display rows `lists`, the page
 * counters and the progress dialog are fields shared by the worker threads and the handlers.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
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
import org.apache.http.protocol.HTTP;

public class JzfwListActivity extends Activity{

	 ListView jzfwList;
	 /**
	  * Display rows with lowercase keys, built from server records; the adapter wraps this same
	  * list, so rows appended to it appear after notifyDataSetChanged.
	  */
	 ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
	 SimpleAdapter adapter;
	 /**
	  * Raw records from the most recent request, written by a worker thread just before it posts
	  * its message and read by the matching handler.
	  */
	 List list;
	 /**
	  * Search criteria (name, companyid, serviceitem) read by both request methods on their worker
	  * threads, so it must be set before the first request starts.
	  */
	 private Bundle bundle;

	    /**
	     * One-based number of the page last requested; the first load covers page 1.
	     */
	    private int commonCurPage = 1;
	    private int commonPageSize = 10;
	    /**
	     * Stays 0 until getNewList parses the server's total item count.
	     */
	    private int commonTotalPageCount = 0;
	    
	 	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Window features have to be requested before setContentView adds content.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.jzfw_list);
			
			topTitle = (TextView) findViewById(R.id.top_title);
			topTitle.setText("家政人员列表");
			jzfwList = (ListView) findViewById(R.id.jzfwList);
			backbutton = (Button)findViewById(R.id.backbutton);
			backbutton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JzfwListActivity.this.finish();
				}
			});
			// Assigned before getNew so the worker thread sees the criteria when it builds its
			// request.
			bundle = getIntent().getBundleExtra("bundle");
			getNew();
		}
	 	
	    private TextView topTitle;
	    private Button backbutton;
	    
	    /**
	     * Shown by the load-more button once the last page has been reached; its button only
	     * closes it.
	     */
	    private void showIsLastPageDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您好，已无更多的数据");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();
		}
	    
	    /** 获取最新数据 */
		public void getNew() {
			// The dialog is kept in a field so whichever handler receives the result can dismiss
			// it.
			progressDialog = ProgressDialog.show(this, "", "正在加载数据...",true);
			new Thread(new newListThread()).start();
		}

		/** 获取更多数据 */
		public void getMore() {
			// The page counter moves before the request, so getMoreList asks for the next range;
			// moreListHandler puts it back if the request fails.
			commonCurPage++;
			progressDialog = ProgressDialog.show(this, "", "正在加载数据...",true);
			new Thread(new moreListThread()).start();
		}
		
		private ProgressDialog progressDialog;

		    /** 处理最新数据的加载结果 */
			public Handler newListHandler = new Handler() {
				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					progressDialog.dismiss();
					switch (msg.what) {
					// Copies each record's uppercase server keys to lowercase keys; only name,
					// gender, age and row_id are bound in the row layout, while the rest are kept
					// for showPerson.
					case 1:
						Iterator<Map<String, Object>> it = list.iterator();
						while (it.hasNext()) {
							Map<String, Object> newMap = it.next();
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("name", newMap.get("NAME"));
							map.put("gender", newMap.get("GENDER"));
							map.put("age", newMap.get("AGE"));
							map.put("row_id", newMap.get("ROW_ID"));
							map.put("education", newMap.get("EDUCATION"));
							map.put("health", newMap.get("HEALTH"));
							map.put("marriage", newMap.get("MARRIAGE"));
							map.put("tel", newMap.get("TEL"));
							map.put("add", newMap.get("LIVEADDRESS"));
							map.put("mobile", newMap.get("MOBILE"));
							map.put("status", newMap.get("STATUS"));
							map.put("worktime", newMap.get("WORKTIME"));
							map.put("worksection", newMap.get("WORKSECTION"));
							map.put("language", newMap.get("LANGUAGE"));
							map.put("cook", newMap.get("COOKLEVEL"));
							map.put("basicskill", newMap.get("BASICSKILL"));
							map.put("apply", newMap.get("APPLIANCESUSAGE"));
							lists.add(map);
						}
						// The four keys map in order onto the four view ids in each row.
						adapter = new SimpleAdapter(JzfwListActivity.this,
								lists, R.layout.jzfw_list_row, new String[] {
										"name", "gender", "age","row_id"}, new int[] {
										 R.id.name, R.id.gender, R.id.age,R.id.row_id });
						
						// The footer button carries the paging logic, so it is set up only after a
						// successful first load.
						View addLoadmoreView = getLayoutInflater().inflate(
								R.layout.loadmore, null);
						final Button more = (Button) addLoadmoreView
								.findViewById(R.id.loadMoreButton);
						// Adding the footer before setAdapter keeps it working on older Android
						// releases, which accept footers only at that point.
						jzfwList.addFooterView(addLoadmoreView);
						
						jzfwList.setAdapter(adapter);
						jzfwList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// Passes the full map, including the detail keys, to the dialog.
								showPerson(lists.get((int) id));
							}
						});
						more.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								// With 23 items and 10 per page there are 3 pages: taps move the
								// page to 2, then 3, and a further tap finds 3 >= 3 and shows the
								// last-page dialog.
								if (commonCurPage >= commonTotalPageCount) {
									showIsLastPageDialog();
								} else {
									getMore();
								}
							}
						});
						break;

					// Reached with what=2, which the thread sends when the request returned null
					// or an empty list.
					default:
						Toast.makeText(JzfwListActivity.this, "获取数据失败，请联系管理员!", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}
			};
			
			 /** 获取最新数据的线程 */
		    private class newListThread implements Runnable {
		        /**
		         * Obtained when the runnable is constructed in getNew; run only sets what before
		         * sending it.
		         */
		        Message message = newListHandler.obtainMessage();

		        public void run() {
		            // Stored in the shared field before the message is sent, so the handler finds
		            // it ready.
		            list = getNewList();
		            if (list != null && list.size() > 0) {
		                message.what = 1;
		            } else {
		                message.what = 2;
		            }
		            newListHandler.sendMessage(message);
		        }
		    }

		    /** 获取家政人员信息（第一页），并计算总页数 */
			@SuppressWarnings("unchecked")
			public List getNewList() {
				// Stays null, and so reports failure, if any step below throws.
				List data = null;
				// A new client is made on each call, and its connection manager is shut down in
				// the finally block.
				HttpClient client = new DefaultHttpClient();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The first page always spans 0 to commonPageSize, whatever commonCurPage holds.
				NameValuePair beginNumber = new BasicNameValuePair("beginNumber",
						String.valueOf(0));
				NameValuePair endNumber = new BasicNameValuePair("endNumber",
						String.valueOf(commonPageSize));
				NameValuePair nameParam = new BasicNameValuePair("name", bundle.getString("name"));
				NameValuePair companyidParam = new BasicNameValuePair("companyid", bundle.getString("companyid"));
				NameValuePair serviceitemParam = new BasicNameValuePair("serviceitem", bundle.getString("serviceitem"));
				params.add(beginNumber);
				params.add(endNumber);
				params.add(nameParam);
				params.add(companyidParam);
				params.add(serviceitemParam);
				try {
					HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);

					Resources res = getResources();
					// The endpoint is the server base string resource followed by the list path
					// resource.
					String url = res.getString(R.string.SERVERURL) + res.getString(R.string.JZRYLIST);
				
					HttpPost httpPost = new HttpPost(url);
					httpPost.setEntity(entity);
					HttpResponse response = client.execute(httpPost);
					InputStream inputStream = response.getEntity().getContent();
					BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
					String line = "";
					String result = "";
					// readLine drops line breaks, so the body is joined into one string without
					// separators before JSON parsing.
					while ((line = in.readLine()) != null) {
						result += line;
					}
					System.out.println(result);
					ResData reData = JsonUtils.paraJson(result,
							new TypeToken<LinkedList<Map<String, Object>>>() {
							}.getType());
					// A total that does not parse throws here, which leaves data null and shows
					// the failure toast.
					int commonTotalSize = Integer.parseInt(reData.getTotalItem());
					System.out.println("totalSize:" + commonTotalSize);
					// 总页数向上取整
					commonTotalPageCount = commonTotalSize / commonPageSize;
					if (commonTotalSize % commonPageSize > 0) {
						commonTotalPageCount = commonTotalSize / commonPageSize + 1;
					}
					data = reData.getDataList();
				} catch (Exception e) {
				} finally {
					client.getConnectionManager().shutdown();
				}
				return data;
			}
		    
		    /** 获取当前页的家政人员信息 */
			@SuppressWarnings("unchecked")
			public List getMoreList() {
				List data = null;
				HttpClient client = new DefaultHttpClient();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// For page 2 this asks for 10 to 20; getMore has already advanced commonCurPage.
				NameValuePair beginNumber = new BasicNameValuePair("beginNumber",
						String.valueOf((commonCurPage - 1) * commonPageSize));
				NameValuePair endNumber = new BasicNameValuePair("endNumber",
						String.valueOf(commonCurPage * commonPageSize));
				NameValuePair nameParam = new BasicNameValuePair("name", bundle.getString("name"));
				NameValuePair companyidParam = new BasicNameValuePair("companyid", bundle.getString("companyid"));
				NameValuePair serviceitemParam = new BasicNameValuePair("serviceitem", bundle.getString("serviceitem"));
				params.add(beginNumber);
				params.add(endNumber);
				params.add(nameParam);
				params.add(companyidParam);
				params.add(serviceitemParam);
				try {
					HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);

					Resources res = getResources();
					String url = res.getString(R.string.SERVERURL) + res.getString(R.string.JZRYLIST);
				
					HttpPost httpPost = new HttpPost(url);
					httpPost.setEntity(entity);
					HttpResponse response = client.execute(httpPost);
					InputStream inputStream = response.getEntity().getContent();
					BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
					String line = "";
					String result = "";
					while ((line = in.readLine()) != null) {
						result += line;
					}
					System.out.println(result);
					ResData reData = JsonUtils.paraJson(result,
							new TypeToken<LinkedList<Map<String, Object>>>() {
							}.getType());

					// Unlike getNewList, the total page count is left as the first load set it.
					data = reData.getDataList();
				} catch (Exception e) {
				} finally {
					client.getConnectionManager().shutdown();
				}
				return data;
			}
		    
		    /** 处理更多数据的加载结果 */
			public Handler moreListHandler = new Handler() {

				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					progressDialog.dismiss();
					switch (msg.what) {
					case 1:
						// The same key mapping as newListHandler, so detail dialogs work for
						// appended rows too.
						Iterator<Map<String, Object>> it = list.iterator();
						while (it.hasNext()) {
							Map<String, Object> newMap = it.next();
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("name", newMap.get("NAME"));
							map.put("gender", newMap.get("GENDER"));
							map.put("age", newMap.get("AGE"));
							map.put("row_id", newMap.get("ROW_ID"));
							map.put("education", newMap.get("EDUCATION"));
							map.put("health", newMap.get("HEALTH"));
							map.put("marriage", newMap.get("MARRIAGE"));
							map.put("tel", newMap.get("TEL"));
							map.put("add", newMap.get("LIVEADDRESS"));
							map.put("mobile", newMap.get("MOBILE"));
							map.put("status", newMap.get("STATUS"));
							map.put("worktime", newMap.get("WORKTIME"));
							map.put("worksection", newMap.get("WORKSECTION"));
							map.put("language", newMap.get("LANGUAGE"));
							map.put("cook", newMap.get("COOKLEVEL"));
							map.put("basicskill", newMap.get("BASICSKILL"));
							map.put("apply", newMap.get("APPLIANCESUSAGE"));
							// 跳过列表中已存在的记录
							boolean isHas = false;
							// Scans every existing row and compares row_id values as strings; a
							// record already shown is skipped, so overlapping pages add nothing
							// twice.
							for (HashMap<String, Object> lm : lists) {
								if (((String) lm.get("row_id")).equals((String) map.get("row_id"))) {
									isHas = true;
								}
							}
							if (!isHas) {
								lists.add(map);
							}
						}
						// The adapter already wraps lists, so notifying it redraws the list with
						// the appended rows.
						adapter.notifyDataSetChanged();
						break;

					default:
						// the failed page is asked again on the next tap
						commonCurPage--;
						Toast.makeText(JzfwListActivity.this, "获取数据失败，请联系管理员!", Toast.LENGTH_SHORT)
								.show();
						break;
					}
				}
			};

			/** 获取更多数据的线程 */
			private class moreListThread implements Runnable {
				/**
				 * Obtained from moreListHandler, so the result goes to the handler that appends
				 * rather than the one that rebuilds.
				 */
				Message message = moreListHandler.obtainMessage();

				public void run() {
					list = getMoreList();
					if (list != null && list.size() > 0) {
						message.what = 1;
					} else {
						message.what = 2;
					}
					moreListHandler.sendMessage(message);
				}
			}

			/**
			 * Fills the detail layout from one display row; a key that is absent or null shows as
			 * an empty text.
			 */
			private void showPerson(Map<String,Object> map){
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.jzfw_person, null);
				TextView xm = (TextView)layout.findViewById(R.id.xm);
				if (map.get("name")!= null){
					xm.setText(map.get("name").toString());
				}else{
					xm.setText("");
				}
				TextView xb = (TextView)layout.findViewById(R.id.xb);
				if (map.get("gender")!= null){
					xb.setText(map.get("gender").toString());
				}else{
					xb.setText("");
				}
				
				TextView age = (TextView)layout.findViewById(R.id.age);
				if (map.get("age")!= null){
					age.setText(map.get("age").toString());
				}else{
					age.setText("");
				}
				
				TextView edu = (TextView)layout.findViewById(R.id.edu);
				if (map.get("education")!= null){
					edu.setText(map.get("education").toString());
				}else{
					edu.setText("");
				}
				
				TextView hea = (TextView)layout.findViewById(R.id.hea);
				if (map.get("health")!= null){
					hea.setText(map.get("health").toString());
				}else{
					hea.setText("");
				}
				
				TextView tel = (TextView)layout.findViewById(R.id.tel);
				if (map.get("tel")!= null){
					tel.setText(map.get("tel").toString());
				}else{
					tel.setText("");
				}
				
				TextView ma = (TextView)layout.findViewById(R.id.ma);
				if (map.get("marriage")!= null){
					ma.setText(map.get("marriage").toString());
				}else{
					ma.setText("");
				}
				
				TextView add = (TextView)layout.findViewById(R.id.add);
				if (map.get("add")!= null){
					add.setText(map.get("add").toString());
				}else{
					add.setText("");
				}
				
				TextView mobile = (TextView)layout.findViewById(R.id.mobile);
				if (map.get("mobile")!= null){
					mobile.setText(map.get("mobile").toString());
				}else{
					mobile.setText("");
				}
						
				TextView status = (TextView)layout.findViewById(R.id.status);
				if (map.get("status")!= null){
					status.setText(map.get("status").toString());
				}else{
					status.setText("");
				}
				
				TextView wt = (TextView)layout.findViewById(R.id.wt);
				if (map.get("worktime")!= null){
					wt.setText(map.get("worktime").toString());
				}else{
					wt.setText("");
				}
				
				TextView ws = (TextView)layout.findViewById(R.id.ws);
				if (map.get("worksection")!= null){
					ws.setText(map.get("worksection").toString());
				}else{
					ws.setText("");
				}
				
				TextView lua = (TextView)layout.findViewById(R.id.lua);
				if (map.get("language")!= null){
					lua.setText(map.get("language").toString());
				}else{
					lua.setText("");
				}
				
				TextView cook = (TextView)layout.findViewById(R.id.cook);
				if (map.get("cook")!= null){
					cook.setText(map.get("cook").toString());
				}else{
					cook.setText("");
				}
				
				TextView basic = (TextView)layout.findViewById(R.id.basic);
				if (map.get("basicskill")!= null){
					basic.setText(map.get("basicskill").toString());
				}else{
					basic.setText("");
				}
				
				TextView app = (TextView)layout.findViewById(R.id.app);
				if (map.get("apply")!= null){
					app.setText(map.get("apply").toString());
				}else{
					app.setText("");
				}
				dialog.setView(layout);
				dialog.setTitle("人员信息");
				// The button needs no action because AlertDialog closes itself when a button is
				// clicked.
				dialog.setNegativeButton("关闭", new android.content.DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
					}});
				dialog.show();
			}
}
