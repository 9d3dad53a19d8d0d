/*
 * Opens NJgjjActivityMx with the logged-in api from NJgjjActivityBasicTest and checks that its
 * WebView shows the account holder's basic info.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NJgjjActivityMxTest {
	@BeforeClass
	public static void server() throws Exception {
		StubServer.ensureStarted();
	}

	@Test
	public void showsTheLoggedInAccountsBasicInfo() throws Exception {
		NJgjjActivityMx a = Robolectric.buildActivity(NJgjjActivityMx.class, NJgjjActivityBasicTest.loggedIn())
				.setup().get();
		WebView web = a.findViewById(R.id.webview);
		// The info arrives from a background request, so the test polls until the WebView has
		// loaded data.
		UiPoll.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("张明"));
	}
}
