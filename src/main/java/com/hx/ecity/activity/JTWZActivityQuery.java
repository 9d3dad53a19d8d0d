/*
 * Activity screen for querying traffic violations: the user enters a plate number, an engine
 * number, a vehicle type, a date range and a captcha, and the query runs through jtwzAPI. onCreate
 * binds the views, fills the vehicle-type spinner, and starts a worker thread that calls api.Get()
 * and then loads the captcha image. It also wires the two date buttons and the submit button. On
 * submit, validate() checks the three text fields, the plate is split into its first two
 * characters and the rest, and getJTWZBasic runs on a second worker thread. Three known reply
 * strings are shown in a dialog; any other reply is passed as "inserUrl" to CLWZmxActivity.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hx.ecity.util.CarType;
import com.hx.ecity.util.HXCookie;
import com.hx.ecity.util.jtwzAPI;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 
 * @declaration 交通违章登录界面
 *
 */

public class JTWZActivityQuery extends Activity{
	
	private static final int CONNECT_COMPLETE = 0;  
	private static final int CONNECT_FAIL = 1;  
	private static final int APP_EXCEPTION = 2;
	private static final int VALIDATE_FAIL = 3;
	private SharedPreferences sp;
	private HXCookie hxCookie;
	private ArrayAdapter<String> adapter;
	private Handler loginHandler;  
	private ProgressDialog progressDialog;
	/**
	 * One instance, created in onCreate, is used by both the captcha thread and the query thread.
	 */
	private jtwzAPI api;
    
	
	private EditText plateNoEdit;    // 车主信息
	private EditText engineNoEdit;
	private EditText rand;
	private Button   timeBtnBegin;
	private Button   timeBtnEnd;
	private Button   comitBtn;  // startBtn
	private Spinner  cartypespinner; 
	
	
	private ImageView randomImg;
	private Button backbutton;
	private TextView topTitle;
	
	
	/**
	 * Raw list of CarType; a spinner position indexes it directly because the spinner adapter is
	 * built over this same list in the same order.
	 */
	ArrayList carTypeList = null;
	

    // 日历方面的变量
	final  Calendar mycalendar    = Calendar.getInstance();
	final  int  cyear  = mycalendar.get(Calendar.YEAR);    
    /**
     * Calendar.MONTH is zero-based, so cmonth 2 means March and is displayed as 3.
     */
    final  int  cmonth = mycalendar.get(Calendar.MONTH);
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why it comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //不显示标题 
		this.setContentView(R.layout.jtwz_query);
		
		// 获取Cookie
		sp = getSharedPreferences("hxCookie", Context.MODE_PRIVATE);
		hxCookie = new HXCookie(sp);
		
		// 对标题进行赋值
		topTitle    = (TextView) findViewById(R.id.top_title);
		
		plateNoEdit = (EditText) findViewById(R.id.edit_1);
		timeBtnBegin = (Button) findViewById(R.id.timeBtnBegin);
		timeBtnEnd = (Button) findViewById(R.id.timeBtnEnd);
		engineNoEdit = (EditText) findViewById(R.id.edit_2);
		rand        = (EditText) findViewById(R.id.edit_3);
		comitBtn    = (Button) findViewById(R.id.startBtn);
		randomImg   = (ImageView) findViewById(R.id.randomImg);
		cartypespinner = (Spinner) findViewById(R.id.cartypespinner);
		
		// Must follow the findViewById of cartypespinner, because setSpinner sets the adapter and
		// selection on it.
		setSpinner();
		
		topTitle.setText("交通违章");
		
		// 对Api类进行初始化
		api = new jtwzAPI();
		
		// Get() runs before the image is requested, and the two calls stay in this order, off the
		// UI thread; the image is set on the UI thread.
		new Thread(){
			public void run(){
				api.Get();
				
				InputStream is = api.getRandomImg();
				// If no stream comes back, the ImageView keeps whatever the layout gave it.
				if( is != null ){
					// Decoding happens on the worker thread; only setImageBitmap is posted to the
					// UI thread, since views may only be touched there.
					final Bitmap  bitmap = BitmapFactory.decodeStream(is);
					runOnUiThread(new Runnable(){
						public void run(){
							randomImg.setImageBitmap(bitmap);
						}
					});
				}
			}
		}.start();
		
		// 为返回按钮加入监听事件
        setBackButton();
        
        // 日期字段
        OnDateSetListener beginDateListener= new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker dp, int year, int month, int day) {
            	// DatePicker months are zero-based, hence month+1; for year Y, month 0 and day 5
            	// the text becomes "Y-1-5", with no zero padding.
            	timeBtnBegin.setText(year+"-"+(month+1)+"-"+day);
            }    
        }; 
        
        OnDateSetListener endDateListener= new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker dp, int year, int month, int day) {
            	timeBtnEnd.setText(year+"-"+(month+1)+"-"+day);
            }    
        }; 
        
        timeBtnBegin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		         // 1、使用Calendar必须通过getInstance()方法来获取Calendar对象
				 DatePickerDialog  datePickeDialog = new DatePickerDialog(JTWZActivityQuery.this,beginDateListener,cyear-2,cmonth,1);
	             datePickeDialog.show();
			}
		});
        // 初始化日期
        timeBtnBegin.setText(cyear-2+"-"+(cmonth+1)+"-"+1);
        
        timeBtnEnd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // The end dialog opens at day 1 of the current month and year, regardless of the
				 // button text.
				 DatePickerDialog  datePickeDialog = new DatePickerDialog(JTWZActivityQuery.this,endDateListener,cyear,cmonth,1);
	             datePickeDialog.show();
			}
		});
        
        // 初始化日期
        timeBtnEnd.setText(cyear+"-"+(cmonth+1)+"-"+1);
		
		// **********************************************************
        // 为"登录"按钮添加事件
		comitBtn.setOnClickListener(new OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				// 如果验证正常，可执行http请求
				if( validate() ){
					 // The spinner position maps straight into carTypeList; with the default
					 // selection of 1 this is the "02" entry.
					 CarType  carType = (CarType) carTypeList.get(cartypespinner.getSelectedItemPosition());
				 	 String   chexing = carType.getId();
					 String   fdjh    = engineNoEdit.getText().toString();
					 String plateno = plateNoEdit.getText().toString();
					 
					 // Both dates are sent exactly as the button text, in "year-month-day" form.
					 String timeBegin = timeBtnBegin.getText().toString();
					 String timeEnd = timeBtnEnd.getText().toString();
					 
					 // More than two characters are required so that both parts of the split are
					 // non-empty; for "京A12345", keywords is "京A" and clhm is "12345".
					 if(plateno.length()>2)
					 {
						 String keywords = plateno.substring(0, 2);
					     String clhm = plateno.substring(2);
					     String randStr = rand.getText().toString().trim();
					     // The query runs off the UI thread; its reply is handled on the UI thread.
					     new Thread(){
					    	 public void run(){
					    		 final String res = api.getJTWZBasic(randStr, chexing, keywords, clhm, fdjh,timeBegin,timeEnd);
					    		 runOnUiThread(new Runnable(){
					    			 public void run(){
					    				 // The screen was left while the query ran.
					    				 if (isFinishing()) {
					    					 return;
					    				 }
					    				 // Each reply is matched by exact string equality;
					    				 // "没有找到匹配" is shown to the user as a different message.
					    				 if( res.equals("请输入正确的验证码") ){
					    					 showDialog("请输入正确的验证码!");
					    				 }
					    				 else if (res.equals("没有找到匹配")){ 
					    					 showDialog("输入的信息不正确!");
					    				 }
					    				 else if (res.equals("数据库中无违法记录!")){ 
					    					 showDialog("数据库中无违法记录!");
					    				 } else{
					    					 // Any reply that is not one of the three known
					    					 // messages is passed on unchanged under the
					    					 // "inserUrl" key.
					    					 Intent  intent = new Intent(JTWZActivityQuery.this, CLWZmxActivity.class);
					    					 intent.putExtra("inserUrl", res);
					    					 startActivity(intent); 
					    				 }
					    			 }
					    		 });
					    	 }
					     }.start();
					 }else{
						 // Reached when the plate has one or two characters, since validate() has
						 // already rejected an empty one.
						 showDialog("车牌号不正确!");
					 }					 
				}
			}	
		}); 	
	}
	
	
	/**
	 * Builds 25 entries, codes "01" to "24" and then "99", each pairing a code with its label; the
	 * list order is the order shown in the spinner.
	 */
	public void setSpinner(){
	    carTypeList = new ArrayList();
	    

		// 01： 大型汽车
		String  value01 = "大型汽车";
		String  key01   = "01";
		CarType  carType01 = new CarType(key01,value01);
		carTypeList.add(carType01);
		
		// 02： 小型汽车
		String  value02 = "小型汽车";
		String  key02   = "02";
		CarType  carType02 = new CarType(key02,value02);
		carTypeList.add(carType02);
		
		// 03： 使馆汽车
		String  value03 = "使馆汽车";
		String  key03   = "03";
		CarType  carType03 = new CarType(key03,value03);
		carTypeList.add(carType03);
		
		// 04： 领馆汽车
		String  value04 = "领馆汽车";
		String  key04   = "04";
		CarType  carType04 = new CarType(key04,value04);
		carTypeList.add(carType04);
		
		// 05： 境外汽车
		String  value05 = "境外汽车";
		String  key05   = "05";
		CarType  carType05 = new CarType(key05,value05);
		carTypeList.add(carType05);
		
		// 06： 外籍汽车
		String  value06 = "外籍汽车";
		String  key06   = "06";
		CarType  carType06 = new CarType(key06,value06);
		carTypeList.add(carType06);
		
		// 07： 两三轮摩托车
		String  value07 = "两三轮摩托车";
		String  key07   = "07";
		CarType  carType07 = new CarType(key07,value07);
		carTypeList.add(carType07);
		
		// 08： 轻便摩托车
		String  value08 = "轻便摩托车";
		String  key08   = "08";
		CarType  carType08 = new CarType(key08,value08);
		carTypeList.add(carType08);
		
		// 09： 使馆摩托车
		String  value09 = "使馆摩托车";
		String  key09   = "09";
		CarType  carType09 = new CarType(key09,value09);
		carTypeList.add(carType09);
		
		// 10： 领馆摩托车
		String  value10 = "领馆摩托车";
		String  key10   = "10";
		CarType  carType10 = new CarType(key10,value10);
		carTypeList.add(carType10);
		
		// 11： 境外摩托车
		String  value11 = "境外摩托车";
		String  key11   = "11";
		CarType  carType11 = new CarType(key11,value11);
		carTypeList.add(carType11);
		
		// 12： 外籍摩托车
		String  value12 = "外籍摩托车";
		String  key12   = "12";
		CarType  carType12 = new CarType(key12,value12);
		carTypeList.add(carType12);
		
		// 13： 农用运输
		String  value13 = "农用运输";
		String  key13   = "13";
		CarType  carType13 = new CarType(key13,value13);
		carTypeList.add(carType13);
		
		// 14： 拖拉机
		String  value14 = "拖拉机";
		String  key14   = "14";
		CarType  carType14 = new CarType(key14,value14);
		carTypeList.add(carType14);
		
		// 15： 挂车
		String  value15 = "挂车";
		String  key15   = "15";
		CarType  carType15 = new CarType(key15,value15);
		carTypeList.add(carType15);
		
		// 16： 教练汽车
		String  value16 = "教练汽车";
		String  key16   = "16";
		CarType  carType16 = new CarType(key16,value16);
		carTypeList.add(carType16);
		
		// 17： 教练摩托车
		String  value17 = "教练摩托车";
		String  key17   = "17";
		CarType  carType17 = new CarType(key17,value17);
		carTypeList.add(carType17);
		
		// 18： 试验汽车
		String  value18 = "试验汽车";
		String  key18   = "18";
		CarType  carType18 = new CarType(key18,value18);
		carTypeList.add(carType18);
		
		// 19： 试验摩托车
		String  value19 = "试验摩托车";
		String  key19   = "19";
		CarType  carType19 = new CarType(key19,value19);
		carTypeList.add(carType19);
		
		// 20： 临时入境汽车
		String  value20 = "临时入境汽车";
		String  key20   = "20";
		CarType  carType20 = new CarType(key20,value20);
		carTypeList.add(carType20);
		
		// 21： 临时入境摩托车
		String  value21 = "临时入境摩托车";
		String  key21   = "21";
		CarType  carType21 = new CarType(key21,value21);
		carTypeList.add(carType21);
		
		// 22： 临时行驶车
		String  value22 = "临时行驶车";
		String  key22   = "22";
		CarType  carType22 = new CarType(key22,value22);
		carTypeList.add(carType22);
		
		// 23： 警用汽车
		String  value23 = "警用汽车";
		String  key23   = "23";
		CarType  carType23 = new CarType(key23,value23);
		carTypeList.add(carType23);

		// 24： 警用摩托
		String  value24 = "警用摩托";
		String  key24   = "24";
		CarType  carType24 = new CarType(key24,value24);
		carTypeList.add(carType24);
		
		// 99： 其它
		String  value99 = "其它";
		String  key99   = "99";
		CarType  carType99 = new CarType(key99,value99);
		carTypeList.add(carType99);   	
		
		
		// 载入适配器
		 adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, carTypeList);
		 // 下拉适配器
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 cartypespinner.setAdapter(adapter);
	     // Index 1 preselects the "02" entry.
	     cartypespinner.setSelection(1);
		
		return ;
	}
	
	// 添加返回事件
    public void setBackButton(){

		// Looked up here rather than in onCreate, so this must be called after setContentView.
		backbutton = (Button) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
  
	/**
	 * 校验登录信息的合法性
	 * 
	 * @return true:合法;false:不合法
	 */
	public boolean validate() {
		// Fields are checked in order and only the first empty one is reported; the text is not
		// trimmed, so spaces count as input.
		boolean mark = false;
		if (plateNoEdit.getText().toString().equals("")) {
			showDialog("请输入车牌号！");
		} else if (engineNoEdit.getText().toString().equals("")) {
			showDialog("请输入发动机号！");
		} else if (rand.getText().toString().equals("")) {
			showDialog("请输入验证码！");
		} else {
			mark = true;
		}
		return mark;
	}
	
	/**
	 * The dialog cannot be cancelled by back or an outside tap; the empty handler is enough
	 * because the positive button dismisses the dialog by default.
	 */
	private void showDialog(String msg){
	       AlertDialog.Builder builder = new AlertDialog.Builder(this);
	       builder.setMessage(msg)
	       .setCancelable(false)
	       .setPositiveButton("确定",
	           new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	           }
	       });
	       AlertDialog alert = builder.create();
	       alert.show();
	   }

}
