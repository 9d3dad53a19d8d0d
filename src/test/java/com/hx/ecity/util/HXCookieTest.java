package com.hx.ecity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HXCookieTest {
	@Test
	public void storesAndReadsBackAndMissingKeyIsNull() {
		HXCookie cookie = new HXCookie(RuntimeEnvironment.getApplication()
				.getSharedPreferences(HXCookie.COOKIENAME, Context.MODE_PRIVATE));
		cookie.putString(HXCookie.FIRSTLOGINFLAG, "N");
		assertEquals("N", cookie.getString(HXCookie.FIRSTLOGINFLAG));
		assertNull(cookie.getString("neverStored"));
	}
}
