/*
 * Builds a four-tab home menu: a horizontal strip of radio buttons sits above a ViewPager, and
 * each tab opens a page of tiles or icon grids that lead to app features. onCheckedChanged and the
 * page-change listener keep the tabs and pages in step, and the indicator image slides between tab
 * offsets kept in mCurrentCheckedRadioLeft. A grid or tile click first starts a background
 * Runnable that posts a usage code to the server through saveApkLog, then opens an in-app screen,
 * a web page, or an installed app. If that app is missing, downloadApk is called instead. Cached
 * weather text is shown in a header bar, and Back asks for confirmation before sending the user to
 * the home screen.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.hx.ecity.util.HXCookie;
import com.hx.ecity.util.UpdateManager;
import com.hx.ecity.widget.RolateImageView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Also acts as the RadioGroup listener, so tab changes arrive in onCheckedChanged; iniListener
 * registers it.
 */
public class AppMenuActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
	private SharedPreferences sp;
	private HXCookie hxCookie;
	/**
	 * Pixel offset of the checked tab, read from the rdo1 to rdo4 dimensions, and 0 until a tab is
	 * checked. The next indicator animation starts from it, and the strip scroll target is derived
	 * from it.
	 */
	private float mCurrentCheckedRadioLeft;//当前被选中的RadioButton距离左侧的距离  
	private ViewPager mViewPager;// 页卡内容  
	private ImageView mImageView;// 动画图片  
	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1, mRadioButton2, mRadioButton3,mRadioButton4;
	private HorizontalScrollView mHorizontalScrollView;//上面的水平滚动条
	/**
	 * Six pages in order: a blank edge page, the tile page, the three grid pages, then another
	 * blank edge page. Pages 1 to 4 match radio buttons 1 to 4.
	 */
	private ArrayList<View> mViews;// Tab页面列表 

	LinearLayout weatherlay;
	private TextView weatherText, weatherTemp;
	private GridView gridviewFirst, gridviewSecond, gridviewThird, gridviewFourth;
	/**
	 * Parallel arrays: index i gives the label and icon of grid cell i, and the same index is the
	 * case number in that grid's click switch. Reordering one array without the other and the
	 * switch opens the wrong feature.
	 */
	private String[] nameFirst = {"金陵新闻", "水电通知", "公交改线"};
	private int[] resFirst = {R.drawable.icon_news, R.drawable.icon_tytz, R.drawable.gjlx};
	
	/**
	 * Six cells; positions 0 to 5 match the cases in setSecondGrid's click handler.
	 */
	private String[] nameSecond = {"公积金", "掌上挂号", "家政服务", "翼支付","真划算","天翼掌厅" };
	private int[] resSecond = {R.drawable.icon_gjj, R.drawable.icon_gh, R.drawable.icon_jzfw, R.drawable.yzf,R.drawable.zhenhuasuanicon,R.drawable.zhangting};
	
	/**
	 * Nine cells; positions 0 to 8 match the cases in setThirdGrid's click handler.
	 */
	private String[] nameThird = {"天翼看交通", "公交查询", "地铁查询","车辆违章", "易打车", "航班机票","列车时刻", "长途客车", "天翼导航"};
	private int[] resThird = {R.drawable.trafic, R.drawable.icon_gj, R.drawable.dtcx,R.drawable.icon_jtwz, R.drawable.edc, R.drawable.hbjp,R.drawable.lcsk, R.drawable.ctkc, R.drawable.tydh};

	
	/**
	 * Eight cells; positions 0 to 7 match the cases in setFourthGrid's click handler.
	 */
	private String[] nameFourth = {"天翼院线通", "189邮箱", "天翼阅读", "爱游戏","天翼视讯", "爱音乐", "游客助手", "新浪微博"};
	private int[] resFourth = {R.drawable.movie, R.drawable.mail, R.drawable.tyyd, R.drawable.igame,R.drawable.shixun, R.drawable.imusic, R.drawable.ykzs, R.drawable.weibo};
	/**
	 * Sets up views, listeners and pages, loads cached weather, then picks the starting tab from
	 * the optional "chooseAppMenu" extra.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_menu);
		// Order matters: iniController fills the view fields that iniListener and iniVariable use,
		// and iniVariable sets the pager adapter before any setCurrentItem call below.
		iniController();
		iniListener();
		iniVariable();
		// The cookie wrapper must exist before loadWeather, which reads from it; saveApkLog reads
		// from it later as well.
		sp = getSharedPreferences("hxCookie",MODE_PRIVATE);
		hxCookie = new HXCookie(sp);
		loadWeather();
		// Checking a radio button here fires onCheckedChanged, which animates the indicator and
		// also moves the pager. The explicit setCurrentItem calls repeat the same page.
		String chooseAppMenu = getIntent().getStringExtra("chooseAppMenu");
		if(chooseAppMenu != null && chooseAppMenu.length() >0){
			// "1" to "4" select that tab and the page with the same index; any other non-empty
			// value falls back to tab 1.
			if(chooseAppMenu.equals("1")){
				mRadioButton1.setChecked(true);
				mViewPager.setCurrentItem(1);
			}else if(chooseAppMenu.equals("2")){
				mRadioButton2.setChecked(true);
				mViewPager.setCurrentItem(2);
			}else if(chooseAppMenu.equals("3")){
				mRadioButton3.setChecked(true);
				mViewPager.setCurrentItem(3);
			}else if(chooseAppMenu.equals("4")){
				mRadioButton4.setChecked(true);
				mViewPager.setCurrentItem(4);
			}else{
				mRadioButton1.setChecked(true);
				mViewPager.setCurrentItem(1);
			}
			// The scroll is posted 50 ms later. By then onCreate has finished and refreshed
			// mCurrentCheckedRadioLeft, so the strip scrolls using the selected tab's offset minus
			// the rdo2 width.
			new Handler().postDelayed(new Runnable() {  
	            @Override  
	            public void run() {
	            	mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft - (int)getResources().getDimension(R.dimen.rdo2), 0);
	            }  
	        }, 50); 
		}else{
			// A missing or empty extra opens tab 1 with no delayed scroll.
			mRadioButton1.setChecked(true);
			mViewPager.setCurrentItem(1);
		}
		// Stores the offset of whichever button ended up checked; the next tab change animates
		// from this value.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft(); // 获取当前被选中的RadioButton距离左侧的距离
	}

	/* 初始化页卡 */
	private void iniVariable() {
		// Builds all six pages up front and keeps them in mViews, so the adapter can add and
		// remove the same View objects and no page is re-inflated.
		mViews = new ArrayList<View>();
		mViews.add(getLayoutInflater().inflate(R.layout.layout_0, null));
		
		// The tile page uses RolateImageView blocks with an OnViewClick callback instead of a
		// grid. Each tile below opens a screen, and all but the weather tile first log a usage
		// code.
		View viewFirst = getLayoutInflater().inflate(R.layout.wpblock, null);
		RolateImageView block1 = (RolateImageView)viewFirst.findViewById(R.id.block1);
		block1.setOnClickIntent(new RolateImageView.OnViewClick(){
			@Override
			public void onClick() {
				//通知后台
				new Thread(new GetFromServerThread("1-001")).start();
				Intent newsIntent = new Intent(AppMenuActivity.this,NewsListActivity.class); 
				startActivity(newsIntent);
			}
		
		});
		// Same code as the third grid's bus-change cell, but with a different title extra.
		RolateImageView block2 = (RolateImageView)viewFirst.findViewById(R.id.block2);
		block2.setOnClickIntent(new RolateImageView.OnViewClick(){
			@Override
			public void onClick() {
				new Thread(new GetFromServerThread("3-006")).start();
				Intent intent = new Intent(AppMenuActivity.this,SiteBrowserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url","http://wap.njjt.gov.cn/wap/list/1026?channelid=21857");
				bundle.putString("title", "公交变更");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		RolateImageView block3 = (RolateImageView)viewFirst.findViewById(R.id.block3);
		block3.setOnClickIntent(new RolateImageView.OnViewClick(){
			@Override
			public void onClick() {
				//通知后台
				new Thread(new GetFromServerThread("1-003")).start();
				// 跳转到公告通知列表
				Intent waterElectricIntent = new Intent(AppMenuActivity.this,WaterElectricListActivity.class); 
				startActivity(waterElectricIntent);
			}
		});
		// The weather tile sends no usage code; it opens the same page as the weather header bar.
		RolateImageView block4 = (RolateImageView)viewFirst.findViewById(R.id.block4);
		block4.setOnClickIntent(new RolateImageView.OnViewClick(){
			@Override
			public void onClick() {
				//导向天气预报网页
				Intent intent = new Intent(AppMenuActivity.this,SiteBrowserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url","http://3g.tianqi.cn/mywtv/");
				bundle.putString("title","天气情况");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	
		mViews.add(viewFirst);
		
		View viewSecond = getLayoutInflater().inflate(R.layout.layout_2, null);
		gridviewSecond = (GridView) viewSecond.findViewById(R.id.gridview2);
		setSecondGrid();
		mViews.add(viewSecond);
		
		View viewThird = getLayoutInflater().inflate(R.layout.layout_3, null);
		gridviewThird = (GridView) viewThird.findViewById(R.id.gridview3);
		setThirdGrid();
		mViews.add(viewThird);

		View viewFourth = getLayoutInflater().inflate(R.layout.layout_4, null);
		gridviewFourth = (GridView) viewFourth.findViewById(R.id.gridview4);
		setFourthGrid();
		mViews.add(viewFourth);
		// Trailing blank page; onPageSelected bounces a swipe onto it back to page 4, as it does
		// for the leading blank page.
		mViews.add(getLayoutInflater().inflate(R.layout.layout_0, null));
		// The adapter is set only after all six views are in mViews, because getCount reads the
		// list size.
		mViewPager.setAdapter(new MyPagerAdapter());
	}
	
	/**
	 * Binds the header weather views and shows cached text. Both cached strings must be non-empty
	 * to replace the layout's default text, so one missing value leaves both fields unchanged.
	 */
	public void loadWeather() {
		weatherlay = (LinearLayout) findViewById(R.id.weatherlay);
		weatherText = (TextView) findViewById(R.id.top_weather);
		weatherTemp = (TextView) findViewById(R.id.top_weathertemp);
		String weartherStr = hxCookie.getString("weartherStr");
		String weatherTempStr = hxCookie.getString("weatherTemp");
		if (weartherStr != null && weartherStr.length() > 0
				&& weatherTempStr != null && weatherTempStr.length() > 0) {
			weatherText.setText(weartherStr);
			weatherTemp.setText(weatherTempStr);
		}
		// The whole weather bar opens the weather web page in SiteBrowserActivity, passing "url"
		// and "title" extras.
		weatherlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//导向天气预报网页
				Intent intent = new Intent(AppMenuActivity.this,SiteBrowserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url","http://3g.tianqi.cn/mywtv/");
				bundle.putString("title","天气情况");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	/** 生成一级菜单的表格 **/
	public void setFirstGrid(){
		// Builds one map per icon, keyed "imageItem" and "textItem". SimpleAdapter binds these
		// keys to image_item and text_item in griditem. The loop runs over the icon array, so the
		// name array must be at least as long.
		List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		for(int i=0;i<resFirst.length;i++){
			map = new HashMap<String, Object>();
			map.put("imageItem", resFirst[i]);
			map.put("textItem", nameFirst[i]);
			data_list.add(map);
		}
		// 生成表格
		SimpleAdapter sim_adapter = new SimpleAdapter(this, data_list,
				R.layout.griditem, new String[] { "imageItem", "textItem" },
				new int[] { R.id.image_item, R.id.text_item });
		gridviewFirst.setAdapter(sim_adapter);
		gridviewFirst.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The position equals the index into nameFirst and resFirst: 0 news, 1 water and
				// power notices, 2 bus route changes.
				switch(position){
				case 0://金陵新闻
					//通知后台
					new Thread(new GetFromServerThread("1-001")).start();
					// 跳转到新闻列表
					Intent newsIntent = new Intent(AppMenuActivity.this,NewsListActivity.class); 
					startActivity(newsIntent);

					break;
				case 1://水电通知
					//通知后台
					new Thread(new GetFromServerThread("1-003")).start();
					// 跳转到公告通知列表
					Intent waterElectricIntent = new Intent(AppMenuActivity.this,WaterElectricListActivity.class); 
					startActivity(waterElectricIntent);
					break;
				case 2://公交改线
					// The usage code goes out on its own thread and the screen opens at once;
					// nothing waits for or checks the log result.
					new Thread(new GetFromServerThread("3-006")).start();
					Intent intent = new Intent(AppMenuActivity.this,SiteBrowserActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url","http://wap.njjt.gov.cn/wap/list/1026?channelid=21857");
					bundle.putString("title", "公交改线");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}
	/** 生成二级菜单的表格 **/
	public void setSecondGrid(){
		// Same data and adapter pattern as setFirstGrid, built over resSecond and nameSecond.
		List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		for(int i=0;i<resSecond.length;i++){
			map = new HashMap<String, Object>();
			map.put("imageItem", resSecond[i]);
			map.put("textItem", nameSecond[i]);
			data_list.add(map);
		}
		// 生成表格
		SimpleAdapter sim_adapter = new SimpleAdapter(this, data_list,
				R.layout.griditem, new String[] { "imageItem", "textItem" },
				new int[] { R.id.image_item, R.id.text_item });
		gridviewSecond.setAdapter(sim_adapter);
		gridviewSecond.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Fetched on each click and passed to isApkExist for the cases that launch an
				// external app.
				PackageManager packageManager = getPackageManager();
				switch(position){
				case 0://公积金
					new Thread(new GetFromServerThread("2-001")).start();
					Intent intent = new Intent(AppMenuActivity.this,NJgjjActivityQuery.class);
					startActivity(intent);
					break;
				case 1://掌上挂号
					new Thread(new GetFromServerThread("2-004")).start();
					// Pattern for external apps: if the package is installed, start its launch
					// intent; otherwise hand a download URL and file name to downloadApk.
					boolean isApkExistYYGH = isApkExist(packageManager,"com.jsict.health");
					if(isApkExistYYGH){
						Intent newsIntent =getPackageManager().getLaunchIntentForPackage("com.jsict.health"); 
						startActivity(newsIntent);
					}
					else{
						// The URL is SERVERURL + APKDOWNLOADURL + file name joined with no
						// separator added, so any slash must come from the resource strings.
						downloadApk(getResources().getString(R.string.SERVERURL) + getResources().getString(R.string.APKDOWNLOADURL) + "yygh.apk","yygh.apk");
					}
					break;
				case 2://家政服务
					new Thread(new GetFromServerThread("2-003")).start();
					Intent intent2 = new Intent(AppMenuActivity.this,JzfwHomePageActivity.class);
					startActivity(intent2);
					break;
				case 3://翼支付
					new Thread(new GetFromServerThread("2-008")).start();
					boolean isApkExistYZF = isApkExist(packageManager,"com.chinatelecom.bestpayclient");
					if(isApkExistYZF){
						Intent newsIntent =getPackageManager().getLaunchIntentForPackage("com.chinatelecom.bestpayclient"); 
						startActivity(newsIntent);
					}
					else{
						downloadApk(getResources().getString(R.string.SERVERURL) + getResources().getString(R.string.APKDOWNLOADURL) + "bestpay.apk","bestpay.apk");
					}
					break;
				case 4://真划算
					new Thread(new GetFromServerThread("2-009")).start();
					boolean isApkExistZhs = isApkExist(packageManager,"com.zhenhuasuan");
					if(isApkExistZhs){
						Intent newsIntent =getPackageManager().getLaunchIntentForPackage("com.zhenhuasuan"); 
						startActivity(newsIntent);
					}
					else{
						downloadApk(getResources().getString(R.string.SERVERURL) + getResources().getString(R.string.APKDOWNLOADURL) + "zhs.apk","zhs.apk");
					}
					break;
				case 5 ://天翼掌厅
					new Thread(new GetFromServerThread("2-006")).start();
					boolean isApkExistZtt = isApkExist(packageManager,"com.ataaw.tianyi");
					if(isApkExistZtt){
						Intent newsIntent =getPackageManager().getLaunchIntentForPackage("com.ataaw.tianyi"); 
						startActivity(newsIntent);
					}
					else{
						downloadApk(getResources().getString(R.string.SERVERURL) + getResources().getString(R.string.APKDOWNLOADURL) + "zhangting.apk","zhangting.apk");
					}
					
					break;
				default:
					break;
				}
			}
		});
	}
		
	/** 生成三级菜单的表格 **/
	public void setThirdGrid(){
		// Same pattern over resThird and nameThird; nine cases, mixing native screens, web pages
		// and external apps.
		List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		for(int i=0;i<resThird.length;i++){
			map = new HashMap<String, Object>();
			map.put("imageItem", resThird[i]);
			map.put("textItem", nameThird[i]);
			data_list.add(map);
		}
		// 生成表格
		SimpleAdapter sim_adapter = new SimpleAdapter(this, data_list,
				R.layout.griditem, new String[] { "imageItem", "textItem" },
				new int[] { R.id.image_item, R.id.text_item });
		gridviewThird.setAdapter(sim_adapter);
		gridviewThird.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				PackageManager packageManager = getPackageManager();
				Intent newsIntent;
				switch(position){
				case 0 ://看交通
					new Thread(new GetFromServerThread("3-001")).start();
					boolean isApkExist = isApkExist(packageManager,"com.junze.traffic.ui");
					if(isApkExist){
						newsIntent =getPackageManager().getLaunchIntentForPackage("com.junze.traffic.ui"); 
						startActivity(newsIntent);
					}
					else{
						downloadApk(getResources().getString(R.string.SERVERURL) + getResources().getString(R.string.APKDOWNLOADURL) + "trafic.apk","trafic.apk");
					}
					break;
				case 1://公交查询
					new Thread(new GetFromServerThread("3-002")).start();
					Intent intent5 = new Intent(AppMenuActivity.this,SiteBrowserActivity.class);
					Bundle bundle5 = new Bundle();
					// Web entries pass only "url" and "title" to SiteBrowserActivity and open no
					// external browser.
					bundle5.putString("url","http://tools.iask.cn/iask/tools/bus/index.php?cid=0025&province=江苏&p=0&serial=564016194.158&vt=4");
					bundle5.putString("title", "公交查询");
					intent5.putExtras(bundle5);
					startActivity(intent5);
					break;
				case 2 ://地铁查询
					new Thread(new GetFromServerThread("3-005")).start();
					Intent intent = new Intent(AppMenuActivity.this,SubwayQueryActivity.class);
					startActivity(intent);
					break;
				case 3://违章查询
					new Thread(new GetFromServerThread("3-004")).start();
					Intent intent2 = new Intent(AppMenuActivity.this,JTWZActivityQuery.class);
					startActivity(intent2);
					break;
				case 4://易打车
					new Thread(new GetFromServerThread("3-010")).start();
					boolean isApkExistYdc = isApkExist(packageManager,"org.macrowh.ctiot");
					if(isApkExistYdc){
						newsIntent =getPackageManager().getLaunchIntentForPackage("org.macrowh.ctiot"); 
						startActivity(newsIntent);
					}
					else{
						downloadApk(getResources().getString(R.string.SERVERURL) + getResources().getString(R.string.APKDOWNLOADURL) + "ydc.apk","ydc.apk");
					}
					break;
				case 5://航班机票
					new Thread(new GetFromServerThread("3-009")).start();
					Intent intent9 = new Intent(AppMenuActivity.this,SiteBrowserActivity.class);
					Bundle bundle9 = new Bundle();
					bundle9.putString("url", "http://tools.iask.cn/iask/tools/flight.php?p=0&serial=245618956.281&vt=4");
					bundle9.putString("title", "航班机票");
					intent9.putExtras(bundle9);
					startActivity(intent9);
					break;
				case 6://列车时刻
					new Thread(new GetFromServerThread("3-008")).start();
					Intent intent8 = new Intent(AppMenuActivity.this,SiteBrowserActivity.class);
					Bundle bundle8 = new Bundle();
					bundle8.putString("url","http://dp.sina.cn/dpool/tools/train/index.php?pos=103&vt=4");
					bundle8.putString("title", "列车时刻");
					intent8.putExtras(bundle8);
					startActivity(intent8);
					break;
				case 7://长途客车
					new Thread(new GetFromServerThread("3-007")).start();
					Intent intent7 = new Intent(AppMenuActivity.this,SiteBrowserActivity.class);
					Bundle bundle7 = new Bundle();
					bundle7.putString("url", "http://tools.iask.cn/iask/tools/changtu_city_index.php?begin=%E5%8D%97%E4%BA%AC&p=0&serial=245618956.281&vt=4");
					bundle7.putString("title", "长途客车");
					// Only this entry adds the "bili" extra, with the string value "120".
					bundle7.putString("bili", "120");
					intent7.putExtras(bundle7);
					startActivity(intent7);
					break;
				case 8://天翼导航
					new Thread(new GetFromServerThread("3-020")).start();
					boolean isApkExistPdager = isApkExist(packageManager,"com.pdager");
					if(isApkExistPdager){
						newsIntent =getPackageManager().getLaunchIntentForPackage("com.pdager"); 
						startActivity(newsIntent);
					}
					else{
						downloadApk(getResources().getString(R.string.SERVERURL) + getResources().getString(R.string.APKDOWNLOADURL) + "tydh.apk","tydh.apk");
					}
					break;
				default:
					break;
				}
			}
		});
	}
	/** 生成四级菜单的表格 **/
	public void setFourthGrid(){
		// Same pattern over resFourth and nameFourth; every case logs a code, and most launch or
		// download an external app.
		List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		for(int i=0;i<resFourth.length;i++){
			map = new HashMap<String, Object>();
			map.put("imageItem", resFourth[i]);
			map.put("textItem", nameFourth[i]);
			data_list.add(map);
		}
		// 生成表格
		SimpleAdapter sim_adapter = new SimpleAdapter(this, data_list,
				R.layout.griditem, new String[] { "imageItem", "textItem" },
				new int[] { R.id.image_item, R.id.text_item });
		gridviewFourth.setAdapter(sim_adapter);
		gridviewFourth.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				PackageManager packageManager = getPackageManager();
				Intent newsIntent;
				switch(position){
				case 0://院线通
					new Thread(new GetFromServerThread("4-004")).start();
					boolean isApkExist = isApkExist(packageManager,"cn.cmts");
					if(isApkExist){
						newsIntent =getPackageManager().getLaunchIntentForPackage("cn.cmts"); 
						startActivity(newsIntent);
					}
					else{
						downloadApk(getResources().getString(R.string.SERVERURL) + getResources().getString(R.string.APKDOWNLOADURL) + "movie.apk","movie.apk");
					}
					break;
				case 1://189邮箱
					new Thread(new GetFromServerThread("4-007")).start();
					// Opens the mail web page inside SiteBrowserActivity, not in an external app.
					Intent intent = new Intent(AppMenuActivity.this,SiteBrowserActivity.class);
					//跳转到网页
					Bundle bundle = new Bundle();
					bundle.putString("url", "http://wap.189.cn");
					bundle.putString("title", "189邮箱");
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				case 2://天翼阅读
					new Thread(new GetFromServerThread("4-011")).start();
					boolean isApkExistSfReader = isApkExist(packageManager,"com.lectek.android.sfreader");
					if(isApkExistSfReader){
						newsIntent =getPackageManager().getLaunchIntentForPackage("com.lectek.android.sfreader"); 
						startActivity(newsIntent);
					}
					else{
						downloadApk(getResources().getString(R.string.SERVERURL) + getResources().getString(R.string.APKDOWNLOADURL) + "tyyd.apk","tyyd.apk");
					}
					break;
				case 3://爱游戏
					new Thread(new GetFromServerThread("4-002")).start();
					boolean isApkExistEgame = isApkExist(packageManager,"com.egame");
					if(isApkExistEgame){
						newsIntent =getPackageManager().getLaunchIntentForPackage("com.egame"); 
						startActivity(newsIntent);
					}
					else{
						downloadApk(getResources().getString(R.string.SERVERURL) + getResources().getString(R.string.APKDOWNLOADURL) + "igame.apk","igame.apk");
					}
					break;
				case 4://天翼视讯
					new Thread(new GetFromServerThread("4-003")).start();
					boolean isApkExistTelecomVideo = isApkExist(packageManager,"com.telecom.video");
					if(isApkExistTelecomVideo){
						newsIntent =getPackageManager().getLaunchIntentForPackage("com.telecom.video"); 
						startActivity(newsIntent);
					}
					else{
						downloadApk(getResources().getString(R.string.SERVERURL) + getResources().getString(R.string.APKDOWNLOADURL) + "shixun.apk","shixun.apk");
					}
					break;
				case 5 ://爱音乐
					new Thread(new GetFromServerThread("4-001")).start();
					boolean isApkExistMusic = isApkExist(packageManager,"com.gwsoft.imusic.controller");
					if(isApkExistMusic){
						newsIntent = getPackageManager().getLaunchIntentForPackage("com.gwsoft.imusic.controller"); 
						startActivity(newsIntent); 
					}
					else{
						downloadApk(getResources().getString(R.string.SERVERURL) + getResources().getString(R.string.APKDOWNLOADURL) + "imusic.apk","imusic.apk");
					}
					break;
				case 6 ://游客助手
					new Thread(new GetFromServerThread("2-007")).start();
					boolean isApkExistIk = isApkExist(packageManager,"com.wwkj.nj");
					if(isApkExistIk){
						Intent newsIntent6 =getPackageManager().getLaunchIntentForPackage("com.wwkj.nj"); 
						startActivity(newsIntent6);
					}else{
						downloadApk(getResources().getString(R.string.SERVERURL) + getResources().getString(R.string.APKDOWNLOADURL)+"ykzs.apk","ykzs.apk");
					}
					break;
				case 7 ://新浪微博
					new Thread(new GetFromServerThread("4-025")).start();
					boolean isApkExistWeibo = isApkExist(packageManager,"com.sina.weibo");
					if(isApkExistWeibo){
						Intent newsIntent7 =getPackageManager().getLaunchIntentForPackage("com.sina.weibo"); 
						startActivity(newsIntent7);
					}else{
						downloadApk(getResources().getString(R.string.SERVERURL) + getResources().getString(R.string.APKDOWNLOADURL)+"weibo.apk","weibo.apk");
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Passes the download URL and target file name to a new UpdateManager and calls
	 * checkUpdateInfo; what happens next is up to that class.
	 */
	public void downloadApk(String downloadUrl,String apkName){
		final UpdateManager updateManager = new UpdateManager(AppMenuActivity.this,downloadUrl,apkName);
		updateManager.checkUpdateInfo();
	}
	
	/**
	 * Slides the indicator from the previous tab offset to the new tab's offset in 120 ms, shows
	 * the matching pager page, updates the stored offset, and scrolls the strip. IDs other than
	 * btn1 to btn4 skip the animation and page change but still update the offset and scroll.
	 */
	@Override  
	public void onCheckedChanged(RadioGroup group, int checkedId) {  
		  AnimationSet animationSet = new AnimationSet(true);  
		  TranslateAnimation translateAnimation;
		  System.out.println("checkedid="+checkedId);
		  if (checkedId == R.id.btn1) {
			  // TranslateAnimation moves horizontally only, from the old offset to the new one,
			  // for example from rdo2 to rdo1 when going back from tab 2 to tab 1.
			  translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo1), 0, 0);
			  animationSet.addAnimation(translateAnimation);
			  animationSet.setFillBefore(false);  
			  // Fill-after keeps the image at the end position. Otherwise it would snap back to
			  // its layout position, and the next animation's start offset would no longer match
			  // what is on screen.
			  animationSet.setFillAfter(true);  
			  animationSet.setDuration(120);  
		      mImageView.startAnimation(animationSet);  
		      // Page index equals tab number because page 0 is a blank edge page.
		      mViewPager.setCurrentItem(1);
		    } else if (checkedId == R.id.btn2) {
		      translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo2), 0, 0);
		      animationSet.addAnimation(translateAnimation);
		      animationSet.setFillBefore(false);  
		      animationSet.setFillAfter(true);  
		      animationSet.setDuration(120);  
		      mImageView.startAnimation(animationSet);  
		      mViewPager.setCurrentItem(2);
		    } else if (checkedId == R.id.btn3) {  
		      translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo3), 0, 0);
		      animationSet.addAnimation(translateAnimation);
		      animationSet.setFillBefore(false);
		      animationSet.setFillAfter(true);  
		      animationSet.setDuration(120);  
		      mImageView.startAnimation(animationSet);  
		      mViewPager.setCurrentItem(3);
		    } else if (checkedId == R.id.btn4) {  
		      translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo4), 0, 0);
		      animationSet.addAnimation(translateAnimation);
		      animationSet.setFillBefore(false);  
		      animationSet.setFillAfter(true);  
		      animationSet.setDuration(120);  
		      mImageView.startAnimation(animationSet);  	      
		      mViewPager.setCurrentItem(4);
		    }
		    // Read after the animation is built, so the animation above used the old offset while
		    // this stores the new one.
		    mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		    Log.i("zj", "getCurrentCheckedRadioLeft="+getCurrentCheckedRadioLeft());
		    Log.i("zj", "getDimension="+getResources().getDimension(R.dimen.rdo2));
		    // The target is the tab offset minus the rdo2 width. Tab 1 gives rdo1 - rdo2, which is
		    // below 0 when rdo1 is smaller; smoothScrollTo clamps that to 0. Later tabs scroll so
		    // the one before them stays visible.
		    mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft - (int)getResources().getDimension(R.dimen.rdo2), 0);  
		    System.out.println("mCurrentCheckedRadioLeft:"+(int)mCurrentCheckedRadioLeft);
		    System.out.println("scrool_to:"+((int)mCurrentCheckedRadioLeft - (int)getResources().getDimension(R.dimen.rdo2)));
	}

	
	/**
	 * Registers this activity for tab changes and a listener that maps pager swipes back onto tab
	 * clicks.
	 */
	private void iniListener() {
	    mRadioGroup.setOnCheckedChangeListener(this);  
	    mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());  
	}

	/**
	 * Must run after setContentView, since it looks up every control in app_menu.
	 */
	private void iniController() {
	    mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);  
	    mRadioButton1 = (RadioButton) findViewById(R.id.btn1);  
	    mRadioButton2 = (RadioButton) findViewById(R.id.btn2);  
	    mRadioButton3 = (RadioButton) findViewById(R.id.btn3);  
	    mRadioButton4 = (RadioButton) findViewById(R.id.btn4);  
	    mImageView = (ImageView) findViewById(R.id.img1);  
	    mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);  
	    mViewPager = (ViewPager) findViewById(R.id.pager);
	}

	/**
	 * Keeps the radio buttons in step with swipes; only onPageSelected does any work.
	 */
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {  
	      
		//当页面状态改变时执行，其中有三个状态0、1、2。  
		//arg0 ==1的时表示正在滑动，arg0==2的时表示滑动完毕了，arg0==0的时表示什么都没做，就是停在那。  
		  @Override  
		  public void onPageScrollStateChanged(int arg0) {
		  }  
		  
		  @Override  
		  public void onPageScrolled(int arg0, float arg1, int arg2) {
		  }
		  
		  /**
		   * Pages 0 and 5 are blank edge pages and are redirected to the nearest real page. Pages
		   * 1 to 4 click the matching radio button.
		   */
		  @Override  
		  public void onPageSelected(int position) {
			  Log.i("zj", "nowposition="+position);
			  // Jumping to page 1 selects that page, which comes back here and clicks radio button
			  // 1.
			  if(position==0){
				  mViewPager.setCurrentItem(1);
			  }
			  else if(position==1){
				  // performClick checks the button, and RadioGroup then calls onCheckedChanged,
				  // which calls setCurrentItem with the page already shown. Clicking a button that
				  // is already checked changes nothing, so the back-and-forth stops there.
				  mRadioButton1.performClick();
			  }
			  else if(position==2){
				  mRadioButton2.performClick();
			  }
			  else if(position==3){
				  mRadioButton3.performClick();
			  }
			  else if(position==4){
				  mRadioButton4.performClick();
			  }
			  else if(position==5){
				  mViewPager.setCurrentItem(4);
			  }
		  }
	}

	/* 获取当前被选中的RadioButton距离左侧的距离 */
	private float getCurrentCheckedRadioLeft() {
		 // Returns the dimension of the first checked button, tested in order 1 to 4, in pixels.
		 if (mRadioButton1.isChecked()) {  
			 return getResources().getDimension(R.dimen.rdo1);
		 } else if (mRadioButton2.isChecked()) { 
			 return getResources().getDimension(R.dimen.rdo2); 
		 } else if (mRadioButton3.isChecked()) {  
			 return getResources().getDimension(R.dimen.rdo3); 
		 } else if (mRadioButton4.isChecked()) {  
			 return getResources().getDimension(R.dimen.rdo4); 
		 }
		 // No button checked yields 0, which is why the first animation in onCreate starts at
		 // offset 0.
		 return 0;
	}
	 
	/* 定义一个填充器 */  
	private class MyPagerAdapter extends PagerAdapter {

	  /**
	   * Uses the older View-container overloads. It removes the cached page view, and mViews keeps
	   * the object so instantiateItem can add it again later.
	   */
	  @Override  
	  public void destroyItem(View container, int position, Object object) {  
	      ((ViewPager) container).removeView(mViews.get(position));   
	  }

	  @Override  
	  public void finishUpdate(View arg0) {}  
	  
	  /**
	   * Always 6 once iniVariable has run, counting both blank edge pages.
	   */
	  @Override  
	  public int getCount() {
	    return mViews.size();  
	  }
	 
	  /**
	   * Adds the prebuilt view for this position and returns the view itself as the page key,
	   * which isViewFromObject compares by identity.
	   */
	  @Override  
	  public Object instantiateItem(View container, int position) {  
	      ((ViewPager) container).addView(mViews.get(position));   
	      return mViews.get(position);
	  }
	 
	  @Override  
	  public boolean isViewFromObject(View view, Object object) {
		  return view == object;  
	  }

	  @Override  
	  public void restoreState(Parcelable arg0, ClassLoader arg1) {}
	  /**
	   * Returns null, so the pager has no adapter state of its own to restore.
	   */
	  @Override  
	  public Parcelable saveState() {
	    return null; 
	  }

	  @Override  
	  public void startUpdate(View arg0) {} 
	}

	// 用系统浏览器打开网页
	private void openWeb(Uri uri) {
		// ACTION_VIEW with a URI leaves the choice of handling app to the system.
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	
	/**
	 * Scans every installed package and returns true if any package name equals packName exactly.
	 * The loop does not stop at the first match, and packName must not be null because equals is
	 * called on it.
	 */
	private boolean isApkExist(PackageManager packageManager,String packName){
		boolean returnBoolean = false;
		// 获取所有已安装程序的包信息
		List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
		for(PackageInfo packageInfo:installedPackages){
			if(packName.equals(packageInfo.packageName)){
				returnBoolean = true;
			}
		}

		return returnBoolean;
	}
	
	/**
	 * Runs on the Runnable's background thread, never on the UI thread. It posts a form with the
	 * usage code to SERVERURL + ADDAPKLOG, reads the reply, and only prints it.
	 */
	public void saveApkLog(String appCode) {
		ArrayList<NameValuePair> valuePairList = new ArrayList<NameValuePair>();
		// The form field is named "imei", but its value is whatever the cookie holds under the key
		// "imsi".
		BasicNameValuePair imei = new BasicNameValuePair("imei", hxCookie.getString("imsi"));
		BasicNameValuePair apkno = new BasicNameValuePair("appCode",appCode);
		valuePairList.add(imei);
		valuePairList.add(apkno);
		
		Resources res = getResources();
		String queryStr = res.getString(R.string.SERVERURL)+ res.getString(R.string.ADDAPKLOG);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			UrlEncodedFormEntity uefEntity;
			uefEntity = new UrlEncodedFormEntity(valuePairList);
			HttpPost httpPost = new HttpPost(queryStr);
			httpPost.setEntity(uefEntity);
			// Any failure, such as no network or a bad URL, ends up in the catch block and is only
			// printed, so callers never learn whether the log was stored.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// 获取服务器返回的结果
			InputStream inputStream = httpResponse.getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line = "";
			String result = "";
			// Lines are joined with no separator, so the printed result loses its line breaks.
			while ((line = bufferedReader.readLine()) != null) {
				result = result + line;
			}
			System.out.println("***  result:"+result);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shuts the client down on success and on failure; each call builds a new client, so
			// nothing is reused.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	
	/** 记录apk下载日志 **/
	private class GetFromServerThread implements Runnable{
		/**
		 * Usage code such as "2-001", sent as the appCode form field. The no-argument constructor
		 * leaves it null until setApkNumber is called.
		 */
		private String apkNumber;
		public GetFromServerThread(String apkNumber){
			this.apkNumber = apkNumber;
		}
		public GetFromServerThread(){
		}
		/**
		 * Delegates to the outer saveApkLog, so it reads the activity's cookie and resources from
		 * the background thread.
		 */
		public void run(){
			saveApkLog(this.apkNumber);
		}
		public String getApkNumber() {
			return apkNumber;
		}
		public void setApkNumber(String apkNumber) {
			this.apkNumber = apkNumber;
		}
	}
	/**
	 * Back does not close the screen directly; a confirm/cancel dialog decides.
	 */
	@Override
	public void onBackPressed(){
		// 提示确定离开南京e生活
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出南京e生活?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming starts the home-screen intent with NEW_TASK and then finishes this
				// activity, so the user lands on the launcher.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				finish();
			}
		});

		// Cancel only closes the dialog and leaves the menu as it was.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
}
