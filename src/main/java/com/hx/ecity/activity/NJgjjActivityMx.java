/*
 * Loads the account's basic-information HTML on a background thread and shows it in a WebView
 * inside a two-tab layout. dataLoadRunnable calls api.getGJJBasic(), stores the result in
 * gjj_html, and sends a status code to dataLoadHandler. On the main thread, dataLoadHandler hides
 * the loading overlay and either renders the HTML or shows an alert. Only the webview in the first
 * tab is filled by this class; nothing here loads content into the second tab.
 */
package com.hx.ecity.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.hx.ecity.util.njgjjAPI;

/**
 * 公积金：基本信息查询,明细查询
 */
public class NJgjjActivityMx extends TabActivity {
	// Message Handler
	private static final int CONNECT_COMPLETE = 0;

	/**
	 * These are the Message.what values that dataLoadRunnable sets and dataLoadHandler switches
	 * on.
	 */
	private static final int CONNECT_FAIL = 1;

	private static final int APP_EXCEPTION = 2;

	private static final int VALIDATE_FAIL = 3;

	/**
	 * dataLoadRunnable obtains its Message from this handler when it is constructed, so the
	 * handler must be assigned first.
	 */
	private Handler dataLoadHandler;

	private String gjj_html;

	private ProgressDialog progressDialog;

	private TextView topTitle;

	private Button backbutton;

	private WebView webview;

	private RelativeLayout data_load_progress;

	private njgjjAPI api;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.njgjj_basic);

		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with a serializable "api" extra.
		api = (njgjjAPI) getIntent().getExtras().getSerializable("api");

		topTitle = (TextView) findViewById(R.id.top_title);

		webview = (WebView) findViewById(R.id.webview);

		data_load_progress = (RelativeLayout) this
				.findViewById(R.id.data_load_progress);

		setBackButton();
		// 设置Tab切换
		TabHost tabHost = getTabHost();

		RelativeLayout basicTabLayout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.minitab, null);
		// 设置Tab1的标签
		((TextView) basicTabLayout.findViewById(R.id.tab_label)).setText("公积金基本信息");

		RelativeLayout detailTabLayout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.minitab, null);
		// 设置Tab2的标签
		((TextView) detailTabLayout.findViewById(R.id.tab_label)).setText("公积金详细信息");

		// Both tab contents are views inside njgjj_basic, found by id.
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(basicTabLayout)
				.setContent(R.id.gjjjbcx));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(detailTabLayout)
				.setContent(R.id.gjjmxcx));

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
			}
		});
		topTitle.setText("公积金基本信息");

		// 初始化Handler
		dataLoadHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The screen was left while the load ran.
				if (isFinishing()) {
					return;
				}
				data_load_progress.setVisibility(View.GONE);

				switch (msg.what) {
				case CONNECT_COMPLETE:
					// A transparent background lets the layout background show through behind the
					// returned HTML.
					webview.setBackgroundColor(Color.TRANSPARENT);
					webview.getSettings().setDefaultTextEncodingName(
							"utf-8");
					webview.getSettings().setSupportZoom(true);
					webview.getSettings().setBuiltInZoomControls(true);// 缩放开关
					webview.getSettings().setLoadWithOverviewMode(true);
					webview.getSettings().setUseWideViewPort(true);
					// The initial scale of 100 shows the page at full size, while wide viewport
					// and overview mode still allow zooming out.
					webview.setInitialScale(100);// 设置初始缩放比例

					webview.loadDataWithBaseURL("about:blank", gjj_html,
							"text/html", "utf-8", null);
					// Tapped links load inside this WebView instead of opening another app.
					webview.setWebViewClient(new WebViewClient() {
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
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

		// 基本信息
		data_load_progress.setVisibility(View.VISIBLE);
		// Started after dataLoadHandler is assigned, because the runnable reads it during
		// construction.
		new Thread(new dataLoadRunnable()).start();
	}

	public void setBackButton() {
		backbutton = (Button) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	/**
	 * Non-cancelable, so only the OK button closes it; AlertDialog dismisses itself on the button
	 * press.
	 */
	private void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * An empty result reports VALIDATE_FAIL. Any exception, including a NullPointerException from
	 * a null result, reports CONNECT_FAIL.
	 */
	class dataLoadRunnable implements Runnable {
		Message message = dataLoadHandler.obtainMessage();

		public void run() {
			try {
				gjj_html = api.getGJJBasic();
				if (gjj_html.length() > 0) {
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
}
