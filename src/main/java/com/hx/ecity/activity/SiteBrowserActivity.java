/*
 * Screen that shows a web page in a WebView with JavaScript and zoom enabled. It reads title, url
 * and an optional bili from the launch extras. Buttons close the screen, go back, go forward,
 * reload and stop loading.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 内置浏览器：显示参数url的网页，标题为参数title，bili为初始缩放比例
 */
public class SiteBrowserActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.site_browser);
		// Precondition: the launch Intent carries extras holding at least title and url, which are
		// read without checks.
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.top_title)).setText(bundle.getString("title"));

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// 链接在本页打开
		webView.setWebViewClient(new WebViewClient());
		// bili is a whole-number scale percentage as text, for example "100"; text that is not a
		// number makes parseInt throw.
		String bili = bundle.getString("bili");
		if (bili != null) {
			webView.setInitialScale(Integer.parseInt(bili));
		}
		webView.loadUrl(bundle.getString("url"));

		findViewById(R.id.backbutton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.web_btn_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Back and forward move through the WebView's own page history, not the activity
				// stack.
				webView.goBack();
			}
		});
		findViewById(R.id.web_btn_forward).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				webView.goForward();
			}
		});
		findViewById(R.id.web_btn_refresh).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				webView.reload();
			}
		});
		findViewById(R.id.web_btn_stop).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				webView.stopLoading();
			}
		});
	}
}
