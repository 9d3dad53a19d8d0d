/*
 * Opens the message list through MoreActivity's message entry, then checks paging, a page retried
 * after a failure, opening a message, and a failed message load that leaves the page empty.
 * StubServer.down is reset in finally by every test that sets it.
 */
package com.hx.ecity.activity;

import static com.hx.ecity.activity.UiPoll.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The stand-in serves 12 messages, newest first. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		stub.StubServer.ensureStarted();
	}

	/**
	 * The list is opened by clicking MoreActivity's entry, so it receives the intent that screen
	 * builds.
	 */
	private static MessageListActivity list() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_namemessage).performClick();
		return Robolectric.buildActivity(MessageListActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
	}

	@Test
	public void listPagesTenAtATimeUntilTheLast() throws Exception {
		ListView lv = (ListView) list().findViewById(R.id.messageListView);
		// The first page's 10 rows plus the load-more footer count as 11. The second page adds the
		// last 2 of 12 messages, making 13.
		waitFor(() -> lv.getCount() == 11); // 10 and the footer
		lv.findViewById(R.id.loadMoreButton).performClick();
		waitFor(() -> lv.getCount() == 13);
		// With every message shown, the third tap brings up the "no more data" dialog at once, so
		// it is asserted without waiting.
		lv.findViewById(R.id.loadMoreButton).performClick();
		assertEquals("您好，已无更多的数据", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void pageThatFailedToLoadComesOnTheNextTap() throws Exception {
		ListView lv = (ListView) list().findViewById(R.id.messageListView);
		waitFor(() -> lv.getCount() == 11);
		// A tap with the server down only raises the failure toast, and the count stays at 11. The
		// next tap, with the server back, asks for the same second page, so the count reaches
		// exactly 13.
		StubServer.down = true;
		try {
			lv.findViewById(R.id.loadMoreButton).performClick();
			waitFor(() -> "从服务器获取数据失败，请联系管理员!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.down = false;
		}
		lv.findViewById(R.id.loadMoreButton).performClick();
		waitFor(() -> lv.getCount() == 13);
	}

	@Test
	public void messageOpensWithItsContent() throws Exception {
		MessageListActivity list = list();
		ListView lv = (ListView) list.findViewById(R.id.messageListView);
		waitFor(() -> lv.getCount() == 11);
		// Row 0 holds the newest message, which the server serves with id "1".
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("messageId"));
		MessageContentActivity content = Robolectric.buildActivity(MessageContentActivity.class, open).setup().get();
		WebView web = (WebView) content.findViewById(R.id.newscontexttextview);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("欢迎使用城市生活服务"));
	}

	@Test
	public void messageThatFailsToLoadLeavesThePageEmpty() throws Exception {
		StubServer.down = true;
		try {
			MessageContentActivity content = Robolectric.buildActivity(MessageContentActivity.class,
					new Intent().putExtra("messageId", "1")).setup().get();
			// There is no on-screen change to poll for here, so the test sleeps instead. idle()
			// then runs anything the failed request posted, and the WebView must still have had no
			// data loaded.
			Thread.sleep(1000); // the failed request's thread
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf((WebView) content.findViewById(R.id.newscontexttextview)).getLastLoadDataWithBaseURL());
		} finally {
			StubServer.down = false;
		}
	}
}
