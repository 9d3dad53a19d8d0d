package com.hx.ecity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.hx.ecity.activity.ECityMainActivity;
import com.hx.ecity.activity.LoadMain;
import com.hx.ecity.activity.UiPoll;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	@BeforeClass
	public static void server() throws Exception {
		StubServer.ensureStarted();
	}

	@After
	public void noUpdateForLaterTests() {
		Global.serverVersion = 0;
	}

	@Test
	public void newerVersionOnTheStandInIsDownloadedAndHandedToTheInstaller() throws Exception {
		// 本机装的是比替身服务器current_version旧的版本
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		Robolectric.buildActivity(LoadMain.class).create();
		// LoadMain checks the version in the background
		UiPoll.waitFor(() -> app.getSharedPreferences("hxCookie", 0).getLong("lastUpdateTime", 0) != 0);
		ECityMainActivity main = Robolectric.buildActivity(ECityMainActivity.class).setup().get();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// the remark of data/version/update.properties
		assertTrue(shadowOf(question).getMessage().toString().endsWith("修正了若干问题，新增家政服务预约。"));
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = null;
		for (int i = 0; i < 200 && install == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(Global.remoteFileName, apk.getName());
		assertTrue(apk.length() > 0);
	}
}
