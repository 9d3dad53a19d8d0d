/*
 * Intro screen of swipeable pages. When the user reaches the last page, it stores the first-login
 * flag as "N", opens FrameActivity and closes itself.
 */
package com.hx.ecity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.hx.ecity.util.HXCookie;
import com.hx.ecity.widget.OnViewChangeListener;
import com.hx.ecity.widget.ScrollLayout;

/**
 * 首次启动的介绍页
 */
public class WelcomeIntroductActivity extends Activity implements OnViewChangeListener {
	private ScrollLayout mScrollLayout;
	private HXCookie hxCookie;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_introduct);
		hxCookie = new HXCookie(getSharedPreferences("hxCookie", MODE_PRIVATE));
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		mScrollLayout.setOnViewChangeListener(this);
	}

	/**
	 * 最后一页是空白页，滑到这里即离开了介绍页
	 */
	@Override
	public void OnViewChange(int screen) {
		// The last page has index count minus 1, so with 4 pages screen 3 triggers; ScrollLayout
		// reports only real page changes.
		if (screen == mScrollLayout.getChildCount() - 1) {
			hxCookie.putString(HXCookie.FIRSTLOGINFLAG, "N");
			startActivity(new Intent(getApplication(), FrameActivity.class));
			finish();
		}
	}
}
