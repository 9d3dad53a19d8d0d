package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WaterElectricListActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		StubServer.ensureStarted();
	}

	@Test
	public void noticeListOpensTheNoticePage() throws Exception {
		WaterElectricListActivity list = Robolectric.setupActivity(WaterElectricListActivity.class);
		ListView lv = NewsListActivityTest.loaded(list);
		assertEquals(4 + 1, lv.getCount());
		lv.performItemClick(null, 0, 0);
		WaterElectricActivity a = Robolectric.buildActivity(WaterElectricActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		String html = shadowOf((WebView) a.findViewById(R.id.newscontexttextview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.startsWith("<html>") && html.contains("鼓楼区部分路段停水通知"));
	}
}
