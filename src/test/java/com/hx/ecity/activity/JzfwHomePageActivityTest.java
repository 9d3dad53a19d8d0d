/*
 * Checks that grid positions 0, 1 and 2 on the home-service page start JzfwQueryActivity,
 * JzfwOrderListActivity and JzfwMoreActivity.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JzfwHomePageActivityTest {
	@Test
	public void menuOpensStaffOrdersAndSettings() {
		JzfwHomePageActivity a = Robolectric.buildActivity(JzfwHomePageActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.jzfwgridview);
		Class<?>[] opened = { JzfwQueryActivity.class, JzfwOrderListActivity.class, JzfwMoreActivity.class };
		for (int i = 0; i < opened.length; i++) {
			// With a null view, the click passes position and id i; lastStarted drains the queue,
			// so each check sees only the start from this click.
			grid.performItemClick(null, i, i);
			assertEquals(opened[i].getName(), Jzfw.lastStarted().getComponent().getClassName());
		}
	}
}
