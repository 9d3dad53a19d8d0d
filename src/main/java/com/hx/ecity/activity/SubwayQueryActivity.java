/*
 * Shows subway information in two tabs, each holding a WebView that displays an image bundled in
 * the app assets, with zoom enabled. onCreate sets everything up in order: it sets the layout,
 * hooks up the back button, builds both tab indicators from the minitab layout, and then
 * configures and loads each WebView. The back button only closes the activity.
 */
package com.hx.ecity.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

public class SubwayQueryActivity extends TabActivity {
	private Button backbutton;
	private TextView topTitle;
	private ArrayAdapter<String> adapter;
	private WebView runtimewebview;
	private WebView waylinewebview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
        // This must run before setContentView, because the platform rejects window features
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subway);
		
		topTitle = (TextView)findViewById(R.id.top_title);
		runtimewebview=(WebView) findViewById(R.id.runtimewebview);
		waylinewebview=(WebView) findViewById(R.id.waylinewebview);
		
		setBackButton();
		
        // TabActivity looks up the TabHost in the layout set above, so this call only works after
        // setContentView.
        TabHost tabHost = getTabHost();
        // Each tab inflates its own copy of minitab, so setting one tab's label leaves the other
        // tab's label untouched.
        RelativeLayout runtimeTab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.minitab, null);
        TextView runtimeTabLabel = (TextView) runtimeTab.findViewById(R.id.tab_label);
        runtimeTabLabel.setText("运营时刻");
        RelativeLayout waylineTab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.minitab, null);
        TextView waylineTabLabel = (TextView) waylineTab.findViewById(R.id.tab_label);
        waylineTabLabel.setText("地铁线路");

        // The content ids name views that already exist in the subway layout, so switching tabs
        // only changes which WebView is visible and creates nothing new.
        tabHost.addTab(tabHost.newTabSpec("tab1")
                .setIndicator(runtimeTab)
                .setContent(R.id.subwayruntime));
        tabHost.addTab(tabHost.newTabSpec("tab2")
                .setIndicator(waylineTab)
                .setContent(R.id.subwaywayline));
        
        // The listener does nothing; the TabHost handles tab switching by itself.
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String arg0) {
			}
        });
        
        topTitle.setText("地铁查询");
        
        WebSettings runtimeSettings = runtimewebview.getSettings();
        runtimeSettings.setDefaultTextEncodingName("utf-8");
        runtimeSettings.setSupportZoom(true);
        runtimeSettings.setBuiltInZoomControls(true);
        // With a wide viewport and overview mode, the page is laid out wider than the screen and
        // can open zoomed out, and the user can then zoom in with the built-in controls.
        runtimewebview.getSettings().setLoadWithOverviewMode(true);
        runtimewebview.getSettings().setUseWideViewPort(true);
        // The fixed initial scale is set only on the timetable view; the route map view relies on
        // overview mode alone.
        runtimewebview.setInitialScale(100);
        runtimewebview.loadUrl("file:///android_asset/dtsk.png");
        // Returning true after loading the URL in the same view keeps any followed link inside
        // this WebView instead of handing it to another app.
        runtimewebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
	
        WebSettings waylineSettings = waylinewebview.getSettings();
        waylineSettings.setDefaultTextEncodingName("utf-8");
        waylineSettings.setSupportZoom(true);
        waylineSettings.setBuiltInZoomControls(true);
        waylinewebview.getSettings().setLoadWithOverviewMode(true);
        waylinewebview.getSettings().setUseWideViewPort(true);
        waylinewebview.loadUrl("file:///android_asset/dtlxpng.png");
        waylinewebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
	}
	
	public void setBackButton() {
		backbutton = (Button) findViewById(R.id.backbutton);
		backbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SubwayQueryActivity.this.finish();
			}
		});
	}

	/**
	 * Builds a dialog that back and outside touches cannot dismiss; only the positive button
	 * closes it, and its listener adds nothing to the dialog's default close on click.
	 */
	private void showDialog(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
			   .setCancelable(false)
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	                   
	             }
	          });
		AlertDialog alert = builder.create();
		alert.show();
	}
}
