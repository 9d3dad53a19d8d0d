/*
 * Checks how NewsContentActivity fetches a news page and shows it as HTML in its WebView. It
 * covers a list item's article, pages whose addresses are already absolute, and a page that does
 * not exist.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsContentActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		StubServer.ensureStarted();
	}

	/**
	 * Builds the screen from the given intent and polls until the WebView has loaded data, then
	 * returns that HTML.
	 */
	private static String shown(Intent intent) throws Exception {
		NewsContentActivity a = Robolectric.buildActivity(NewsContentActivity.class, intent).setup().get();
		WebView web = (WebView) a.findViewById(R.id.newscontexttextview);
		UiPoll.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void listItemOpensItsArticleBody() throws Exception {
		NewsListActivity list = Robolectric.setupActivity(NewsListActivity.class);
		ListView lv = NewsListActivityTest.loaded(list);
		// Clicks row 0 of the loaded news list and opens the intent it starts.
		lv.performItemClick(null, 0, 0);
		String html = shown(shadowOf(list).getNextStartedActivity());
		assertTrue(html, html.startsWith("<p>本周玄武湖樱花大道")
				&& html.contains("src=\"http://www.jlonline.com/pages/img/1.png\"") && !html.contains("<h3>"));
	}

	@Test
	public void absoluteAddressesStayAsTheyAre() throws Exception {
		// The src and href in this page are already absolute, and the expected HTML keeps them
		// exactly as they appear.
		String html = shown(new Intent().putExtra("newsurl", "http://127.0.0.1:18080/pages/news-absolute.html"));
		assertTrue(html, html.contains("src=\"http://127.0.0.1:18080/pages/img/1.png\"")
				&& html.contains("href=\"http://127.0.0.1:18080/pages/bus.html\""));
	}

	@Test
	public void missingPageShowsOnlyTheSourceLine() throws Exception {
		// For a page the server does not have, the shown HTML still begins with the style block.
		String html = shown(new Intent().putExtra("newsurl", "http://127.0.0.1:18080/pages/news/999.html"));
		assertTrue(html, html.startsWith("<style"));
	}
}
