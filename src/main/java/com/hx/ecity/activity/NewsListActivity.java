/*
 * Lists news headlines page by page from a server and opens a tapped item in NewsContentActivity.
 * onCreate starts a worker that POSTs for the first ten items and works out the page count.
 * handler then turns the results into list rows and attaches a load-more footer and the adapter.
 * Each load-more tap, while pages remain, runs a second worker that asks for the next range.
 * moreHandler then appends only items whose URL is not listed yet. The rows in lists, the current
 * page and the page count are shared between the workers and the handlers. Each load shows a
 * progress dialog that its handler dismisses.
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

public class NewsListActivity extends Activity {
	private ProgressDialog progressDialog;

	SimpleAdapter listItemAdapter;
	List returnNewsList;
	List returnMoreNewsList;
	ListView homepageLV;
	Button backbutton;
	private TextView topTitle, weatherText, weatherTemp;
	private SharedPreferences sp;
	private HXCookie hxCookie;
	/**
	 * The page already shown, starting at 1 for the first request. getMoreNewList advances it
	 * before asking, and moreHandler steps it back when that request fails.
	 */
	private int commonCurPage = 1;
	private int commonPageSize = 10;
	/**
	 * Stays 0 until the first response sets it. The load-more button compares the current page
	 * with it.
	 */
	private int commonTotalPageCount = 0;
	/**
	 * Row maps backing the adapter, keyed by itemtitle, itemtime and newsurl. Both handlers add to
	 * it, and the adapter reads it directly.
	 */
	ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();

	/**
	 * oncreate
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.news);

		/**
		 * 读取缓存帐号
		 */
		sp = getSharedPreferences("hxCookie", MODE_PRIVATE);
		hxCookie = new HXCookie(sp);

		this.topTitle = (TextView) this.findViewById(R.id.top_title);

		topTitle.setText("新闻列表");

		setBackButton();

		this.homepageLV = (ListView) this.findViewById(R.id.newsListListView);
		// Starts empty, so getNewList still returns a non-null, empty list when its request fails.
		// GetFromServerThread reports that as code 2.
		returnNewsList = new ArrayList();
		getPro();
	}

	/**
	 * back 按钮响应
	 */
	public void setBackButton() {
		backbutton = (Button) this.findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * 在没有更多对数据时提示
	 */
	private void showIsLastPageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您好，已无更多的数据");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Code 1 builds the list the first time. Code 2 only shows a toast, leaving the list without a
	 * footer or adapter.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 1:
				if (returnNewsList != null && returnNewsList.size() > 0) {
					Iterator it = returnNewsList.iterator();
					while (it.hasNext()) {
						Map<String, Object> newMap = (Map) it.next();
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("itemtitle", returnSubString((String) newMap
								.get("title")));
						map.put("itemtime", newMap.get("publishDate"));
						map.put("newsurl", newMap.get("url"));
						lists.add(map);
					}
				}

				listItemAdapter = new SimpleAdapter(NewsListActivity.this,
						lists,
						R.layout.newsitem,
						new String[] { "itemtitle", "itemtime", "newsurl" },
						new int[] { R.id.itemtitle, R.id.itemtime,
								R.id.newsurl });

				// The footer is added before setAdapter, which is the order older Android versions
				// require for footer views.
				View loadMoreView = getLayoutInflater().inflate(
						R.layout.loadmore, null);
				Button loadMoreButton = (Button) loadMoreView
						.findViewById(R.id.loadMoreButton);
				loadMoreButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Example: 25 items give 3 pages. After the first load the page is 1, so
						// the next two taps load pages 2 and 3, and any tap after that only shows
						// the no-more dialog.
						if (commonCurPage >= commonTotalPageCount) {
							showIsLastPageDialog();
						} else {
							getMore();
						}
					}
				});
				homepageLV.addFooterView(loadMoreView);

				homepageLV.setAdapter(listItemAdapter);
				homepageLV
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								ListView listView = (ListView) parent;
								// getItemAtPosition returns the row map stored in lists, so the
								// url saved under newsurl is the one passed on.
								HashMap<String, Object> map = (HashMap) listView
										.getItemAtPosition(position);
								String newsurl = (String) map.get("newsurl");
								System.out.println("newsurl:" + newsurl);
								Intent intent = new Intent(NewsListActivity.this.getApplication(), NewsContentActivity.class);
								intent.putExtra("newsurl", newsurl);
								startActivity(intent);
							}
						});
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "从服务器获取数据失败，请联系管理员!",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Appends a later page to the rows built by the first load, then refreshes the adapter. It
	 * relies on handler having already set listItemAdapter.
	 */
	public Handler moreHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 1:
				if (returnMoreNewsList != null && returnMoreNewsList.size() > 0) {
					Iterator it = returnMoreNewsList.iterator();

					while (it.hasNext()) {
						Map<String, Object> newMap = (Map) it.next();
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("itemtitle", returnSubString((String) newMap
								.get("title")));
						map.put("itemtime", newMap.get("publishDate"));
						map.put("newsurl", newMap.get("url"));

						// 定义一个标志，表示有无相同的记录
						boolean isHas = false;

						// 遍历之前的列表，查找是否有相同的记录
						Iterator<HashMap<String, Object>> beforeIt = lists
								.iterator();
						// Compares the new item's url with every row already shown and skips the
						// item if it is present. Overlapping ranges from the server therefore add
						// no duplicates.
						while (beforeIt.hasNext()) {
							HashMap<String, Object> beforeMap = beforeIt.next();
							if (((String) beforeMap.get("newsurl")).equals(
									map.get("newsurl"))) {
								isHas = true;
							}
						}
						if (!isHas) {
							lists.add(map);
						}
					}
				}
				// The adapter wraps the same lists object, so notifying it is enough to show the
				// added rows.
				listItemAdapter.notifyDataSetChanged();
				break;
			case 2:
				// The page was not shown, so the next tap asks for it again.
				commonCurPage--;
				Toast.makeText(getApplicationContext(), "从服务器获取数据失败，请联系管理员!",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Titles longer than 18 characters keep their first 18 characters plus "...". A 25-character
	 * title becomes 21 characters; shorter titles pass unchanged.
	 */
	private String returnSubString(String inputStr) {
		String returnStr = inputStr;
		if (inputStr.length() > 18) {
			returnStr = inputStr.substring(0, 18) + "...";
		}
		return returnStr;
	}

	/**
	 * Runs on the worker thread. Requests items 0 to 10, which is page 1, and sets both the
	 * returned list and commonTotalPageCount. On any exception it prints the trace and returns
	 * whatever returnNewsList already holds.
	 */
	public List getNewList() {
		List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		 
		BasicNameValuePair paramsPartsID = new BasicNameValuePair(
				"partsID", "8a8185e83874f2be013875359b810202");
		BasicNameValuePair paramsBeginNum = new BasicNameValuePair(
				"beginNum", "0");
		BasicNameValuePair paramsEndNum = new BasicNameValuePair(
				"endNum", "10");
		
		valuePairList.add(paramsPartsID);
		valuePairList.add(paramsBeginNum);
		valuePairList.add(paramsEndNum);
		

		Resources res = NewsListActivity.this.getResources();
		// The server address and the path come from string resources and are joined with no
		// separator.
		String queryStr = res.getString(R.string.SERVERURL)+ res.getString(R.string.QUERYNEWSLIST);
		HttpClient httpclient = new DefaultHttpClient();
		try {

                HttpEntity  httpentity = new UrlEncodedFormEntity(valuePairList);
				HttpPost httppost = new HttpPost(queryStr
						);
				httppost.setEntity(httpentity);
				HttpResponse response = httpclient.execute(httppost);
				InputStream source = response.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						source));
				String result = "";
				String line = "";

				// readLine drops line breaks, so the lines are joined into one string for the JSON
				// parser.
				while ((line = br.readLine()) != null) {
					result += line;
				}

				System.out.println("***  result:" + result);

				ResData reData = JsonUtils.paraJson(result,
						new TypeToken<List<Map<String, Object>>>() {
						}.getType());
				returnNewsList = reData.getDataList();

				int commonTotalSize = Integer.parseInt(reData.getTotalItem());
				System.out.println("totalSize:" + commonTotalSize);

				// Rounds up. 25 items give 25 / 10 = 2 with remainder 5, so 3 pages; 20 items give
				// exactly 2.
				commonTotalPageCount = commonTotalSize / commonPageSize;
				if ((commonTotalSize % commonPageSize) > 0) {
					commonTotalPageCount = (commonTotalSize / commonPageSize) + 1;
				}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call creates its own client, so it is shut down here on success or failure.
			httpclient.getConnectionManager().shutdown();
		}
		return returnNewsList;
	}

	/**
	 * handler dismisses this dialog whatever the outcome, because GetFromServerThread always sends
	 * a message.
	 */
	public void getPro() {
		progressDialog = ProgressDialog
				.show(this, "", "正在为您加载新闻...", true);
		new Thread(new GetFromServerThread()).start();
	}

	public void getMore() {
		progressDialog = ProgressDialog
				.show(this, "", "正在为您加载更多新闻...", true);
		new Thread(new GetMoreFromServerThread()).start();
	}

	/**
	 * 从网络连接获取数据
	 * 
	 * @return
	 */
	public List getMoreNewList() {

		List returnMore = new ArrayList();

		// Moves to the next page but never past the count; the load-more button only calls here
		// when the current page is below the count. For example, page 2 asks for beginNum 10 and
		// endNum 20.
		commonCurPage = (commonCurPage + 1) > commonTotalPageCount ? commonTotalPageCount
				: commonCurPage + 1;
		
		List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		 
		BasicNameValuePair paramsPartsID = new BasicNameValuePair(
				"partsID", "8a8185e83874f2be013875359b810202");
		BasicNameValuePair paramsBeginNum = new BasicNameValuePair(
				"beginNum", ""+(commonCurPage - 1) * commonPageSize);
		BasicNameValuePair paramsEndNum = new BasicNameValuePair(
				"endNum", ""+commonCurPage * commonPageSize);
		
		valuePairList.add(paramsPartsID);
		valuePairList.add(paramsBeginNum);
		valuePairList.add(paramsEndNum);
		

		Resources res = NewsListActivity.this.getResources();
		String queryStr = res.getString(R.string.SERVERURL)+ res.getString(R.string.QUERYNEWSLIST);


			HttpClient httpclient = new DefaultHttpClient();
			try {

                HttpEntity  httpentity = new UrlEncodedFormEntity(valuePairList);
				HttpPost httppost = new HttpPost(queryStr
						);
				httppost.setEntity(httpentity);
				HttpResponse response = httpclient.execute(httppost);
				InputStream source = response.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						source));
				String result = "";
				String line = "";

				while ((line = br.readLine()) != null) {
					result += line;
				}

				System.out.println("***  result:" + result);

				ResData reData = JsonUtils.paraJson(result,
						new TypeToken<LinkedList<Map<String, Object>>>() {
						}.getType());
				// If the request fails, returnMore stays the empty list made above, and
				// GetMoreFromServerThread turns that into code 2.
				returnMore = reData.getDataList();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}

		return returnMore;
	}

	/**
	 * 连接服务器返回结果
	 * 
	 */
	private class GetFromServerThread implements Runnable {
		/**
		 * Obtained when the runnable is built on the main thread in getPro, and sent once.
		 */
		Message message = handler.obtainMessage();

		public void run() {
			returnNewsList = getNewList();

			// A null or empty list counts as a failure and gives code 2.
			if (returnNewsList != null && returnNewsList.size() > 0) {
				message.what = 1;
			} else {
				message.what = 2;
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * 连接服务器返回结果
	 * 
	 */
	private class GetMoreFromServerThread implements Runnable {
		Message message = moreHandler.obtainMessage();

		public void run() {
			returnMoreNewsList = getMoreNewList();

			// An empty reply, including one from a failed request, posts code 2 to moreHandler.
			if (returnMoreNewsList != null && returnMoreNewsList.size() > 0) {
				message.what = 1;
			} else {
				message.what = 2;
			}
			moreHandler.sendMessage(message);
		}
	}

}
