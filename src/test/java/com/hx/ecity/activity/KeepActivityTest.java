/*
 * Tests the collection tab, KeepActivity, and the screens it leads to. The saved helper stores an
 * imsi in hxCookie and posts each app id to the stub server's keep endpoint; keep() builds the tab
 * and waits for its grid adapter. Tests check the listed apps, a failed load, removal by long
 * press, adding through ExpandActivity, and AddListActivity returning to the collection through
 * FrameActivity.
 */
package com.hx.ecity.activity;

import static com.hx.ecity.activity.UiPoll.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.hx.ecity.util.HXCookie;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The collection tab and its manage screen; each test has its own imsi, so its own saved apps on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KeepActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		stub.StubServer.ensureStarted();
	}

	/** Saves apps (ids of the stand-in's apps.tsv) for this imsi on the stand-in, as the manage screen does. */
	private static void saved(String imsi, String... ids) throws Exception {
		// The imsi is stored first so that the activity built afterwards asks for this device's
		// saved apps.
		new HXCookie(RuntimeEnvironment.getApplication().getSharedPreferences("hxCookie", Context.MODE_PRIVATE))
				.putString("imsi", imsi);
		for (String id : ids) {
			// Sent as a form body with appID and imei; port 18080 is written here directly, so it
			// has to match the port the stub server listens on.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/ecity/apk/keep").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("appID=" + id + "&imei=" + imsi).getBytes("UTF-8"));
			}
			// Any status other than 200 fails the test before a screen is built.
			assertEquals(200, c.getResponseCode());
		}
	}

	private static KeepActivity keep() throws Exception {
		KeepActivity keep = Robolectric.buildActivity(KeepActivity.class).setup().get();
		GridView grid = (GridView) keep.findViewById(R.id.keepGridview);
		// The grid adapter appears once the load has answered, and the tests read cells only after
		// that.
		waitFor(() -> grid.getAdapter() != null);
		return keep;
	}

	private static String name(GridView grid, int position) {
		return (String) ((Map) grid.getItemAtPosition(position)).get("textItem");
	}

	@Test
	public void showsTheAppsSavedForThisPhone() throws Exception {
		saved("keep-show", "9", "4");
		GridView grid = (GridView) keep().findViewById(R.id.keepGridview);
		// Position 0 is the add entry ahead of the saved apps, so two saved apps give three cells,
		// listed in the order they were saved (9, then 4).
		assertEquals(3, grid.getCount());
		assertEquals("添加收藏", name(grid, 0));
		assertEquals("地铁查询", name(grid, 1));
		assertEquals("公积金", name(grid, 2));
	}

	@Test
	public void failedLoadSaysSo() throws Exception {
		saved("keep-down", "9");
		stub.StubServer.down = true;
		try {
			Robolectric.buildActivity(KeepActivity.class).setup();
			// The load fails while down is set, and the screen reports it in a dialog.
			assertEquals("从服务器获取数据失败，请联系管理员!", UiPoll.dialog());
		} finally {
			stub.StubServer.down = false;
		}
	}

	@Test
	public void longPressRemovesAppWithoutLaunchingIt() throws Exception {
		saved("keep-remove", "9");
		KeepActivity keep = keep();
		GridView grid = (GridView) keep.findViewById(R.id.keepGridview);
		// Child 1 is the saved app, not the add entry at child 0; the touch lands 5 pixels inside
		// its top-left corner.
		View cell = grid.getChildAt(1);
		float x = cell.getLeft() + 5, y = cell.getTop() + 5;
		long t = SystemClock.uptimeMillis();
		// The press is held for two seconds of idled looper time so it counts as a long press; the
		// null check below shows that the following up event did not count as a tap that launches
		// the app.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(keep).getNextStartedActivity());
		// The long press opens a dialog with a delete button, and deleting then asks for
		// confirmation in an alert.
		ShadowDialog.getLatestDialog().findViewById(R.id.deletebutton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Removal answers asynchronously; one cell left means only the add entry remains.
		waitFor(() -> grid.getCount() == 1);
		assertTrue(keep.getApkList().isEmpty());
	}

	@Test
	public void addingInManageScreenSavesTheApp() throws Exception {
		saved("keep-add");
		KeepActivity keep = keep();
		GridView grid = (GridView) keep.findViewById(R.id.keepGridview);
		// Position 0 is the add entry, which starts the manage screen.
		grid.performItemClick(grid.getChildAt(0), 0, 0); // 添加收藏
		Intent manage = shadowOf(keep).getNextStartedActivity();
		ExpandActivity expand = Robolectric.buildActivity(ExpandActivity.class, manage).setup().get();
		ExpandableListView list = (ExpandableListView) expand.findViewById(R.id.elist);
		waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter before = list.getExpandableListAdapter();
		assertEquals("0", ((Map) before.getChild(1, 0)).get("ischeckedicon")); // 便民服务: 公积金
		list.expandGroup(1);
		// With only group 1 expanded, flat position 0 is group 0, position 1 is group 1, and
		// position 2 is group 1's first child.
		list.performItemClick(null, 2, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After saving, the manage screen sets a new adapter, so a changed adapter marks the
		// reload.
		waitFor(() -> list.getExpandableListAdapter() != before);
		assertEquals("1", ((Map) list.getExpandableListAdapter().getChild(1, 0)).get("ischeckedicon"));
		// The KeepActivity built earlier sees the new app through getApkList without being
		// rebuilt.
		assertEquals("公积金", ((Map) keep.getApkList().get(0)).get("appName"));
	}

	@Test
	public void moreServicesOpensAddListWhoseChoiceReturnsToCollection() throws Exception {
		saved("keep-addlist", "7"); // 更多服务: the stand-in names AddListActivity
		KeepActivity keep = keep();
		GridView grid = (GridView) keep.findViewById(R.id.keepGridview);
		// Child 1 is saved app 7, whose entry opens AddListActivity instead of launching an app.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent open = shadowOf(keep).getNextStartedActivity();
		assertEquals(AddListActivity.class.getName(), open.getComponent().getClassName());
		AddListActivity add = Robolectric.buildActivity(AddListActivity.class, open).setup().get();
		ListView list = (ListView) add.findViewById(R.id.addListView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent back = shadowOf(add).getNextStartedActivity();
		assertEquals(FrameActivity.class.getName(), back.getComponent().getClassName());
		// Choosing an entry returns to FrameActivity with choosetab 2 and finishes
		// AddListActivity.
		assertEquals("2", back.getStringExtra("choosetab"));
		assertTrue(add.isFinishing());
	}
}
