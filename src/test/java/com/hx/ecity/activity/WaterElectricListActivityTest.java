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
		WebView web = (WebView) a.findViewById(R.id.newscontexttextview);
		UiPoll.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.startsWith("<html>") && html.contains("鼓楼区部分路段停水通知"));
	}
}
