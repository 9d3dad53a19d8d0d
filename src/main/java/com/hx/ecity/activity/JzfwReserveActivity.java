/*
 * A reservation screen for one housekeeping worker, whose id and name arrive in the launching
 * Intent. The user picks start and end days with date picker dialogs and types a summary. On
 * confirm, the dates and summary are checked and then posted on a background thread, together with
 * a customer id from stored preferences. The parsed reply comes back on the UI thread: a state of
 * "1" shows a success dialog and opens JzfwHomePageActivity, and any other outcome shows an error
 * dialog. The text of the two date buttons is both what the user sees and the exact value that is
 * validated and sent.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hx.ecity.util.HXCookie;
import com.hx.ecity.util.JsonUtils;
import com.hx.ecity.util.ResData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

public class JzfwReserveActivity extends Activity {
	private TextView topTitle;
	private Button backbutton,reserveBtn;
	 private HXCookie hxCookie;
	 private SharedPreferences sp;
	 private ProgressDialog progressDialog;
	 private TextView choosepersonname;
	 private Button timeBtnBegin;
	 private Button timeBtnEnd; 
	 String housekeeperid ="";
	 TextView reservecontent;
	 /**
	  * The calendar is read once, when the activity object is built, so cyear, cmonth and cday
	  * stay fixed at that day. Both pickers open on it and both buttons start with it. cmonth is
	  * zero-based like Calendar.MONTH, which is why every formatter adds 1.
	  */
	 final Calendar mycalendar = Calendar.getInstance();
	 final int cyear = mycalendar.get(Calendar.YEAR);
	 final int cmonth = mycalendar.get(Calendar.MONTH);
	 final int cday = mycalendar.get(Calendar.DAY_OF_MONTH);
	 String customerid ="";
	 String housekeepername="";
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzfwreserve);
		// The reserve click later reads "jzfwuserid" through hxCookie, which wraps this private
		// preferences file.
		sp = getSharedPreferences("hxCookie", android.content.Context.MODE_PRIVATE);
		hxCookie = new HXCookie(sp);
		topTitle = (TextView) findViewById(R.id.top_title);

		setBackButton();
		topTitle.setText("家政服务人员预约");
		reserveBtn = (Button)findViewById(R.id.reserveBtn);
		choosepersonname = (TextView)findViewById(R.id.choosepersonname);
		timeBtnBegin = (Button)findViewById(R.id.timeBtnBegin);
		timeBtnEnd = (Button)findViewById(R.id.timeBtnEnd);
		reservecontent = (TextView)findViewById(R.id.reservecontent);
		//获取家政服务人员信息
		Intent intentTemp = getIntent();
		// If the Intent lacks either extra, getStringExtra yields null and replaces the
		// empty-string defaults.
		housekeeperid = intentTemp.getStringExtra("id");
		housekeepername= intentTemp.getStringExtra("name");
		choosepersonname.setText(housekeepername);
		
		//开始日期
		DatePickerDialog.OnDateSetListener beginDateListener  =  new  DatePickerDialog.OnDateSetListener()   {
	             public   void  onDateSet(android.widget.DatePicker view, int  year, int  monthOfYear,
	                     int  dayOfMonth)   {
	                 // The callback's month is zero-based, so index 2 is written as 3. Months and
	                 // days are not zero-padded, and validate's yyyy-MM-dd parser still accepts
	                 // them because numeric fields parse with fewer digits.
	                 timeBtnBegin.setText(year  +  "-"  +  (monthOfYear  +  1 )  +  "-"   + dayOfMonth);
	             }
	         };
	     //结束日期
		DatePickerDialog.OnDateSetListener endDateListener  =  new  DatePickerDialog.OnDateSetListener()   {
	             public   void  onDateSet(android.widget.DatePicker view, int  year, int  monthOfYear,
	                     int  dayOfMonth)   {
	                 timeBtnEnd.setText(year  +  "-"  +  (monthOfYear  +  1 )  +  "-"  +  dayOfMonth);
	             }
	         };
			timeBtnBegin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on each click and preset to the activity's creation day,
				// not to the date the button currently shows.
				DatePickerDialog datePickeDialog = new  DatePickerDialog(JzfwReserveActivity. this ,beginDateListener,cyear,cmonth,cday);
		           datePickeDialog.show();
			}
			});	
		timeBtnBegin.setText(cyear  +  "-"  +  (cmonth  +  1 )  +  "-"   + cday);
		timeBtnEnd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog datePickeDialog = new  DatePickerDialog(JzfwReserveActivity. this ,endDateListener,cyear,cmonth,cday);
		           datePickeDialog.show();
				
			}
		});
		timeBtnEnd.setText(cyear  +  "-"  +  (cmonth  +  1 )  +  "-"   + cday);
		//确认预约
		reserveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The customer id is read at click time, so a value stored after onCreate is still
				// picked up.
				customerid = hxCookie.getString("jzfwuserid");
				final String starttime = timeBtnBegin.getText().toString();
				final String endtime = timeBtnEnd.getText().toString();
				final String summary = reservecontent.getText().toString().trim();
				// On failure, validate has already shown its own message, so no else branch is
				// needed here.
				boolean isValid = validate(starttime,endtime);
				if(isValid){
					//调用服务器预约方法
					new Thread() {
						public void run() {
							final ResData resData = reserveFromServer(customerid,  housekeeperid,  starttime,
									 endtime,  summary); 
							runOnUiThread(new Runnable() {
								public void run() {
									// The null check must come first: reserveFromServer returns null whenever the
									// request, reading or parsing throws, and a response state of "1" is the only
									// value treated as success.
									if (resData!=null && resData.getRepsonseState().equals("1")) {
										showDialog("预约成功");
										Intent intent = new Intent(JzfwReserveActivity.this, JzfwHomePageActivity.class);
										startActivity(intent);
									}else {
										// A null result means the request or parsing threw, and
										// gets the network message. A non-null result with any
										// state other than "1" gets the failure message.
										showDialog(resData == null ? "网络连接异常！" : "预约失败，请联系管理员");
									}
								}
							});
						}
					}.start();
				}
			}
		});
		
	}
	/**
	 * Both strings are parsed to millisecond timestamps at local midnight. Only begin greater than
	 * end is rejected, so a one-day booking with equal dates passes, while a start one day after
	 * the end fails. A summary that is blank after trim also fails. A ParseException returns false
	 * without showing any dialog.
	 */
	public boolean validate(String starttime,String endtime){
		boolean valid = false;
		//获取时间戳
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			long begindate = df.parse(starttime).getTime();
			long endDate = df.parse(endtime).getTime();
			if(begindate > endDate){
				//结束时间不能小于开始时间
				showDialog("开始时间不能大于结束时间！");
			}else if(reservecontent.getText().toString().trim().equals("")){
				//预约内容不能为空
				showDialog("预约内容不能为空！");
			}else{
				valid = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return valid;
		
	}
	
	/**
	 * setBackButton:返回按钮，点击关闭当前页面. <br/>
	 */
	public void setBackButton() {

		// The back button just closes this screen and returns to whatever launched it.
		backbutton = (Button) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	/**
	 * reserveFromServer:向服务器提交预约，失败时返回null. <br/>
	 */
	public ResData reserveFromServer(String customerid, String housekeeperid, String starttime,
			String endtime, String summary) {
		ResData resData = null;
		
		// These five field names form the request body, encoded as a UTF-8 form entity.
		List<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		
		valuePairList.add(new BasicNameValuePair("customerid", customerid));
		valuePairList.add(new BasicNameValuePair("housekeeperid", housekeeperid));
		valuePairList.add(new BasicNameValuePair("starttime", starttime));
		valuePairList.add(new BasicNameValuePair("endtime", endtime));
		valuePairList.add(new BasicNameValuePair("summary", summary));
		HttpClient defaultHttpClient = new DefaultHttpClient();
		try {
			HttpEntity httpEntity = new UrlEncodedFormEntity(valuePairList, HTTP.UTF_8);

			Resources resources = getResources();
			// The endpoint is the concatenation of two string resources: the server base followed
			// by the booking path.
			String url = resources.getString(R.string.SERVERURL)
					+ resources.getString(R.string.JZRYBOOK);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(httpEntity);
			HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();
			InputStream inputStream = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

			String line = null;
			String resultString = "";
			// Lines are joined without separators, which leaves a JSON body intact.
			while ((line = reader.readLine()) != null) {
				resultString += line;
			}
			System.out.println(resultString);
			// The TypeToken tells JsonUtils to read the body as a list of string-keyed maps.
			Type type = new TypeToken<LinkedList<Map<String, Object>>>() {
			}.getType();
			resData = JsonUtils.paraJson(resultString, type);

		} catch (Exception e) {
		} finally {
			// A new client is made for each call, and shutting down its connection manager in
			// finally releases it on both the success and the exception paths.
			defaultHttpClient.getConnectionManager().shutdown();
		}
		return resData;
	}
	/**
	 * Builds a non-cancelable alert whose single confirm button only dismisses it. The user must
	 * tap it, and no follow-up action is attached.
	 */
	private void showDialog(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)

		.setCancelable(false)

		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

			}

		});
		AlertDialog alert = builder.create();
		alert.show();

	}

}
