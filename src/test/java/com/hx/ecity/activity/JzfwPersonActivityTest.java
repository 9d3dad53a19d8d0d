/*
 * Tests the housekeeper detail screen opened with id and name extras. It checks that the cook
 * level and booking button show only for service type 30, and that booking without a login goes to
 * JzfwLoginActivity with the housekeeper id.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JzfwPersonActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		stub.StubServer.ensureStarted();
	}

	private static JzfwPersonActivity open(String id, final String name) throws Exception {
		final JzfwPersonActivity a = Robolectric.buildActivity(JzfwPersonActivity.class,
				new Intent().putExtra("id", id).putExtra("name", name)).setup().get();
		// Waiting until the name view shows the expected name marks the detail load as done; the
		// checks that follow depend on it.
		UiPoll.waitFor(() -> name.equals(((TextView) a.findViewById(R.id.xm)).getText().toString()));
		return a;
	}

	@Test
	public void showsCookLevelAndBookingButtonOnlyForServiceType30AndItAsksALogin() throws Exception {
		assertEquals(View.GONE, open("4", "刘芳").findViewById(R.id.yuyueBtn).getVisibility()); // type 20
		JzfwPersonActivity wang = open("1", "王秀英"); // type 30, cook level 中级 in data/housekeepers.tsv
		assertEquals("中级", ((TextView) wang.findViewById(R.id.cook)).getText().toString());
		View book = wang.findViewById(R.id.yuyueBtn);
		assertEquals(View.VISIBLE, book.getVisibility());
		// This test registers no account, so booking goes to login, and the housekeeper id is
		// passed along in the intent.
		book.performClick();
		Intent next = Jzfw.lastStarted();
		assertEquals(JzfwLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));
	}
}
