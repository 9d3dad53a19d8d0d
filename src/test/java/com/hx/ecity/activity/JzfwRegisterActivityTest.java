/*
 * Tests registration through the Jzfw helpers. A new account is logged in and, when the intent
 * carries a housekeeper id, the flow returns to that housekeeper's screen. An account that already
 * exists and a five-character password are both refused.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JzfwRegisterActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		stub.StubServer.ensureStarted();
	}

	@Test
	public void registersLogsInAndGoesBackToTheHousekeeper() throws Exception {
		Jzfw.registered("reg1", new Intent().putExtra("id", "1").putExtra("name", "王秀英"));
		assertEquals("1", Jzfw.cookie().getString("jzfwislogin"));
		// Only non-emptiness is checked, since the id's value comes from the stub server.
		assertEquals(false, Jzfw.cookie().getString("jzfwuserid").isEmpty());
		Intent next = Jzfw.lastStarted();
		assertEquals(JzfwPersonActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));
	}

	@Test
	public void refusesAnAccountThatExistsAndAShortPassword() throws Exception {
		Jzfw.registered("reg2", new Intent());
		// A second register screen with the same account gets the duplicate-account message.
		Jzfw.register("reg2", new Intent()).findViewById(R.id.registerBtn).performClick();
		Jzfw.expectMessage("该账号已存在，请重新输入账号");
		JzfwRegisterActivity a = Jzfw.register("reg3", new Intent());
		// Replaces the helper's six-character password with five characters to hit the length
		// check.
		Jzfw.type(a, R.id.jzfwpasswordtext, "12345");
		a.findViewById(R.id.registerBtn).performClick();
		Jzfw.expectMessage("密码至少为六位数！");
	}
}
