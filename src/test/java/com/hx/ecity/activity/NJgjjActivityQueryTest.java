/*
 * Drives the login form of NJgjjActivityQuery. It checks that an empty account is refused without
 * starting a screen and that a wrong password is reported. It also checks that a right password
 * opens NJgjjActivityBasic with the account's data, after the intent has gone through a Parcel.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NJgjjActivityQueryTest {
	@BeforeClass
	public static void server() throws Exception {
		StubServer.ensureStarted();
	}

	/**
	 * Fills the account and password fields and presses start. Results arrive later as a dialog or
	 * a started activity.
	 */
	private NJgjjActivityQuery login(String account, String pwd) {
		NJgjjActivityQuery a = Robolectric.setupActivity(NJgjjActivityQuery.class);
		((EditText) a.findViewById(R.id.edit_1)).setText(account);
		((EditText) a.findViewById(R.id.edit_2)).setText(pwd);
		a.findViewById(R.id.startBtn).performClick();
		return a;
	}

	@Test
	public void emptyAccountIsRefused() throws Exception {
		NJgjjActivityQuery a = login("", "123456");
		// The refusal comes as a dialog, and no next activity may have been started.
		assertEquals("帐号是必填项！", UiPoll.dialog());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordIsSaid() throws Exception {
		login("320102198001011234", "000000");
		assertEquals("用户名或密码错误!", UiPoll.dialog());
	}

	@Test
	public void rightPasswordOpensThatAccountsBasicInfo() throws Exception {
		NJgjjActivityQuery a = login("320102198001011234", "123456");
		// peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
		// below can still take it.
		UiPoll.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// The api goes on in the Bundle as on a device: serialized, read back as a copy.
		Parcel p = Parcel.obtain();
		// Writing to a Parcel and reading back from position 0 gives a new Intent built from the
		// bytes. The basic screen therefore works with a deserialized api rather than the same
		// object.
		shadowOf(a).getNextStartedActivity().writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		NJgjjActivityBasic basic = Robolectric.buildActivity(NJgjjActivityBasic.class, copy).setup().get();
		WebView web = basic.findViewById(R.id.webview);
		UiPoll.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("张明") && html.contains("20800.00"));
	}
}
