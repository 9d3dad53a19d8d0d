package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hx.ecity.util.HXCookie;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** Steps the home-service tests share: reading lists and dialogs, filling forms. */
final class Jzfw {
	/**
	 * Returns null when no dialog has been shown yet or the latest dialog has no message.
	 */
	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Waits for the dialog that says expected. */
	static void expectMessage(final String expected) throws Exception {
		// Asserted again after the wait so a timeout reports the message that was actually shown.
		UiPoll.waitFor(() -> expected.equals(message()));
		assertEquals(expected, message());
	}

	/** The values of key in the list's rows (the "load more" footer left out). */
	static List<Object> column(ListView list, String key) {
		List<Object> values = new ArrayList<Object>();
		// The adapter's last row is the footer, so count − 1 rows are read. A list with no adapter
		// yet gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - 1; i++) {
			values.add(((Map<?, ?>) list.getAdapter().getItem(i)).get(key));
		}
		return values;
	}

	/** The "load more" button under the list. */
	static View more(ListView list) {
		// Inflates a fresh footer view at the last position. The click reaches the listener set up
		// by the adapter.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.loadMoreButton);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The activity started last (the shadow hands the newest first); older starts are dropped. */
	static Intent lastStarted() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent last = app.getNextStartedActivity();
		// Drains the remaining starts so the next call only sees activities started after this
		// one.
		while (app.getNextStartedActivity() != null) {
		}
		return last;
	}

	static HXCookie cookie() {
		// Mode 0 is MODE_PRIVATE. This is the same "hxCookie" file the screens use.
		return new HXCookie(RuntimeEnvironment.getApplication().getSharedPreferences("hxCookie", 0));
	}

	/** Presses the dialog's positive button (its click is posted to the main looper). */
	static void confirm(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the register screen with account (password 123456), not yet sent. */
	static JzfwRegisterActivity register(String account, Intent intent) {
		JzfwRegisterActivity a = Robolectric.buildActivity(JzfwRegisterActivity.class, intent).setup().get();
		type(a, R.id.jzfwzhtext, account);
		// Six characters, the minimum the register screen accepts.
		type(a, R.id.jzfwpasswordtext, "123456");
		type(a, R.id.jzfwnametext, "测试用户");
		type(a, R.id.jzfwphonetext, "13800000000");
		return a;
	}

	/** Registers a new account and confirms the "done" dialog, which logs it in. */
	static JzfwRegisterActivity registered(String account, Intent intent) throws Exception {
		// The stub server keeps accounts across tests while the app's preferences do not. Every
		// caller therefore passes an account name no other test uses.
		JzfwRegisterActivity a = register(account, intent);
		a.findViewById(R.id.registerBtn).performClick();
		expectMessage("注册成功");
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		return a;
	}
}
