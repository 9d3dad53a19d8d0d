/*
 * Tests booking a housekeeper and reading the order back. The first test registers, trips the
 * begin-after-end check, books, and opens the order from JzfwOrderListActivity to compare its
 * fields. The second creates 11 orders, then toggles StubServer.down to show that both the first
 * load and a later page report a failed fetch and that the failed page is fetched again.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JzfwReserveActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		stub.StubServer.ensureStarted();
	}

	/**
	 * Month index 4 is zero-based, which is why the order screen later shows month 5.
	 */
	private static void pick(JzfwReserveActivity a, int button, int day) {
		a.findViewById(button).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(2030, 4, day);
		Jzfw.confirm(d);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void booksAndTheOrderOpensFromMyOrders() throws Exception {
		Jzfw.registered("book1", new Intent());
		JzfwReserveActivity a = Robolectric.buildActivity(JzfwReserveActivity.class,
				new Intent().putExtra("id", "2").putExtra("name", "李桂兰")).setup().get();
		Jzfw.type(a, R.id.reservecontent, "打扫两居室");
		pick(a, R.id.timeBtnBegin, 10);
		// The end day 9 falls before the begin day 10, so the first press gets the begin-after-end
		// message; the single order found later shows that this press made no booking.
		pick(a, R.id.timeBtnEnd, 9);
		a.findViewById(R.id.reserveBtn).performClick();
		Jzfw.expectMessage("开始时间不能大于结束时间！");
		pick(a, R.id.timeBtnEnd, 12);
		a.findViewById(R.id.reserveBtn).performClick();
		Jzfw.expectMessage("预约成功");

		JzfwOrderListActivity orders = Robolectric.buildActivity(JzfwOrderListActivity.class).setup().get();
		final ListView list = (ListView) orders.findViewById(R.id.orderListView);
		UiPoll.waitFor(() -> list.getAdapter() != null);
		// The account is new, so its order list holds exactly the one booking just made.
		assertEquals(Arrays.asList("李桂兰"), Jzfw.column(list, "housekeepername"));
		list.performItemClick(null, 0, 0);
		// Clicking the row starts JzfwOrderActivity; that intent is replayed to build the order
		// screen.
		final JzfwOrderActivity order = Robolectric.buildActivity(JzfwOrderActivity.class, Jzfw.lastStarted()).setup().get();
		// The fields fill after a request, so a non-empty housekeeper name marks the screen ready.
		UiPoll.waitFor(() -> text(order, R.id.jzrytv).length() > 0);
		assertEquals(Arrays.asList("李桂兰", "2030-5-10", "2030-5-12", "打扫两居室", "待确认"), Arrays.asList(text(order, R.id.jzrytv),
				text(order, R.id.orderbegindate), text(order, R.id.orderenddate), text(order, R.id.ordercontent), text(order, R.id.orderstatus)));
	}

	@Test
	public void myOrdersTellAFailedLoadAndAskAFailedPageAgain() throws Exception {
		Jzfw.registered("book11", new Intent());
		JzfwReserveActivity a = Robolectric.buildActivity(JzfwReserveActivity.class, new Intent().putExtra("id", "1")).setup().get();
		for (int i = 0; i < 11; i++) { // two pages of orders
			// reserveFromServer is called directly for the logged-in user id, bypassing the form
			// to create orders quickly.
			a.reserveFromServer(Jzfw.cookie().getString("jzfwuserid"), "1", "2030-5-1", "2030-5-2", "打扫");
		}
		final String failed = "从服务器获取数据失败，请联系管理员!";
		stub.StubServer.down = true;
		try {
			Robolectric.buildActivity(JzfwOrderListActivity.class).setup();
			UiPoll.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
			// Cleared so the wait for the next failure cannot be satisfied by this toast.
			ShadowToast.reset();
			stub.StubServer.down = false;
			final ListView list = (ListView) Robolectric.buildActivity(JzfwOrderListActivity.class).setup().get()
					.findViewById(R.id.orderListView);
			UiPoll.waitFor(() -> list.getAdapter() != null);
			// The server goes down only after the first page is in, so the failure hits the second
			// page.
			stub.StubServer.down = true;
			Jzfw.more(list).performClick();
			UiPoll.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
			stub.StubServer.down = false;
			Jzfw.more(list).performClick();
			// After the server is back, a second press must load the page that failed; 11 rows
			// means no order was lost or doubled.
			UiPoll.waitFor(() -> Jzfw.column(list, "housekeepername").size() == 11);
		} finally {
			stub.StubServer.down = false;
		}
	}
}
