package com.hx.ecity.activity;

import static com.hx.ecity.activity.AppMenuActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.hx.ecity.util.Global;
import com.hx.ecity.util.HXCookie;

import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	private HXCookie cookie;
	private MoreActivity more;

	@BeforeClass
	public static void server() throws Exception {
		stub.StubServer.ensureStarted();
	}

	@Before
	public void start() {
		cookie = new HXCookie(RuntimeEnvironment.getApplication().getSharedPreferences("hxCookie", Context.MODE_PRIVATE));
		cookie.putString("sendmessage", "0"); // as LoadMain sets it on first start
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	@After
	public void versions() {
		System.clearProperty("stub.version");
		Global.serverVersion = 0; // kept by the process once a newer version was seen
	}

	private AlertDialog confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void updateSaysNothingNewerWhenServerHasThisVersion() throws Exception {
		more.findViewById(R.id.more_name01).performClick();
		waitFor(() -> "暂无可以更新！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void updateOffersDownloadOfNewerVersion() throws Exception {
		System.setProperty("stub.version", "2");
		more.findViewById(R.id.more_name01).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("ecity.apk"));
	}

	@Test
	public void messageSwitchStartsAndStopsTheService() {
		more.findViewById(R.id.more_name02).performClick();
		confirm();
		assertEquals(MessageService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("1", cookie.getString("sendmessage"));
		more.findViewById(R.id.more_name02).performClick();
		confirm();
		assertEquals(MessageService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals("0", cookie.getString("sendmessage"));
	}

	@Test
	public void newMessageOnServerGivesNotificationOpeningLoadMain() throws Exception {
		cookie.putString("sendmessage", "1");
		// the last notice was before the newest stand-in message only
		cookie.putString("sendmessagetime", "" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-27 00:00:00").getTime());
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) more.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() == 1);
		service.destroy();
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您有1条新消息", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("欢迎使用城市生活服务", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(LoadMain.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void feedbackIsSentAndEmptyOneIsRefused() throws Exception {
		more.findViewById(R.id.more_name03).performClick();
		confirm();
		assertEquals("请填写意见反馈", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		more.findViewById(R.id.more_name03).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.feedbackcontent)).setText("很好用");
		confirm();
		waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aboutShowsAndExitGoesHome() {
		more.findViewById(R.id.more_name04).performClick();
		assertEquals("南京E生活", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		more.findViewById(R.id.more_name06).performClick();
		confirm();
		Intent home = shadowOf(more).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(more.isFinishing());
	}
}
