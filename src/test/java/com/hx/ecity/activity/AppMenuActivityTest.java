package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppMenuActivityTest {
	private AppMenuActivity menu;

	@BeforeClass
	public static void server() throws Exception {
		stub.StubServer.ensureStarted();
	}

	private AppMenuActivity menu() {
		menu = Robolectric.buildActivity(AppMenuActivity.class).setup().get();
		return menu;
	}

	private Intent next() {
		return shadowOf(menu).getNextStartedActivity();
	}

	private String opened() {
		return next().getComponent().getClassName();
	}

	/** Presses a tile at (10,10) and lets it go at (x,y). */
	private void press(int tile, float x, float y) {
		View v = menu.findViewById(tile);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Shows the page of a tab button and taps a cell of its grid. */
	private void cell(int tab, int grid, int position) {
		menu.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView g = (GridView) menu.findViewById(grid);
		g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
	}

	@Test
	public void eachPageOpensItsScreen() {
		menu();
		press(R.id.block1, 10, 10);
		assertEquals(NewsListActivity.class.getName(), opened());
		press(R.id.block3, 10, 10);
		assertEquals(WaterElectricListActivity.class.getName(), opened());
		cell(R.id.btn2, R.id.gridview2, 0);
		assertEquals(NJgjjActivityQuery.class.getName(), opened());
		cell(R.id.btn2, R.id.gridview2, 2);
		assertEquals(JzfwHomePageActivity.class.getName(), opened());
		cell(R.id.btn3, R.id.gridview3, 2);
		assertEquals(SubwayQueryActivity.class.getName(), opened());
		cell(R.id.btn3, R.id.gridview3, 3);
		assertEquals(JTWZActivityQuery.class.getName(), opened());
	}

	@Test
	public void webTileOpensBrowserWithItsUrlOnlyWhenReleasedOnIt() {
		menu();
		press(R.id.block2, -20, 10);
		assertNull(next());
		press(R.id.block2, 10, 10);
		Intent i = next();
		assertEquals(SiteBrowserActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://wap.njjt.gov.cn/wap/list/1026?channelid=21857", i.getStringExtra("url"));
	}

	@Test
	public void tileOfMissingAppDownloadsIt() throws Exception {
		menu();
		cell(R.id.btn2, R.id.gridview2, 3); // 翼支付, not installed
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		Intent install = next();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory() + "/download/", "bestpay.apk"), apk);
		assertTrue(apk.length() > 0);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
