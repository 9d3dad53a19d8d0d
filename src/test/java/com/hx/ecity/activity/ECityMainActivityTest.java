/*
 * Walks the home tab end to end. With firstLoginFlag cleared, FrameActivity is built from
 * LoadMainTest's start intent, and the intent behind its current tab builds ECityMainActivity. The
 * test then checks the weather line from the stub data, the news flipper's target, a hot-app entry
 * and the exit dialog.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ECityMainActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		StubServer.ensureStarted();
	}

	@Test
	public void homeTabShowsWeatherOpensNewsAndHotAppsAndExits() throws Exception {
		// Written before the frame is built, so anything the frame reads from hxCookie while it is
		// created already sees this value.
		RuntimeEnvironment.getApplication().getSharedPreferences("hxCookie", Context.MODE_PRIVATE)
				.edit().putString("firstLoginFlag", "N").commit();
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, LoadMainTest.start()).setup().get();
		// The current tab's content intent is taken from the tab spec and built by hand, so the
		// home screen gets the extras the frame gave it.
		Intent home = shadowOf(shadowOf(frame.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		ECityMainActivity main = Robolectric.buildActivity(ECityMainActivity.class, home).setup().get();
		// data/weather.tsv: 101190101
		assertEquals("南京,多云转晴", ((TextView) main.findViewById(R.id.top_weather)).getText().toString());
		assertEquals("18℃~9℃", ((TextView) main.findViewById(R.id.top_weathertemp)).getText().toString());

		((ViewFlipper) main.findViewById(R.id.flipper)).getChildAt(0).performClick();
		Intent news = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsContentActivity.class.getName(), news.getComponent().getClassName());
		// The expected URL is built on the stub server's port, so the first flipper child must
		// point at news page 1 served by that stub.
		assertEquals("http://127.0.0.1:" + StubServer.PORT + "/pages/news/1.html", news.getStringExtra("newsurl"));

		((LinearLayout) main.findViewById(R.id.dynamicapklist)).getChildAt(2).performClick();
		assertEquals(NJgjjActivityQuery.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.onBackPressed();
		// onBackPressed shows a confirmation dialog, and its positive click is posted, so the
		// looper is idled before checking that the activity is finishing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
