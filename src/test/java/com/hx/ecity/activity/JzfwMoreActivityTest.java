/*
 * Tests JzfwMoreActivity: the logout entry clears the stored login and returns to the home-service
 * page, after which the order list redirects to login. It also checks that update() offers a
 * download naming ecity.apk while the stub.version system property is set to 2.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hx.ecity.util.Global;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JzfwMoreActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		stub.StubServer.ensureStarted();
	}

	@Test
	public void logoutClearsTheLogin() throws Exception {
		Jzfw.registered("out1", new Intent());
		JzfwMoreActivity a = Robolectric.buildActivity(JzfwMoreActivity.class).setup().get();
		// more_name03 asks for confirmation before logging out, hence the confirm call.
		a.findViewById(R.id.more_name03).performClick();
		Jzfw.confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("", Jzfw.cookie().getString("jzfwuserid"));
		// Registration had stored a user id and set jzfwislogin; logout blanks the id and writes
		// 0.
		assertEquals("0", Jzfw.cookie().getString("jzfwislogin"));
		assertEquals(JzfwHomePageActivity.class.getName(), Jzfw.lastStarted().getComponent().getClassName());
		Robolectric.buildActivity(JzfwOrderListActivity.class).setup(); // my orders now asks for a login
		assertEquals(JzfwLoginActivity.class.getName(), Jzfw.lastStarted().getComponent().getClassName());
	}

	@Test
	public void updateOffersANewerVersion() throws Exception {
		Global.serverVersion = 0; // kept by the process once a newer version was seen
		System.setProperty("stub.version", "2");
		try {
			// update() is called directly, and its dialog appears only after a request, so the
			// wait polls for a dialog whose message names ecity.apk.
			Robolectric.buildActivity(JzfwMoreActivity.class).setup().get().update();
			UiPoll.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("ecity.apk"));
		} finally {
			// The property and Global.serverVersion are process-wide, so both are reset in finally
			// to keep them from leaking into other tests.
			System.clearProperty("stub.version");
			Global.serverVersion = 0;
		}
	}
}
