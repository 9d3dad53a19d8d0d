package com.hx.ecity.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.hx.ecity.widget.ScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * The README's start command (mvn -q test -Dtest=StartApp; the normal test run leaves it out): starts
 * the stand-in server and runs the app under Robolectric, doing only the host's part. It creates
 * LoadMain, presses the start dialog's 确定, runs the looper until LoadMain hands on, and prints each
 * screen it reaches up to the home tab. The welcome pages are swiped through as a user would, and the
 * frame's current tab is started as the device's TabHost would (Robolectric's TabHost starts none).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer.ensureStarted();
		LoadMain loadMain = Robolectric.buildActivity(LoadMain.class).setup().get();
		show(loadMain);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = null;
		// 600 rounds of at least 50 ms give LoadMain about 30 seconds to hand on.
		for (int i = 0; next == null; i++) {
			if (i == 600) {
				throw new AssertionError("LoadMain did not hand on: " + ShadowToast.getTextOfLatestToast());
			}
			// Sleeping before idling gives the worker threads time to post their results.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowAlertDialog.getLatestAlertDialog() != dialog) { // the first login's "you are user N"
				// Keeping the new dialog as the reference means each dialog is answered once.
				dialog = ShadowAlertDialog.getLatestAlertDialog();
				show(loadMain);
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			next = shadowOf(loadMain).getNextStartedActivity();
		}
		// Only a first start goes through the welcome pages; later starts go straight to
		// FrameActivity.
		if (next.getComponent().getClassName().equals(WelcomeIntroductActivity.class.getName())) {
			Activity welcome = Robolectric.buildActivity(WelcomeIntroductActivity.class, next).setup().get();
			ScrollLayout pages = (ScrollLayout) welcome.findViewById(R.id.ScrollLayout);
			print(welcome, pages.getChildCount() + " pages");
			for (int i = 1; i < pages.getChildCount(); i++) {
				LoadMainTest.swipeLeft(pages);
			}
			// After the last swipe, the welcome screen has started FrameActivity.
			next = shadowOf(welcome).getNextStartedActivity();
		}
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, next).setup().get();
		print(frame, texts(frame.getTabHost()));
		Intent tab = shadowOf(shadowOf(frame.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		// The tab's class is read from its intent, so whatever activity the current tab holds is
		// the one started.
		show(Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName())
				.asSubclass(Activity.class), tab).setup().get());
	}

	private static void show(Activity a) {
		String s = texts(a.getWindow().getDecorView());
		// Any latest dialog is fetched, but only a showing AlertDialog adds its title and message.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof AlertDialog && d.isShowing()) {
			s += " | dialog: " + shadowOf((AlertDialog) d).getTitle() + " " + shadowOf((AlertDialog) d).getMessage();
		}
		print(a, s);
	}

	private static void print(Activity a, String texts) {
		// Newlines are flattened so each screen prints on one line.
		System.out.println("== " + a.getClass().getSimpleName() + ": " + texts.replace('\n', ' '));
	}

	/** The texts of the TextViews shown (a ViewAnimator's pages all count: they take turns). */
	private static String texts(View v) {
		if (v instanceof TextView) {
			// Empty TextViews add nothing, so blank labels do not clutter the output.
			return ((TextView) v).getText().length() > 0 ? "[" + ((TextView) v).getText() + "] " : "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (g.getChildAt(i).getVisibility() == View.VISIBLE || g instanceof ViewAnimator) {
					sb.append(texts(g.getChildAt(i)));
				}
			}
		}
		return sb.toString();
	}
}
