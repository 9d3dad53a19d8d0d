/*
 * Drives the ad screen from the home screen: the main activity's ad button starts
 * CtFlowRateActivity, its send button posts to the stub server, and the test runs main-looper work
 * until the success layout and its thank-you text appear.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CtFlowRateActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		StubServer.ensureStarted();
	}

	@Test
	public void adButtonsScreenPostsAndShowsSuccess() throws Exception {
		Robolectric.buildActivity(LoadMain.class).create(); // takes the stand-in's ad settings
		ECityMainActivity main = Robolectric.buildActivity(ECityMainActivity.class).setup().get();
		main.findViewById(R.id.adImageBtn).performClick();
		CtFlowRateActivity ad = Robolectric.buildActivity(CtFlowRateActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ad.findViewById(R.id.sendbutton).performClick();
		View success = ad.findViewById(R.id.successLayout);
		// Polls up to 200 times at 50 ms, about ten seconds at most, because the answer only
		// reaches the view once queued main-looper work is run by idle().
		for (int i = 0; i < 200 && success.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, success.getVisibility());
		assertEquals("提交成功，感谢您的参与！", ((TextView) ad.findViewById(R.id.successtext)).getText().toString());
	}
}
