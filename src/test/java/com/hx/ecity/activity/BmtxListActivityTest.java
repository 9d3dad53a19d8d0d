/*
 * Robolectric test that tapping the first reminder in the list starts SiteBrowserActivity, and
 * that its WebView loads that item's page from the local server.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;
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
public class BmtxListActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		StubServer.ensureStarted();
	}

	@Test
	public void reminderOpensInTheSiteBrowser() throws Exception {
		BmtxListActivity a = Robolectric.setupActivity(BmtxListActivity.class);
		// The helper from NewsListActivityTest returns the list once its items have loaded.
		ListView lv = NewsListActivityTest.loaded(a);
		lv.performItemClick(null, 0, 0);
		// The browser is built from the Intent the list started, so it reads exactly the extras
		// the list sent.
		SiteBrowserActivity browser = Robolectric.buildActivity(SiteBrowserActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.webview);
		assertEquals("http://127.0.0.1:18080/pages/news/14.html", shadowOf(web).getLastLoadedUrl());
	}
}
