/*
 * Drives the launch screen LoadMain under Robolectric against the StubServer, which is started
 * once for the class. start and waitStarted press the start dialog, then run the main looper and
 * confirm any later dialog until LoadMain starts its next screen. Other test classes reuse these
 * helpers and swipeLeft. The tests cover a first start through the welcome pages to the home tab,
 * a second start that skips them, a missing network, a version check retried after failing, a
 * failed load, and the dot thread ending on destroy. The "hxCookie" preferences and
 * StubServer.down are shared state, and each test that sets down puts it back in a finally block.
 */
package com.hx.ecity.activity;

import static com.hx.ecity.activity.UiPoll.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.hx.ecity.widget.ScrollLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoadMainTest {
	@BeforeClass
	public static void server() throws Exception {
		// Runs before any test of the class, so the app's requests have a server to reach.
		StubServer.ensureStarted();
	}

	/** Starts LoadMain, presses the start dialog's 确定 and waits for the screen it hands on to. */
	static Intent start() throws InterruptedException {
		// setup() takes the activity through create, start and resume, so the start dialog is
		// already showing when the next line fetches it.
		LoadMain loadMain = Robolectric.buildActivity(LoadMain.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return waitStarted(loadMain, dialog);
	}

	/** Runs the looper until a starts a screen, answering 确认 to the server's "you are user N" dialog. */
	static Intent waitStarted(Activity a, AlertDialog startDialog) throws InterruptedException {
		// Allows at most 200 rounds with a 50 ms sleep each, roughly ten seconds, before giving
		// up. The sleep lets LoadMain's background threads post their results for the next idle()
		// to run.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The start dialog is skipped by identity so it is not clicked again. Any other dialog
			// still showing is confirmed, which is how the server's user-number dialog on a first
			// start gets past.
			if (d != startDialog && d.isShowing()) {
				d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			// getNextStartedActivity removes the intent it returns, so each started screen is
			// handed to the caller only once.
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		throw new AssertionError(a + " started nothing");
	}

	/** A finger drawn from right to left across the pages. */
	static void swipeLeft(ScrollLayout pages) {
		// Both events share one down time, and the up comes 100 ms later. With a width of 480 the
		// finger goes down at x 432 and lifts at x 48, an 80% leftward drag with no move events in
		// between.
		long t = SystemClock.uptimeMillis();
		int w = pages.getWidth();
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, 100, 0));
	}

	@Test
	public void firstStartShowsWelcomePagesThenHomeTabWithNewsAndHotApps() throws Exception {
		Intent welcome = start();
		assertEquals(WelcomeIntroductActivity.class.getName(), welcome.getComponent().getClassName());
		WelcomeIntroductActivity w = Robolectric.buildActivity(WelcomeIntroductActivity.class, welcome).setup().get();
		ScrollLayout pages = (ScrollLayout) w.findViewById(R.id.ScrollLayout);
		// Starting at 1 gives one swipe fewer than the page count, so 3 pages take 2 swipes to
		// reach the last.
		for (int i = 1; i < pages.getChildCount(); i++) {
			swipeLeft(pages);
		}
		// Passing the last page stores the first-login flag "N", which is what lets
		// secondStartGoesStraightToFrame skip the welcome screen.
		assertEquals("N", w.getSharedPreferences("hxCookie", Context.MODE_PRIVATE).getString("firstLoginFlag", null));
		assertTrue(w.isFinishing());

		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, shadowOf(w).getNextStartedActivity()).setup().get();
		assertEquals(0, frame.getTabHost().getCurrentTab());
		// The current tab's content intent is read from its spec, and the home activity is built
		// from it here by hand.
		Intent home = shadowOf(shadowOf(frame.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		ECityMainActivity main = Robolectric.buildActivity(ECityMainActivity.class, home).setup().get();
		ViewFlipper news = (ViewFlipper) main.findViewById(R.id.flipper);
		// The expected news headline, app name and icon are the data the StubServer serves for the
		// home tab.
		assertEquals("玄武湖樱花进入最佳观赏期", ((TextView) news.getChildAt(0)).getText().toString());
		View app = ((LinearLayout) main.findViewById(R.id.dynamicapklist)).getChildAt(0);
		assertEquals("金陵新闻", ((TextView) app.findViewById(R.id.app_name)).getText().toString());
		ImageView icon = (ImageView) app.findViewById(R.id.app_icon);
		assertEquals(R.drawable.icon_news, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void secondStartGoesStraightToFrame() throws Exception {
		// commit() writes synchronously, so the flag is stored before LoadMain reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("hxCookie", Context.MODE_PRIVATE)
				.edit().putString("firstLoginFlag", "N").commit();
		assertEquals(FrameActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkSaysSoAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes LoadMain show its network error dialog instead of the start
		// dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoadMain loadMain = Robolectric.buildActivity(LoadMain.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络连接异常！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, so the finish it causes can be observed.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loadMain.isFinishing());
	}

	/** Waits for LoadMain's version and ad check (the dot thread is the other thread of LoadMain's own). */
	private static void checked() throws InterruptedException {
		// Takes a snapshot of live threads and joins those whose class is nested in LoadMain,
		// leaving out MyThread, the dot thread. Matching threads from earlier LoadMain instances
		// are joined too, and join returns at once for any that have ended.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getEnclosingClass() == LoadMain.class && !(t instanceof LoadMain.MyThread)) {
				t.join();
			}
		}
	}

	@Test
	public void versionCheckThatFailedIsDoneAgainAtNextStart() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		StubServer.down = true;
		try {
			// create() alone is enough here, and checked() waits for the check thread that it
			// launches.
			Robolectric.buildActivity(LoadMain.class).create();
			checked();
		} finally {
			StubServer.down = false;
		}
		// A failed check leaves lastUpdateTime unset, read as 0. The next create() therefore
		// checks again and, with the server up, stores a positive time.
		assertEquals(0, app.getSharedPreferences("hxCookie", Context.MODE_PRIVATE).getLong("lastUpdateTime", 0));
		Robolectric.buildActivity(LoadMain.class).create();
		checked();
		assertTrue(app.getSharedPreferences("hxCookie", Context.MODE_PRIVATE).getLong("lastUpdateTime", 0) > 0);
	}

	@Test
	public void failedLoadSaysSoAndStays() throws Exception {
		StubServer.down = true;
		try {
			LoadMain loadMain = Robolectric.buildActivity(LoadMain.class).setup().get();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The failure toast is polled for, and after it appears no next screen may have been
			// started.
			waitFor(() -> "从服务器获取数据失败，请联系管理员!".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(loadMain).getNextStartedActivity());
		} finally {
			StubServer.down = false;
		}
	}

	@Test
	public void dotThreadEndsWithTheScreen() throws Exception {
		ActivityController<LoadMain> c = Robolectric.buildActivity(LoadMain.class).setup();
		// Reads the private field myThread by reflection. After destroy() the thread must end by
		// itself, and waitFor polls until it is no longer alive.
		Thread dots = ReflectionHelpers.getField(c.get(), "myThread");
		c.destroy();
		waitFor(() -> !dots.isAlive());
	}
}
