/*
 * Tests the home-service login screen. An account registered through Jzfw.registered is logged out
 * by blanking jzfwuserid, then a wrong and a right password are tried. A second test shows that an
 * unreachable server gives a network message, not a login failure.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JzfwLoginActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		stub.StubServer.ensureStarted();
	}

	@Test
	public void logsInAndRefusesAWrongPassword() throws Exception {
		Jzfw.registered("login1", new Intent());
		String id = Jzfw.cookie().getString("jzfwuserid");
		// Registration already logged the account in, so its id is saved and then blanked to reach
		// a logged-out state that the login must restore.
		Jzfw.cookie().putString("jzfwuserid", "");
		JzfwLoginActivity a = Robolectric.buildActivity(JzfwLoginActivity.class).setup().get();
		Jzfw.type(a, R.id.jzfwaccounttext, "login1");
		Jzfw.type(a, R.id.jzfwloginpwdtext, "654321");
		a.findViewById(R.id.jzfwloginButton).performClick();
		Jzfw.expectMessage("登录失败，账户或密码不正确");
		assertEquals("", Jzfw.cookie().getString("jzfwuserid"));

		Jzfw.type(a, R.id.jzfwloginpwdtext, "123456");
		a.findViewById(R.id.jzfwloginButton).performClick();
		Jzfw.expectMessage("登录成功");
		// A good login stores the same id that registration got, which shows the server matched
		// the existing account.
		assertEquals(id, Jzfw.cookie().getString("jzfwuserid"));
		assertFalse(a.isFinishing()); // the message stays until its button is pressed
		Jzfw.confirm(ShadowAlertDialog.getLatestAlertDialog());
		// lastStarted drains all queued starts, so the check is against the newest one, made by
		// the dialog's button.
		assertEquals(JzfwHomePageActivity.class.getName(), Jzfw.lastStarted().getComponent().getClassName());
	}

	@Test
	public void aServerThatCannotBeReachedIsNotAWrongPassword() throws Exception {
		JzfwLoginActivity a = Robolectric.buildActivity(JzfwLoginActivity.class).setup().get();
		Jzfw.type(a, R.id.jzfwaccounttext, "login2");
		Jzfw.type(a, R.id.jzfwloginpwdtext, "123456");
		// login2 is never registered, so the network message cannot come from a password check;
		// down is reset in finally so later tests can reach the server.
		stub.StubServer.down = true;
		try {
			a.findViewById(R.id.jzfwloginButton).performClick();
			Jzfw.expectMessage("网络连接异常！");
		} finally {
			stub.StubServer.down = false;
		}
	}
}
