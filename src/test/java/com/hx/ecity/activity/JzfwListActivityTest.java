/*
 * Tests JzfwListActivity, which takes its filters from a Bundle under the extra "bundle" and loads
 * housekeepers page by page from the stub server. One test filters by name; the other makes a page
 * load fail and asks for it again.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JzfwListActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		stub.StubServer.ensureStarted();
	}

	/** The list of the housekeepers whose name holds name, once its first page is in. */
	private static ListView list(String name) throws Exception {
		Bundle b = new Bundle();
		b.putString("name", name);
		b.putString("companyid", "");
		b.putString("serviceitem", "");
		final ListView list = (ListView) Robolectric.buildActivity(JzfwListActivity.class,
				new Intent().putExtra("bundle", b)).setup().get().findViewById(R.id.jzfwList);
		// The adapter is set once the first page is in, so its presence marks the end of loading.
		UiPoll.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void listsTheHousekeepersWhoseNameHoldsTheBundlesName() throws Exception {
		assertEquals(Arrays.asList("王秀英", "朱秀兰"), Jzfw.column(list("秀"), "name"));
	}

	@Test
	public void aPageThatFailedToLoadIsAskedAgain() throws Exception {
		// The empty name matches all 14 housekeepers, which is more than one page, so the footer
		// has a further page to fetch.
		final ListView list = list(""); // 14 housekeepers, 2 pages
		stub.StubServer.down = true;
		try {
			Jzfw.more(list).performClick();
			UiPoll.waitFor(() -> "获取数据失败，请联系管理员!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Reset in finally because down is static: a timeout here must not leave the stub
			// refusing requests for later tests.
			stub.StubServer.down = false;
		}
		// The second press must fetch the failed page again; reaching 14 rows shows it was not
		// skipped.
		Jzfw.more(list).performClick();
		UiPoll.waitFor(() -> Jzfw.column(list, "name").size() == 14);
	}
}
