/*
 * Shows a housing-fund account's basic information in one tab and a year-filtered, paged list of
 * transactions in the other, each loaded on a background thread. Each load is a Runnable that
 * calls the api object taken from the launching intent. It stores the returned HTML (and, for the
 * list, the page numbers) in fields and posts a status code to its own Handler. That handler runs
 * on the main thread, hides the loading overlay, and either renders the HTML in a WebView or shows
 * an alert. The basic load starts in onCreate, and the list load starts from the query button;
 * after a successful query, the list handler wires the previous and next buttons that start
 * page-turn loads. pageNow, pageCount, queryYear and the two HTML fields are written by worker
 * threads and read by the handlers after the message arrives.
 */
package com.hx.ecity.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.hx.ecity.util.njgjjAPI;

import java.util.ArrayList;
import java.util.Map;

/** 
 * 公积金：基本信息查询,明细查询
 */
public class NJgjjActivityBasic extends TabActivity {
    // Message Handler
    private static final int CONNECT_COMPLETE = 0;
    
    /**
     * Each handler switches on these values in Message.what. A runnable picks one from whether its
     * fetch threw or returned empty HTML.
     */
    private static final int CONNECT_FAIL = 1;

    private static final int APP_EXCEPTION = 2;
    
    private static final int VALIDATE_FAIL = 3;
    
    /**
     * One handler for each kind of load: basic info, a fresh year query, and a page turn. Each
     * runnable class obtains its Message from its handler in a field initializer, so a handler
     * must be assigned before any of its runnables is constructed.
     */
    private Handler dataLoadHandler;
    private Handler mxDataLoadHandler;
    private Handler mxDataLoadPagerHandler;
    
    /**
     * Written by the worker thread before sendMessage and read by dataLoadHandler after the
     * message is delivered.
     */
    private String gjj_html;
    
    private ProgressDialog progressDialog;
    
    private TextView topTitle;
    
    
    private Button backbutton;
    
    private WebView webview;
    
    private WebView mxcxwebview;
    
    private RelativeLayout data_load_progress;
    
    private RelativeLayout mxdata_load_progress;
    
    private RelativeLayout pagerLay;
    
    private Button web_btn_back;
    private Button web_btn_forward;
    
	private TextView pagerlookview;
    
    private njgjjAPI api;
    
    /**
     * Current page and total pages from the last year query. They stay 0 until a query returns, or
     * when the server sends empty strings. pageNow is moved by the page buttons and is sent with
     * each page request.
     */
    private int pageNow = 0;
    private int pageCount = 0;
    /**
     * The last page turn's step, -1 or 1, taken back when its load fails.
     */
    private int pageStep = 0;
    /**
     * Year sent with page-turn requests. mxDataLoadRunnable sets it from the spinner, so page
     * turns stay on the year of the last query even if the spinner has changed since.
     */
    private String queryYear = "2012";
    
    private String gjj_html_mx;
    private Button queryMxBtn;
    
    private ArrayAdapter<String> adapter;
    /**
     * The order here must match the index mapping in mxDataLoadRunnable: position 1 maps to 2011,
     * position 2 to 2010, and anything else to 2012.
     */
    ArrayList spinnerList = null;
    Spinner queryyearspinner; 
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.njgjj_basic);
        
        // 初始化参数
        api = (njgjjAPI) getIntent().getExtras().getSerializable("api");
        
        topTitle = (TextView) findViewById(R.id.top_title);
        
        webview = (WebView) findViewById(R.id.webview);
        
        mxcxwebview = (WebView) findViewById(R.id.mxcxwebview);
        
        data_load_progress = (RelativeLayout) this.findViewById(R.id.data_load_progress);
        
        mxdata_load_progress = (RelativeLayout) this.findViewById(R.id.mxdata_load_progress);
        
        pagerLay = (RelativeLayout) this.findViewById(R.id.pagerLay);
        web_btn_back = (Button) this.findViewById(R.id.web_btn_back);
        web_btn_forward = (Button) this.findViewById(R.id.web_btn_forward);
        pagerlookview = (TextView) this.findViewById(R.id.pagerlookview);
        
        // The spinner is filled here, before any query can read its selected position.
        setBackButton();
        setSpinner();
        // 设置Tab切换
        TabHost tabHost = getTabHost();
        
        RelativeLayout basicTabLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.minitab, null);
        // 设置Tab1的标签
        ((TextView) basicTabLayout.findViewById(R.id.tab_label)).setText("公积金基本信息");
        
        RelativeLayout detailTabLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.minitab, null);
        // 设置Tab2的标签
        ((TextView) detailTabLayout.findViewById(R.id.tab_label)).setText("公积金明细查询");
        
        // Both tab contents are views already in the njgjj_basic layout, so they are found by id
        // rather than inflated.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(basicTabLayout).setContent(R.id.gjjjbcx));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(detailTabLayout).setContent(R.id.gjjmxcx));
        
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            
            @Override
            public void onTabChanged(String tabId) {
            }
        });
        topTitle.setText("公积金查询");
        
        // 初始化Handler
        dataLoadHandler = new Handler() {
            public void handleMessage(Message msg) {
                // The screen was left while the load ran.
                if (isFinishing()) {
                    return;
                }
            	 // The overlay is hidden for every outcome, so it never stays up after a failure.
            	 data_load_progress.setVisibility(View.GONE);
                switch (msg.what) {
                    case CONNECT_COMPLETE:
            			 // The settings are applied before loadDataWithBaseURL so the first render
            			 // uses them.
            			 webview.getSettings().setDefaultTextEncodingName("utf-8");
                        webview.getSettings().setSupportZoom(true);
                        webview.getSettings().setBuiltInZoomControls(true);//缩放开关
                        webview.getSettings().setLoadWithOverviewMode(true);
                        webview.getSettings().setUseWideViewPort(true);
                        webview.setInitialScale(60);//设置初始缩放比例
 
                        webview.loadDataWithBaseURL("about:blank", gjj_html, "text/html", "utf-8",null);
                        // Overriding shouldOverrideUrlLoading with view.loadUrl keeps a tapped
                        // link inside this WebView instead of handing it to another app.
                        webview.setWebViewClient(new WebViewClient(){
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    view.loadUrl(url);
                                    return true;
                                }
                            });
                        break;
                    case CONNECT_FAIL:
                        // 当msg.what=CONNECT_FAIL的时候输出“链接异常”
                        showDialog("网络链接异常！请检查网络！");
                        break;
                    case APP_EXCEPTION:
                        // 当msg.what=APP_EXCEPTION的时候输出“应用程序异常”
                        showDialog("应用程序异常：" + msg.getData().getString("msg"));
                        break;
                    case VALIDATE_FAIL:
                        // 当msg.what=VALIDATE_FAIL的时候输出“链接异常”
                        showDialog("网络链接异常！请检查网络！");
                        break;
                }
            };
        };
        
        // 初始化Handler
        mxDataLoadHandler = new Handler() {
            public void handleMessage(Message msg) {
                // The screen was left while the load ran.
                if (isFinishing()) {
                    return;
                }
            	// The pager is shown and the query button re-enabled for every outcome, undoing
            	// what the query button's click did.
            	mxdata_load_progress.setVisibility(View.GONE);
            	pagerLay.setVisibility(View.VISIBLE);
            	queryMxBtn.setEnabled(true);
            	
                switch (msg.what) {
                    case CONNECT_COMPLETE:
                        mxcxwebview.getSettings().setDefaultTextEncodingName("utf-8");
                        mxcxwebview.getSettings().setSupportZoom(true);
                        mxcxwebview.getSettings().setBuiltInZoomControls(true);//缩放开关
                        mxcxwebview.getSettings().setLoadWithOverviewMode(true);
                        mxcxwebview.getSettings().setUseWideViewPort(true);
                        mxcxwebview.setInitialScale(60);//设置初始缩放比例
                        
                        mxcxwebview.loadDataWithBaseURL("about:blank", gjj_html_mx, "text/html", "utf-8",null);
                        mxcxwebview.setWebViewClient(new WebViewClient(){
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    view.loadUrl(url);
                                    return true;
                                }
                            });
                        
                        // For example, pageCount 3 and pageNow 1 give "共3页 当前第1页".
                        pagerlookview.setText("共"+pageCount+"页 "+"当前第"+pageNow+"页");
                        
                        // The pager listeners are set only after a successful query, so the
                        // buttons do nothing before one. Each later success replaces the previous
                        // listener rather than adding a second one.
                        web_btn_back.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// A tap while a page or a query is loading is ignored.
								if (mxdata_load_progress.getVisibility() == View.VISIBLE) {
									return;
								}
								// At pageNow 1 this shows the alert. pageNow 0, left by an empty
								// page number, is blocked the same way.
								if (pageNow<=1) {
									showDialog("已经是第一页！");
								}
								else {
									// The page is changed before loading starts; a failed load
									// takes the step back.
									pageStep = -1;
									pageNow += pageStep;
									mxdata_load_progress.setVisibility(View.VISIBLE);
									new Thread(new mxDataLoadPagerRunnable()).start();
								}
							}
		        		});
                        web_btn_forward.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (mxdata_load_progress.getVisibility() == View.VISIBLE) {
									return;
								}
								// With pageCount 3, pageNow 3 shows the alert; pageNow 2 becomes 3
								// and then loads. When both are 0, forward is blocked.
								if (pageNow>=pageCount) {
									showDialog("已经是最后一页！");
								}
								else {
									pageStep = 1;
									pageNow += pageStep;
									mxdata_load_progress.setVisibility(View.VISIBLE);
									new Thread(new mxDataLoadPagerRunnable()).start();
								}
							}
		        		});
                        break;
                    case CONNECT_FAIL:
                        // 当msg.what=CONNECT_FAIL的时候输出“链接异常”
                        showDialog("网络链接异常！请检查网络！");
                        break;
                    case APP_EXCEPTION:
                        // 当msg.what=APP_EXCEPTION的时候输出“应用程序异常”
                        showDialog("应用程序异常：" + msg.getData().getString("msg"));
                        break;
                    case VALIDATE_FAIL:
                        // 当msg.what=VALIDATE_FAIL的时候输出“链接异常”
                        showDialog("网络链接异常！请检查网络！");
                        break;
                }
            };
        };
        
        // 初始化Handler
        mxDataLoadPagerHandler = new Handler() {
            public void handleMessage(Message msg) {
                // The screen was left while the load ran.
                if (isFinishing()) {
                    return;
                }
                
                
                // The query button is not touched here because the page-turn path never disables
                // it.
                mxdata_load_progress.setVisibility(View.GONE);
                
                switch (msg.what) {
                    case CONNECT_COMPLETE:
                        mxcxwebview.getSettings().setDefaultTextEncodingName("utf-8");
                        mxcxwebview.getSettings().setSupportZoom(true);
                        mxcxwebview.getSettings().setBuiltInZoomControls(true);//缩放开关
                        mxcxwebview.getSettings().setLoadWithOverviewMode(true);
                        mxcxwebview.getSettings().setUseWideViewPort(true);
                        mxcxwebview.setInitialScale(60);//设置初始缩放比例
                        mxcxwebview.loadDataWithBaseURL("about:blank", gjj_html_mx, "text/html", "utf-8",null);
                        mxcxwebview.setWebViewClient(new WebViewClient(){
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    view.loadUrl(url);
                                    return true;
                                }
                            });
                        // The label is updated only on success. On failure pageNow is restored
                        // below, so the unchanged label still matches the page shown.
                        pagerlookview.setText("共"+pageCount+"页 "+"当前第"+pageNow+"页");
                        break;
                    // Each failure case subtracts pageStep. For example, a forward turn from 2 to
                    // 3 that fails returns pageNow to 2, so the next turn starts from the page
                    // still on screen.
                    case CONNECT_FAIL:
                        // 当msg.what=CONNECT_FAIL的时候输出“链接异常”
                        pageNow -= pageStep;
                        showDialog("网络链接异常！请检查网络！");
                        break;
                    case APP_EXCEPTION:
                        // 当msg.what=APP_EXCEPTION的时候输出“应用程序异常”
                        pageNow -= pageStep;
                        showDialog("应用程序异常：" + msg.getData().getString("msg"));
                        break;
                    case VALIDATE_FAIL:
                        // 当msg.what=VALIDATE_FAIL的时候输出“链接异常”
                        pageNow -= pageStep;
                        showDialog("网络链接异常！请检查网络！");
                        break;
                }
            };
        };
        
        // 基本信息
        data_load_progress.setVisibility(View.VISIBLE);
        // Started only after all three handlers are assigned, since the runnable's field
        // initializer reads dataLoadHandler.
        new Thread(new dataLoadRunnable()).start();
        // Wired after mxDataLoadHandler exists, for the same reason.
        setqueryMxBtn();
        
    }
    
    /**
     * finish() ends the activity; a load still running then reaches a handler whose isFinishing
     * check drops the result.
     */
    public void setBackButton(){
    	backbutton=(Button) findViewById(R.id.backbutton);
    	backbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
    		
    	});
    }
   
    /**
     * A click shows the overlay and disables the button. mxDataLoadHandler reverses both whatever
     * the outcome, so only one year query runs at a time.
     */
    public void setqueryMxBtn(){
    	queryMxBtn=(Button) findViewById(R.id.queryMxBtn);
    	queryMxBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A tap while a page is loading is ignored.
				if (mxdata_load_progress.getVisibility() == View.VISIBLE) {
					return;
				}
				mxdata_load_progress.setVisibility(View.VISIBLE);
				queryMxBtn.setEnabled(false);
				System.out.println("here................~~~~~~~~~");
				new Thread(new mxDataLoadRunnable()).start();
			}
    	});
    	
    }
    
    /**
     * The dialog is not cancelable, so only the OK button closes it; the empty listener relies on
     * AlertDialog dismissing itself on a button press.
     */
    private void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * The adapter shows the years as plain strings, with position 0 being 2012.
     */
    public void setSpinner(){
    	queryyearspinner = (Spinner) findViewById(R.id.queryyearspinner);
    	spinnerList = new ArrayList();
        spinnerList.add("2012");
        spinnerList.add("2011");
        spinnerList.add("2010"); 
        
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,spinnerList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        queryyearspinner.setAdapter(adapter);
        queryyearspinner.setVisibility(View.VISIBLE);
    }
    
    /**
     * An empty result reports VALIDATE_FAIL. Any exception reports CONNECT_FAIL, including a
     * NullPointerException from length() on a null result.
     */
    class dataLoadRunnable implements Runnable {
        Message message = dataLoadHandler.obtainMessage();
        
        public void run() {
            try {
                gjj_html = api.getGJJBasic();
                System.out.println(gjj_html);
                if (gjj_html.length()>0) {
                    message.what = CONNECT_COMPLETE;
                } else {
                    message.what = VALIDATE_FAIL;
                }
            } catch (Exception e) {
                message.what = CONNECT_FAIL;
            }
            dataLoadHandler.sendMessage(message);
        }
    };
    
    /**
     * Sends the pageNow already moved by the click, with queryYear from the last query. It does
     * not update pageCount, so the total from the year query stays in force.
     */
    class mxDataLoadPagerRunnable implements Runnable {
        Message message = mxDataLoadPagerHandler.obtainMessage();
        
        public void run() {
            try {
                Map dataMap;
                
                // The page goes as a decimal string, for example 3 becomes "3".
                dataMap = api.getGJJMXCX(queryYear,""+pageNow);
                
                // A missing "table" entry gives null, which throws at length() and is reported as
                // CONNECT_FAIL.
                gjj_html_mx = (String) dataMap.get("table");
                
                if (gjj_html_mx.length()>0) {
                    message.what = CONNECT_COMPLETE;
                } else {
                    message.what = VALIDATE_FAIL;
                }
            } catch (Exception e) {
                message.what = CONNECT_FAIL;
            }
            mxDataLoadPagerHandler.sendMessage(message);
        }
    };
    
    /**
     * Starts every year query at page 1 and records the server's page number and page count for
     * the pager.
     */
    class mxDataLoadRunnable implements Runnable {
        Message message = mxDataLoadHandler.obtainMessage();
        
        public void run() {
            try {
                Map dataMap;
                
                String pageNowStr;
                String pageCountStr;
                
                // This runs on the worker thread. Position 0, or AdapterView.INVALID_POSITION (-1)
                // when nothing is selected, falls to the 2012 branch.
                int chooseYearIndex = queryyearspinner.getSelectedItemPosition();
                System.out.println("chooseYearIndex:"+chooseYearIndex);
                if (chooseYearIndex==1) {
                	queryYear = "2011";
                	// The first page is always requested; the page actually returned is read back
                	// from "pageNum".
                	dataMap = api.getGJJMXCX("2011","1");
                }
                else if (chooseYearIndex==2) {
                	queryYear = "2010";
                	dataMap = api.getGJJMXCX("2010","1");
                }
                else {
                	queryYear = "2012";
                	dataMap = api.getGJJMXCX("2012","1");
                }
                gjj_html_mx = (String) dataMap.get("table");
                
                pageNowStr = (String) dataMap.get("pageNum");
                pageCountStr = (String) dataMap.get("pageCount");
                
                
                // An empty string gives 0. A non-numeric value throws NumberFormatException, and
                // the query reports CONNECT_FAIL.
                if (pageNowStr.length()>0){
                	pageNow = Integer.parseInt(pageNowStr);
                }
                else {
                	pageNow = 0;
                }
                
                if (pageCountStr.length()>0){
                	pageCount = Integer.parseInt(pageCountStr);
                }
                else {
                	pageCount = 0;
                }
                
                
                
                // The page numbers are stored before this check, so a VALIDATE_FAIL still leaves
                // the new pageNow and pageCount in place.
                if (gjj_html_mx.length()>0) {
                    message.what = CONNECT_COMPLETE;
                } else {
                    message.what = VALIDATE_FAIL;
                }
            } catch (Exception e) {
            	e.printStackTrace();
                message.what = CONNECT_FAIL;
            }
            mxDataLoadHandler.sendMessage(message);
        }
    };
}
