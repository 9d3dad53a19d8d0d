package com.peltanor.rchart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View.MeasureSpec;

import com.peltanor.rchart.Chart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartPanelTest {
	private final Chart chart = new Chart(300, 200);

	private ChartPanel panel() {
		ChartPanel p = new ChartPanel(Robolectric.buildActivity(Activity.class).setup().get());
		p.setChart(chart);
		return p;
	}

	@Test
	public void measuresToChartAndResizesChartOnLayout() {
		ChartPanel p = panel();
		int spec = MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY);
		p.measure(spec, spec);
		assertEquals(300, p.getMeasuredWidth());
		assertEquals(200, p.getMeasuredHeight());
		p.layout(0, 0, 120, 80);
		assertEquals(120, chart.getWidth());
		assertEquals(80, chart.getHeight());
	}

	@Test
	public void repaintsOnChartEvents() throws Exception {
		ChartPanel p = panel();
		p.chartEvent(chart, 2);
		assertFalse(shadowOf(p).wasInvalidated());
		p.chartEvent(chart, 4);
		assertTrue(shadowOf(p).wasInvalidated());
		shadowOf(p).clearWasInvalidated();
		Thread t = new Thread(() -> p.chartEvent(chart, 1));
		t.start();
		t.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(p).wasInvalidated());
	}
}
