/*
 * Tests the traffic-violation query form against the stub traffic site. Helpers wait for the
 * captcha image, read the session's code by reflecting into the screen's api object and its
 * DefaultHttpClient cookies, and fill and submit the form, returning the newest alert dialog's
 * message. Tests cover the form's own field checks, the site's error answers, and a date-ranged
 * result that opens CLWZmxActivity.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.hx.ecity.util.ReflectUtil;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JTWZActivityQueryTest {
	@BeforeClass
	public static void server() throws Exception {
		stub.StubServer.ensureStarted();
	}

	/**
	 * Built in a field initializer, so JUnit creates a fresh screen for every test method.
	 */
	private JTWZActivityQuery screen = Robolectric.setupActivity(JTWZActivityQuery.class);

	/** Waits until the screen's session is open and its captcha shown. */
	private void captchaShown() throws InterruptedException {
		// Every helper waits on this first, because the form is only usable once the captcha
		// drawable has been set.
		UiPoll.waitFor(() -> ((ImageView) screen.findViewById(R.id.randomImg)).getDrawable() != null);
	}

	/** The code the site drew for this screen's session (read off the image by a person). */
	private String captcha() throws InterruptedException {
		captchaShown();
		// Reflection reaches the private api field and its HTTP client; the value of the first
		// cookie in that client's store is passed to TrafficSite.codeOf, which maps it to the code
		// drawn for that session.
		Object api = ReflectUtil.getValueByObjAName(screen, "api");
		DefaultHttpClient client = (DefaultHttpClient) ReflectUtil.getValueByObjAName(api, "client");
		return stub.TrafficSite.codeOf(client.getCookieStore().getCookies().get(0).getValue());
	}

	/** Fills the form, presses 查询 and returns the dialog's message. */
	private String query(String plate, String engine, String rand) throws InterruptedException {
		captchaShown();
		((EditText) screen.findViewById(R.id.edit_1)).setText(plate);
		((EditText) screen.findViewById(R.id.edit_2)).setText(engine);
		((EditText) screen.findViewById(R.id.edit_3)).setText(rand);
		// The previous dialog is kept so the wait below can tell a new dialog from one left by an
		// earlier query in the same test.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		screen.findViewById(R.id.startBtn).performClick();
		// The wait also ends when an activity start is queued, because a successful query opens
		// the detail screen rather than a dialog; callers then ignore the returned message.
		UiPoll.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				|| shadowOf(screen).peekNextStartedActivity() != null);
		// String.valueOf turns a null message into the text "null" instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void formShowsCaptchaAndCarTypes() throws InterruptedException {
		captchaShown();
		ImageView img = (ImageView) screen.findViewById(R.id.randomImg);
		// 60 is the pixel width of the captcha bitmap as served by the stub site.
		assertEquals(60, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		Spinner types = (Spinner) screen.findViewById(R.id.cartypespinner);
		assertEquals(25, types.getCount());
		assertEquals("小型汽车", types.getSelectedItem().toString());
	}

	@Test
	public void refusesMissingFieldsAndTwoCharacterPlate() throws InterruptedException {
		assertEquals("请输入车牌号！", query("", "678901", "1234"));
		assertEquals("请输入发动机号！", query("苏A12345", "", "1234"));
		assertEquals("请输入验证码！", query("苏A12345", "678901", ""));
		// A non-empty two-character plate passes the empty check but gets its own message.
		assertEquals("车牌号不正确!", query("苏A", "678901", "1234"));
	}

	@Test
	public void siteAnswersAreShown() throws InterruptedException {
		// "00000" is a wrong code on purpose; the next two queries use the real code, so their
		// messages are the site's answers about the plate and engine number.
		assertEquals("请输入正确的验证码!", query("苏A12345", "678901", "00000"));
		assertEquals("输入的信息不正确!", query("苏A12345", "000000", captcha()));
		assertEquals("数据库中无违法记录!", query("苏A54321", "123456", captcha()));
	}

	@Test
	public void violationsInTheChosenRangeOpenTheDetailScreen() throws InterruptedException {
		// DatePickerDialog months are zero-based, so 0 is the first month and 11 the last; the
		// range covers both years whole.
		pickDate(R.id.timeBtnBegin, 2023, 0, 1);
		pickDate(R.id.timeBtnEnd, 2024, 11, 31);
		query("苏A12345", "678901", captcha());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(CLWZmxActivity.class.getName(), next.getComponent().getClassName());

		CLWZmxActivity detail = Robolectric.buildActivity(CLWZmxActivity.class, next).setup().get();
		WebView web = (WebView) detail.findViewById(R.id.clwzwebview);
		// The detail screen renders its records with loadDataWithBaseURL, so the shadow's last
		// such call holds the generated HTML.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("中山路与汉中路路口") && html.contains("龙蟠中路"));
		assertFalse(html.contains("长江大桥")); // 2021: before the chosen range
	}

	/**
	 * The positive click is delivered through the main looper, so the looper is idled before the
	 * chosen date is relied on.
	 */
	private void pickDate(int button, int year, int month, int day) {
		screen.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
