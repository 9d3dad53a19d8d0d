/*
 * Tests JzfwQueryActivity's paged list and its two filter spinners against the stub's housekeeper
 * data. The list shows 10 rows at first and 14 after load more, then is narrowed by company and by
 * service item.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JzfwQueryActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		stub.StubServer.ensureStarted();
	}

	@Test
	public void listsByCompanyAndServiceItemAndLoadsMore() throws Exception {
		JzfwQueryActivity a = Robolectric.buildActivity(JzfwQueryActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.jzfwList);
		final Spinner company = (Spinner) a.findViewById(R.id.jzgs);
		final Spinner item = (Spinner) a.findViewById(R.id.fwxm);
		// The list and both spinners fill asynchronously, so the wait covers all three (4
		// companies, 5 items) before anything is selected.
		UiPoll.waitFor(() -> list.getAdapter() != null && company.getCount() == 4 && item.getCount() == 5);
		assertEquals(10, Jzfw.column(list, "name").size());
		Jzfw.more(list).performClick();
		UiPoll.waitFor(() -> Jzfw.column(list, "name").size() == 14);
		assertEquals(14, Jzfw.column(list, "name").size());

		// Selecting an entry reloads the list with the filter, so the five rows replace the 14
		// instead of adding to them.
		company.setSelection(1); // 金陵家政服务公司
		UiPoll.waitFor(() -> Jzfw.column(list, "name").size() == 5);
		assertEquals(Arrays.asList("王秀英", "李桂兰", "张丽", "刘芳", "马桂芳"), Jzfw.column(list, "name"));
		item.setSelection(2); // 保姆
		// Both filters apply together: the service item narrows the company's five housekeepers to
		// two.
		UiPoll.waitFor(() -> Jzfw.column(list, "name").size() == 2);
		assertEquals(Arrays.asList("李桂兰", "马桂芳"), Jzfw.column(list, "name"));
	}
}
