/*
 * Shows a paged list of person records fetched over HTTP, which two spinners can filter by company
 * and by service item. onCreate calls getList, which starts three worker threads: two load the
 * spinner choices and one loads the first page. Each thread posts a message to a main-thread
 * Handler, with what 1 for a non-empty result and 2 for an empty or failed one. The filters
 * companyid and serviceitem and the paging counters are fields shared by the threads and the
 * handlers. A spinner pick reloads page one through getNew and queryHandler, the footer button
 * fetches the next page through getMore and moreListHandler, and tapping a row opens
 * JzfwPersonActivity with that row's id and name.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.hx.ecity.util.JsonUtils;
import com.hx.ecity.util.ResData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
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

public class JzfwQueryActivity extends Activity {
	private TextView topTitle;
	private Button backbutton;
	private Button query;
	private Spinner jzgs;
	private Spinner fwxm;
	private ProgressDialog progressDialog;
	/**
	 * Raw company rows from the server. Spinner position p maps to element p-1 because position 0
	 * is the added "all" entry.
	 */
	private List jzgsList;
	/**
	 * Raw service-item rows, indexed the same way as jzgsList: spinner position p maps to element
	 * p-1.
	 */
	private List fwxmList;
	/**
	 * Raw rows of the latest page fetch. A worker thread writes it before posting its message, and
	 * the handler that gets that message reads it.
	 */
	List list;
	ListView jzfwList;
	/**
	 * Null until newListHandler first builds it from a non-empty page. queryHandler checks it to
	 * choose between an in-place refresh and a first build.
	 */
	SimpleAdapter adapter;
	/**
	 * Filter values sent with every list request. They are empty before any pick and after the
	 * user picks the "all" entry again.
	 */
	private String companyid="";
	private String serviceitem="";
	/**
	 * The adapter's data source. Once the adapter exists, it must be changed in place, because a
	 * new list object would not be seen by the adapter.
	 */
	ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>(); 
	/**
	 * commonCurPage is 1-based; getNewList resets it and getMoreList advances it. getNewList
	 * computes commonTotalPageCount from the server's item total.
	 */
	private int commonCurPage=1;
	private int commonPageSize=10;
	private int commonTotalPageCount=0;
	boolean jzgsSelectedOnce,fwxmSelectedOnce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzfw_query);
		
		
		topTitle = (TextView) this.findViewById(R.id.top_title);
		topTitle.setText("家政服务");
		backbutton = (Button) this.findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
	
		jzfwList=(ListView) findViewById(R.id.jzfwList);
		jzgs=(Spinner) this.findViewById(R.id.jzgs);
		fwxm=(Spinner) this.findViewById(R.id.fwxm);
		jzgsSelectedOnce=false;
		fwxmSelectedOnce=false;
		// Runs after the views are looked up, because the handlers it triggers use them.
		getList();
	}
	
	private void getList(){

		// One shared dialog covers all three loads. Only the list handler dismisses it, so the
		// spinner loads may still be running after it closes.
		progressDialog = ProgressDialog.show(this, "", "正在加载数据...", true);
		// The three requests run in parallel, and their handlers may fire in any order.
		new Thread(new jzgsThread()).start();
		new Thread(new fwxmThread()).start();
		new Thread(new newListThread()).start();
	
	
	
	}
	
	
	private class jzgsThread implements Runnable {
		/**
		 * The message is obtained when the runnable is built on the main thread; its what is set
		 * on the worker just before it is sent.
		 */
		Message message = jzgsHandler.obtainMessage();
		public void run() {
			// queryJzgs returns null on any failure, which lands in case 2 just like an empty
			// list.
			jzgsList = queryJzgs();
			if (jzgsList != null && jzgsList.size() > 0) {
				message.what = 1;

			} else {
				message.what = 2;

			}
			jzgsHandler.sendMessage(message);

		}
	}
	
	
	private class fwxmThread implements Runnable {

		Message message = fwxmHandler.obtainMessage();
		public void run() {
			// A null from queryFwxm on failure is treated as an empty list.
			fwxmList = queryFwxm();
			if (fwxmList != null && fwxmList.size() > 0) {
				message.what = 1;

			} else {
				message.what = 2;

			}
			fwxmHandler.sendMessage(message);

		}
	}
	
	
	private class newListThread implements Runnable {
		Message message = newListHandler.obtainMessage();
		public void run() {
			// getNewList also resets the page to 1 and updates the page count as side effects.
			list = getNewList();
			if (list != null && list.size() > 0) {
				message.what = 1;

			} else {
				message.what = 2;

			}
			newListHandler.sendMessage(message);

		}
	}
	
	
	private class moreListThread implements Runnable {
		Message message = moreListHandler.obtainMessage();
		public void run() {
			// Only the new page goes into list; the rows already shown stay in lists.
			list = getMoreList();
			if (list != null && list.size() > 0) {
				message.what = 1;

			} else {
				message.what = 2;

			}
			moreListHandler.sendMessage(message);

		}
	}
	private class queryListThread implements Runnable {
		Message message = queryHandler.obtainMessage();
		public void run() {
			// Same fetch as newListThread, but the result goes to queryHandler, which refreshes
			// the rows instead of building the adapter.
			list = getNewList();
			if (list != null && list.size() > 0) {
				message.what = 1;

			} else {
				message.what = 2;

			}
			queryHandler.sendMessage(message);

		}
	}
	
	/**
	 * Result of a filter change. It refills the existing lists in place so the adapter created by
	 * newListHandler keeps the same data source. Before the first page has built the adapter, the
	 * result is handled as a first page.
	 */
	public Handler queryHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (adapter == null) {
				newListHandler.handleMessage(msg);
				return;
			}
			progressDialog.dismiss();

			switch (msg.what) {
			case 1:
				lists.clear();
				System.out.println("lists.size1():"+lists.size());
				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					Map<String, Object> newMap = (Map<String, Object>) iterator
							.next();
					HashMap<String, Object> map = new HashMap<String, Object>(); 
					
					
					System.out.println("newMap:"+newMap.get("ROW_ID"));
					// Server keys are renamed to the lowercase keys that the adapter and
					// showPerson read; LIVEADDRESS, COOKLEVEL and APPLIANCESUSAGE become add, cook
					// and apply.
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
				System.out.println("lists.size():"+lists.size());
				
				adapter.notifyDataSetChanged();
				break;
			case 2:
				
				// An empty or failed query empties the visible list instead of keeping rows that
				// no longer match the filters.
				lists.clear();
				adapter.notifyDataSetChanged();
				break;}
		}
	};
	public Handler jzgsHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the main thread; jzgsList was set by the worker before the message was sent.
			switch (msg.what) {
			case 1:
				// The array is one longer than the company list because index 0 holds the "all"
				// entry; for example, 3 companies give 4 spinner items.
				String[] jzgslists = new String[jzgsList.size()+1];
				jzgslists[0]="所有公司";
				for (int i = 0; i < jzgsList.size(); i++) {
					jzgslists[i+1] = ((Map) jzgsList.get(i)).get("COMPANYNAME")
							.toString();
					
				}
				ArrayAdapter<String> gsadapter = new ArrayAdapter<String>(
						JzfwQueryActivity.this, android.R.layout.simple_spinner_item,
						jzgslists);
				// 设置下拉列表风格
				gsadapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// 将适配器添加到下拉列表
				jzgs.setAdapter(gsadapter);
				// 添加事件监听器
				jzgs.setOnItemSelectedListener(new OnItemSelectedListener() {

					// Setting the adapter makes the spinner fire onItemSelected for position 0
					// once. jzgsSelectedOnce swallows that first call so it does not repeat the query getList
					// already started. Later picks of position 0 clear the filter and reload.
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						//得到所选单位id 
						if (pos!=0){
						// pos-1 undoes the offset of the "all" entry; for example, pos 2 selects
						// jzgsList element 1, and its ROW_ID becomes the filter.
						companyid = ((Map<String,Object>)jzgsList.get(pos-1)).get("ROW_ID").toString();
						// Any real pick reloads page one with both current filters.
						getNew();
						}else{
							//所有公司
							if (jzgsSelectedOnce){
							companyid="";
							getNew();
							}else{
								jzgsSelectedOnce=true;
							}
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				break;
			// No listener is set here, so the single "all" entry never triggers a reload and
			// companyid stays empty.
			case 2:
				//没有获取到 companyid 数据
				String [] nullname=new String[1];
				nullname[0]="所有公司";
				ArrayAdapter<String> nullAdapter = new ArrayAdapter<String>(
						JzfwQueryActivity.this, android.R.layout.simple_spinner_item,
						nullname);
				nullAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				jzgs.setAdapter(nullAdapter);
				Toast.makeText(JzfwQueryActivity.this, "无家政公司信息!", Toast.LENGTH_SHORT)
				.show();
				break;
			}
		};
	};
	
	public Handler fwxmHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Index 0 again holds the "all" entry, so item names start at index 1.
				String[] fwxmNames = new String[fwxmList.size()+1];
				fwxmNames[0]="所有项目";
				for (int i = 0; i < fwxmList.size(); i++) {
					fwxmNames[i+1] = ((Map) fwxmList.get(i)).get("ITEMNAME")
							.toString();
					
				}
				ArrayAdapter<String> xmadapter = new ArrayAdapter<String>(
						JzfwQueryActivity.this, android.R.layout.simple_spinner_item,
						fwxmNames);
				// 设置下拉列表风格
				xmadapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// 将适配器添加到下拉列表
				fwxm.setAdapter(xmadapter);
				// 添加事件监听器
				fwxm.setOnItemSelectedListener(new OnItemSelectedListener() {

					// fwxmSelectedOnce plays the same role as jzgsSelectedOnce: it skips the automatic first position-0
					// callback so no duplicate reload starts.
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						//得到所选项目id 
						if (pos!=0){
						// Same pos-1 mapping as the company spinner, but using fwxmList.
						serviceitem = ((Map<String,Object>)fwxmList.get(pos-1)).get("ROW_ID").toString();
						getNew();
						}else{
							//所有项目
							if (fwxmSelectedOnce){
							serviceitem="";
							getNew();
							}else{
								fwxmSelectedOnce=true;
							}
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				break;
			// With no listener set, serviceitem stays empty and the item filter is never applied.
			case 2:
				//没有获取到 fwxmid 数据
				String [] nullname=new String[1];
				nullname[0]="所有项目";
				ArrayAdapter<String> nullAdapter = new ArrayAdapter<String>(
						JzfwQueryActivity.this, android.R.layout.simple_spinner_item,
						nullname);
				nullAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				fwxm.setAdapter(nullAdapter);
				Toast.makeText(JzfwQueryActivity.this, "无服务项目信息!", Toast.LENGTH_SHORT)
				.show();
				break;
			}
		};
	};


	
	public Handler newListHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismisses before the switch, so the dialog also closes on an empty or failed first
			// page, where no adapter is built.
			progressDialog.dismiss();

			switch (msg.what) {
			case 1:
				// A fresh list is fine here because the adapter built below takes this one as its
				// source.
				lists=new ArrayList<HashMap<String, Object>>();
				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					Map<String, Object> newMap = (Map<String, Object>) iterator
							.next();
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
				
				// 生成适配器的Item和动态数组对应的元素
				adapter = new SimpleAdapter(JzfwQueryActivity.this, lists,// 数据源
						R.layout.jzfw_list_row, // ListItem的XML实现
						
						new String[] { "name", "gender",	"age","row_id"},
						new int[] { R.id.name, R.id.gender, R.id.age,R.id.row_id});
				View loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
				Button more = (Button)loadMoreView.findViewById(R.id.loadMoreButton);
				// The footer is added before setAdapter, which older Android versions require for
				// ListView footers.
				jzfwList.addFooterView(loadMoreView);
				jzfwList.setAdapter(adapter);
				jzfwList.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The footer comes after the rows, so a row position indexes lists
						// directly.
						Map<String,Object> row=lists.get(position);
						// row_id is cast to String, so the server must send ids as strings.
						String personId=(String) row.get("row_id");
						String name=(String) row.get("name");
		                Intent personIntent = new Intent(JzfwQueryActivity.this,JzfwPersonActivity.class);
		                System.out.println("personId:"+personId);
		                personIntent.putExtra("id",personId);
		                personIntent.putExtra("name", name);
		                startActivity(personIntent);
						
					}

					

    			});
				more.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						// With 25 items and a page size of 10 the count is 3, so the button
						// fetches while commonCurPage is 1 or 2 and shows the last-page dialog at
						// 3.
						if(commonCurPage >= commonTotalPageCount){
		            		showIsLastPageDialog();
		            	}else{
		            		getMore();
		            	}
					}});
				break;}
		}
	};
	/**
	 * Appends the next page to the existing rows. A message of 2 (empty or failed page) leaves the
	 * list untouched and puts the page counter back.
	 */
	public Handler moreListHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();

			switch (msg.what) {
			case 1:
				
				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					Map<String, Object> newMap = (Map<String, Object>) iterator
							.next();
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
					// Skips any row whose row_id is already shown, so a page that overlaps earlier
					// rows adds nothing twice; the check scans all of lists for each new row.
					boolean isHas = false;
					for(HashMap<String,Object> shownRow : lists){
						String shownId = (String) shownRow.get("row_id");
						if(shownId.equals((String) map.get("row_id"))){
							isHas = true;
						}
					}
					if(!isHas){
					lists.add(map);
				
					}
				}
				
				// The adapter shares lists, so this redraw shows the appended rows.
				adapter.notifyDataSetChanged();
				break;
			case 2:
				// the failed page is asked again on the next tap
				commonCurPage--;
				break;}
		}
	};

	
	


	
	/**
	 * Shows the dialog and reloads page one on a worker thread; every effective spinner change
	 * calls it.
	 */
	public void getNew(){
		progressDialog = ProgressDialog.show(this, "", "正在加载数据...", true);
		new Thread(new queryListThread()).start();

	}
	
	/**
	 * Fetches the next page. The footer button only calls it while commonCurPage is below
	 * commonTotalPageCount.
	 */
	public void getMore(){
		progressDialog = ProgressDialog.show(this, "", "正在加载数据...", true);
		new Thread(new moreListThread()).start();
	}
	
	/**
	 * Posts an empty form to SERVERURL plus JZGSLIST and returns the parsed data list, or null if
	 * anything throws, including a missing or unparseable body.
	 */
	private List queryJzgs(){
		Resources res = getResources();
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		String url="";
		List resultList=null;
		HttpClient client=new DefaultHttpClient();
		
		try {
			
			
			
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			url=res.getString(R.string.SERVERURL)+res.getString(R.string.JZGSLIST);
			HttpPost httpPost=new HttpPost(url);
			
			httpPost.setEntity(entity);
			HttpResponse response=client.execute(httpPost);
			InputStream inputStream=response.getEntity().getContent();
			BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
			String result="";
			String line="";
			// Lines are joined without separators; JSON can hold raw line breaks only as
			// whitespace, so the parse is unaffected.
			while((line=reader.readLine())!=null){
				result+=line;
			}
			System.out.println(result);
			
			// TypeToken keeps the generic type, so each data item is parsed as a map from field
			// name to value.
			Type listType = new TypeToken<LinkedList<Map<String, Object>>>() {}.getType();
			ResData reData = JsonUtils.paraJson(result, listType);
			resultList = reData.getDataList();
		} catch (Exception e) {
			
		} finally {
			// Runs on success and on failure, releasing the client's connections.
			client.getConnectionManager().shutdown();
		}
		return resultList;
	}
	
	/**
	 * Same request shape as queryJzgs, sent to FWXMLIST instead.
	 */
	private List queryFwxm(){
		Resources res = getResources();
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		String url="";
		List resultList=null;
		HttpClient client=new DefaultHttpClient();
		
		try {
			
			
			
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			url=res.getString(R.string.SERVERURL)+res.getString(R.string.FWXMLIST);
			HttpPost httpPost=new HttpPost(url);
			
			httpPost.setEntity(entity);
			HttpResponse response=client.execute(httpPost);
			InputStream inputStream=response.getEntity().getContent();
			BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
			String result="";
			String line="";
			while((line=reader.readLine())!=null){
				result+=line;
			}
			System.out.println(result);
			
			Type listType = new TypeToken<LinkedList<Map<String, Object>>>() {}.getType();
			ResData reData = JsonUtils.paraJson(result, listType);
			resultList = reData.getDataList();
		} catch (Exception e) {
			
		} finally {
			client.getConnectionManager().shutdown();
		}
		return resultList;
	}
	
	

	 /**
	  * Fetches page one with the current filters and recomputes the page count from the server's
	  * total item count.
	  */
	 public List getNewList() {
		 	Resources res = getResources();
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			String url="";
			List resultList=null;
			HttpClient client=new DefaultHttpClient();
			// a new query starts again at the first page
			commonCurPage=1;
			// Asks for items 0 up to commonPageSize, that is, 0 to 10.
			NameValuePair beginNumber=new BasicNameValuePair("beginNumber", "0");
			NameValuePair endNumber=new BasicNameValuePair("endNumber", ""+commonPageSize);
			System.out.println("companyid:"+companyid);
			System.out.println("serviceitem:"+serviceitem);
			NameValuePair companyidParam=new BasicNameValuePair("companyid", companyid);
			NameValuePair serviceitemParam=new BasicNameValuePair("serviceitem", serviceitem);
			
			
			
			params.add(beginNumber);
			params.add(endNumber);
			params.add(companyidParam);
			params.add(serviceitemParam);
			try {
				
				
				
				HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				url=res.getString(R.string.SERVERURL)+res.getString(R.string.JZRYLIST);
				HttpPost httpPost=new HttpPost(url);
				
				httpPost.setEntity(entity);
				HttpResponse response=client.execute(httpPost);
				InputStream inputStream=response.getEntity().getContent();
				BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
				String result="";
				String line="";
				while((line=reader.readLine())!=null){
					result+=line;
				}
				System.out.println(result);
				
				Type listType = new TypeToken<LinkedList<Map<String, Object>>>() {}.getType();
	
				
				ResData reData = JsonUtils.paraJson(result, listType);
				// A non-numeric total throws into the catch, so the result is null and
				// commonTotalPageCount keeps its old value.
				int totalSize = Integer.parseInt(reData.getTotalItem());
				System.out.println("totalSize:" + totalSize);
	            // Ceiling division: 25 items give 2 full pages plus a remainder of 5, so 3 pages;
	            // 20 items give exactly 2; 0 items give 0.
	            commonTotalPageCount = totalSize/commonPageSize;
	            int yushu = totalSize%commonPageSize;
	            if(yushu > 0){
	            	commonTotalPageCount = (totalSize/commonPageSize)+1;
	            }
				resultList = reData.getDataList();
			} catch (Exception e) {
				
			} finally {
				client.getConnectionManager().shutdown();
			}
			
			
			
			return resultList;
			}
	 
	 /**
	  * Fetches the page after commonCurPage with the same filters; it leaves commonTotalPageCount
	  * unchanged.
	  */
	 public List getMoreList() {
		 	Resources res = getResources();
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			String url="";
			List resultList=null;
			HttpClient client=new DefaultHttpClient();
			// Advances the page but never past the total; for example, from page 1 of 3 it moves
			// to 2 and asks for items 10 to 20.
			commonCurPage=(commonCurPage+1)>commonTotalPageCount?commonTotalPageCount:(commonCurPage+1);
			
			NameValuePair beginNumber=new BasicNameValuePair("beginNumber", ""+(commonCurPage-1)*commonPageSize);
			// The page counter is advanced before the request; moreListHandler puts it back if the
			// request fails.
			NameValuePair endNumber=new BasicNameValuePair("endNumber", ""+(commonCurPage*commonPageSize));
			NameValuePair companyidParam=new BasicNameValuePair("companyid", companyid);
			NameValuePair serviceitemParam=new BasicNameValuePair("serviceitem", serviceitem);
			
			
			
			params.add(beginNumber);
			params.add(endNumber);
			params.add(companyidParam);
			params.add(serviceitemParam);
			try {
				
				
				
				HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				url=res.getString(R.string.SERVERURL)+res.getString(R.string.JZRYLIST);
				HttpPost httpPost=new HttpPost(url);
				
				httpPost.setEntity(entity);
				HttpResponse response=client.execute(httpPost);
				InputStream inputStream=response.getEntity().getContent();
				BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
				String result="";
				String line="";
				while((line=reader.readLine())!=null){
					result+=line;
				}
				System.out.println(result);
				
				Type listType = new TypeToken<LinkedList<Map<String, Object>>>() {}.getType();
				
				
				ResData reData = JsonUtils.paraJson(result, listType);
				
				resultList = reData.getDataList();
			} catch (Exception e) {
				
			} finally {
				client.getConnectionManager().shutdown();
			}
			
			
			
			return resultList;
			}
	
	
	
	
	
	/**
	 * Fills a dialog from one mapped row using the lowercase keys; each null value shows as an
	 * empty string.
	 */
	@SuppressWarnings("unchecked")
	private void showPerson(Map<String,Object> map){
	
		AlertDialog.Builder dialog = new AlertDialog.Builder(JzfwQueryActivity.this);
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout=(LinearLayout)inflater.inflate(R.layout.jzfw_person,null);				
		TextView xm=(TextView)layout.findViewById(R.id.xm);
		if (map.get("name")!=null){
			xm.setText(map.get("name").toString());
		}else{
			xm.setText("");
		}
		TextView xb=(TextView)layout.findViewById(R.id.xb);
		if (map.get("gender")!=null){
			xb.setText(map.get("gender").toString());
		}else{
			xb.setText("");
		}
		TextView age=(TextView)layout.findViewById(R.id.age);
		if (map.get("age")!=null){
			age.setText(map.get("age").toString());
		}else{
			age.setText("");
		}
		
		TextView edu=(TextView)layout.findViewById(R.id.edu);
		if (map.get("education")!=null){
			edu.setText(map.get("education").toString());
		}else{
			edu.setText("");
		}
		TextView hea=(TextView)layout.findViewById(R.id.hea);
		if (map.get("health")!=null){
			hea.setText(map.get("health").toString());
		}else{
			hea.setText("");
		}
		
		TextView tel=(TextView)layout.findViewById(R.id.tel);
		if (map.get("tel")!=null){
			tel.setText(map.get("tel").toString());
		}else{
			tel.setText("");
		}
		TextView ma=(TextView)layout.findViewById(R.id.ma);
		if (map.get("marriage")!=null){
			ma.setText(map.get("marriage").toString());
		}else{
			ma.setText("");
		}
		
		TextView add=(TextView)layout.findViewById(R.id.add);
		if (map.get("add")!=null){
			add.setText(map.get("add").toString());
		}else{
			add.setText("");
		}
		TextView mobile=(TextView)layout.findViewById(R.id.mobile);
		if (map.get("mobile")!=null){
			mobile.setText(map.get("mobile").toString());
		}else{
			mobile.setText("");
		}
		
		TextView status=(TextView)layout.findViewById(R.id.status);
		if (map.get("status")!=null){
			status.setText(map.get("status").toString());
		}else{
			status.setText("");
		}
		TextView wt=(TextView)layout.findViewById(R.id.wt);
		if (map.get("worktime")!=null){
			wt.setText(map.get("worktime").toString());
		}else{
			wt.setText("");
		}
		TextView ws=(TextView)layout.findViewById(R.id.ws);
		if (map.get("worksection")!=null){
			ws.setText(map.get("worksection").toString());
		}else{
			ws.setText("");
		}
		TextView lua=(TextView)layout.findViewById(R.id.lua);
		if (map.get("language")!=null){
			lua.setText(map.get("language").toString());
		}else{
			lua.setText("");
		}
		TextView cook=(TextView)layout.findViewById(R.id.cook);
		if (map.get("cook")!=null){
			cook.setText(map.get("cook").toString());
		}else{
			cook.setText("");
		}
		TextView basic=(TextView)layout.findViewById(R.id.basic);
		if (map.get("basicskill")!=null){
			basic.setText(map.get("basicskill").toString());
		}else{
			basic.setText("");
		}
		TextView app=(TextView)layout.findViewById(R.id.app);
		if (map.get("apply")!=null){
			app.setText(map.get("apply").toString());
		}else{
			app.setText("");
		}
		
		
	
							
	
		dialog.setView(layout);
		dialog.setTitle("人员信息");
		
		// The empty listener is enough, because AlertDialog closes itself when one of its buttons
		// is pressed.
		dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}});
		dialog.show();
	}
	
	/**
	 * Tells the user that no pages remain; its button only closes it.
	 */
	private void showIsLastPageDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setMessage("您好，已无更多的数据");  
        builder.setTitle("提示");  
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            }  
        });  
        builder.create().show();  
	}


}
