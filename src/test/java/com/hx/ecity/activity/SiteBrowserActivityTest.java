/*
 * Checks that tapping the weather area on the home tab opens SiteBrowserActivity with the weather
 * title and loads the weather page URL.
 */
package com.hx.ecity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SiteBrowserActivityTest {
	@Test
	public void weatherOnTheHomeTabOpensItsPage() {
		ECityMainActivity main = Robolectric.buildActivity(ECityMainActivity.class).setup().get();
		main.findViewById(R.id.weatherlay).performClick();
		SiteBrowserActivity browser = Robolectric.buildActivity(SiteBrowserActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("天气情况", ((TextView) browser.findViewById(R.id.top_title)).getText().toString());
		WebView web = (WebView) browser.findViewById(R.id.webview);
		// getLastLoadedUrl records the URL passed to loadUrl, so this shows the page was loaded by
		// address rather than from data.
		assertEquals("http://3g.tianqi.cn/mywtv/", shadowOf(web).getLastLoadedUrl());
	}
}
