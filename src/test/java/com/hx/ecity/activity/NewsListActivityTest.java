/*
 * Checks NewsListActivity's paging: 10 rows and a footer first, 13 after one load-more, then the
 * "no more data" dialog. loaded() and loadMore() are reused by NewsContentActivityTest.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsListActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		StubServer.ensureStarted();
	}

	/** The screen's list once its first page is in (rows and the load-more footer). */
	static ListView loaded(Activity a) throws Exception {
		ListView list = a.findViewById(R.id.newsListListView);
		UiPoll.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	static void loadMore(ListView list) {
		// The footer is the last adapter position. Its view is fetched from the adapter, and the
		// load-more button inside it is clicked.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.loadMoreButton).performClick();
	}

	@Test
	public void firstPageThenMoreThenNoMore() throws Exception {
		ListView list = loaded(Robolectric.setupActivity(NewsListActivity.class));
		assertEquals(10 + 1, list.getCount());
		loadMore(list);
		UiPoll.waitFor(() -> list.getCount() == 13 + 1);
		loadMore(list);
		assertEquals("您好，已无更多的数据", UiPoll.dialog());
	}
}
