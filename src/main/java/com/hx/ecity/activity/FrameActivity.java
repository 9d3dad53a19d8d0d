/*
 * Main tabbed screen with four pages, each started by an Intent for its own activity class.
 * onCreate builds one indicator for each index of the parallel arrays and copies the launch extras
 * onto each page's Intent. It then picks the starting tab from the "choosetab" extra and colours
 * the indicators. onTabChanged recolours them on every switch.
 */
package com.hx.ecity.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * 主框架：首页、应用、收藏、更多四个标签
 */
public class FrameActivity extends TabActivity implements TabHost.OnTabChangeListener {
	private TabHost tabHost;
	/**
	 * tabClasses, tabTexts and tabIcons are parallel: index i gives the page class, label and icon
	 * of tab i, so all three must have the same length.
	 */
	private Class[] tabClasses = { ECityMainActivity.class, AppMenuActivity.class,
			KeepActivity.class, MoreActivity.class };
	private int[] tabTexts = { R.string.tab_home, R.string.tab_menu,
			R.string.tab_collection, R.string.tab_more };
	private int[] tabIcons = { R.drawable.tab_home, R.drawable.tab_menu,
			R.drawable.tab_collection, R.drawable.tab_more };
	private TextView[] tabTextViews = new TextView[tabClasses.length];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frame);
		tabHost = getTabHost();
		for (int i = 0; i < tabClasses.length; i++) {
			View tabItem = LayoutInflater.from(this).inflate(R.layout.tabitem, null);
			((ImageView) tabItem.findViewById(R.id.tab_item_imageview)).setImageResource(tabIcons[i]);
			tabTextViews[i] = (TextView) tabItem.findViewById(R.id.tab_item_textview);
			tabTextViews[i].setText(tabTexts[i]);
			// 收到的参数交给各标签的页面（如应用页的chooseAppMenu）
			Intent intent = new Intent(this, tabClasses[i]);
			if (getIntent().getExtras() != null) {
				intent.putExtras(getIntent().getExtras());
			}
			// The tab tag is the index as text, for example "0" for the home page.
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(tabItem).setContent(intent));
		}
		// Only "1" or "2" change the starting tab; any other value, or no value, leaves tab 0.
		String choosetab = getIntent().getStringExtra("choosetab");
		if ("1".equals(choosetab)) {
			tabHost.setCurrentTab(1);
		} else if ("2".equals(choosetab)) {
			tabHost.setCurrentTab(2);
		}
		tabHost.setOnTabChangedListener(this);
		// Called once by hand, because registering the listener does not fire it for the tab
		// already showing.
		onTabChanged(tabHost.getCurrentTabTag());
	}

	/**
	 * 选中的标签文字变色
	 */
	@Override
	public void onTabChanged(String tabId) {
		// Colours come from getCurrentTab rather than tabId, so exactly the tab on screen gets the
		// selected colour.
		for (int i = 0; i < tabClasses.length; i++) {
			tabTextViews[i].setTextColor(getResources().getColor(
					i == tabHost.getCurrentTab() ? R.color.ecity_tab_selected : R.color.ecity_tab_default));
		}
	}
}
