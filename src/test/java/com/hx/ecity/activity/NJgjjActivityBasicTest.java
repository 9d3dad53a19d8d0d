/*
 * Checks NJgjjActivityBasic with an api that loggedIn() has already logged in; NJgjjActivityMxTest
 * reuses the same helper. A detail query for a chosen year is paged forward and back through the
 * page label, with the boundary dialogs on the first and last page. A page turn that fails while
 * the server is down is then asked again.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hx.ecity.util.njgjjAPI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NJgjjActivityBasicTest {
	@BeforeClass
	public static void server() throws Exception {
		StubServer.ensureStarted();
	}

	/** What NJgjjActivityQuery hands on after a login. */
	static Intent loggedIn() throws Exception {
		// Calls Get() and then loginURL(), which must return 0, and puts the api into the intent
		// as the query screen hands it on.
		njgjjAPI api = new njgjjAPI("320102198001011234", "123456");
		api.Get();
		assertEquals(0, api.loginURL());
		return new Intent().putExtra("api", api);
	}

	@Test
	public void detailQueryTurnsPagesOfTheChosenYear() throws Exception {
		NJgjjActivityBasic a = Robolectric.buildActivity(NJgjjActivityBasic.class, loggedIn()).setup().get();
		TextView pager = a.findViewById(R.id.pagerlookview);
		WebView web = a.findViewById(R.id.mxcxwebview);
		((Spinner) a.findViewById(R.id.queryyearspinner)).setSelection(1);
		a.findViewById(R.id.queryMxBtn).performClick();
		UiPoll.waitFor(() -> pager.getText().toString().equals("共3页 当前第1页"));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("2011-01-15"));
		a.findViewById(R.id.web_btn_back).performClick();
		// Going back from page 1 only shows the "already the first page" dialog. UiPoll.dialog()
		// reads its message.
		assertEquals("已经是第一页！", UiPoll.dialog());
		a.findViewById(R.id.web_btn_forward).performClick();
		UiPoll.waitFor(() -> pager.getText().toString().equals("共3页 当前第2页"));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("部分提取"));
		a.findViewById(R.id.web_btn_forward).performClick();
		UiPoll.waitFor(() -> pager.getText().toString().equals("共3页 当前第3页"));
		a.findViewById(R.id.web_btn_forward).performClick();
		assertEquals("已经是最后一页！", UiPoll.dialog());
		a.findViewById(R.id.web_btn_back).performClick();
		UiPoll.waitFor(() -> pager.getText().toString().equals("共3页 当前第2页"));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("2011-06-15"));
	}

	@Test
	public void failedPageTurnAsksThatPageAgain() throws Exception {
		NJgjjActivityBasic a = Robolectric.buildActivity(NJgjjActivityBasic.class, loggedIn()).setup().get();
		TextView pager = a.findViewById(R.id.pagerlookview);
		WebView web = a.findViewById(R.id.mxcxwebview);
		WebView basic = a.findViewById(R.id.webview);
		// The basic info is awaited before the server goes down, so its own load cannot be the
		// request that fails.
		UiPoll.waitFor(() -> shadowOf(basic).getLastLoadDataWithBaseURL() != null);
		((Spinner) a.findViewById(R.id.queryyearspinner)).setSelection(1);
		a.findViewById(R.id.queryMxBtn).performClick();
		UiPoll.waitFor(() -> pager.getText().toString().equals("共3页 当前第1页"));
		StubServer.down = true;
		try {
			a.findViewById(R.id.web_btn_forward).performClick();
			// The failed turn leaves the label at page 1, so the next forward asks for page 2
			// again and shows it.
			assertEquals("网络链接异常！请检查网络！", UiPoll.dialog());
		} finally {
			StubServer.down = false;
		}
		a.findViewById(R.id.web_btn_forward).performClick();
		UiPoll.waitFor(() -> pager.getText().toString().equals("共3页 当前第2页"));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("部分提取"));
	}
}
