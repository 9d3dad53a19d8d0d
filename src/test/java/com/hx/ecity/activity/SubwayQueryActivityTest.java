package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubwayQueryActivityTest {
	@Test
	public void bothTabsLoadTheirImage() throws Exception {
		SubwayQueryActivity a = Robolectric.setupActivity(SubwayQueryActivity.class);
		assertEquals("file:///android_asset/dtsk.png", shadowOf((WebView) a.findViewById(R.id.runtimewebview)).getLastLoadedUrl());
		a.getTabHost().setCurrentTab(1);
		assertEquals("file:///android_asset/dtlxpng.png", shadowOf((WebView) a.findViewById(R.id.waylinewebview)).getLastLoadedUrl());
		a.getAssets().open("dtsk.png").close();
		a.getAssets().open("dtlxpng.png").close();
	}
}
