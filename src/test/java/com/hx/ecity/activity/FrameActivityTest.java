/*
 * Checks that pressing navbtn03 on the home screen starts FrameActivity on tab index 1, whose
 * content intent targets AppMenuActivity and carries chooseAppMenu set to 3.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {
	@Test
	public void choosetabPicksTheTabAndExtrasReachItsActivity() {
		ECityMainActivity main = Robolectric.buildActivity(ECityMainActivity.class).setup().get();
		main.findViewById(R.id.navbtn03).performClick();
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Index 1 is the second tab; the menu choice "3" still reaches that tab's own intent.
		assertEquals(1, frame.getTabHost().getCurrentTab());
		Intent tab = shadowOf(shadowOf(frame.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(AppMenuActivity.class.getName(), tab.getComponent().getClassName());
		assertEquals("3", tab.getStringExtra("chooseAppMenu"));
	}
}
