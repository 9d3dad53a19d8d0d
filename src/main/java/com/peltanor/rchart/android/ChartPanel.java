/*
 * Android view that hosts a Chart and redraws it when the chart signals a change. It sizes itself
 * from the chart's width and height and passes view size changes back to the chart. It paints by
 * wrapping the Canvas in a ChartGraphics. setChart must run before layout or drawing, since those
 * callbacks use chart without a null check.
 */
package com.peltanor.rchart.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.peltanor.rchart.Chart;
import com.peltanor.rchart.ChartListener;
import com.peltanor.rchart.gc.ChartGraphics;
import com.peltanor.rchart.gc.GraphicsProvider;

/**
 * Panel (view) that contains and paints the chart object
 * 
 */
public class ChartPanel extends View implements ChartListener {

	public static String TAG = "J4LChart";

	/**
	 * Chart object used by the panel.
	 */
	private Chart chart = null;

	public Chart getChart() {
		return chart;
	}

	/**
	 * Detaches the panel from any previous chart so its events stop arriving. The new chart must
	 * not be null.
	 */
	public void setChart(Chart chart) {
		if (this.chart != null)
			this.chart.removeChartListener(this);
		this.chart = chart;
		this.chart.addChartListener(this);
	}

	public ChartPanel(Context context) {
		super(context);

	};

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		chart.setWidth(w);
		chart.setHeight(h);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and reports the chart's own size.
		setMeasuredDimension(chart.getWidth(), chart.getHeight());
	}

	@Override
	public void onDraw(Canvas g) {
		super.onDraw(g);
		if (g != null) {
			try {
				ChartGraphics cg = GraphicsProvider.getGraphics(g);
				chart.doubleBuffering = false;
				chart.paint(cg);
				cg.dispose();
			} catch (Exception err) {
				// Failures are logged and not rethrown, so a bad paint does not escape onDraw.
				Log.e("j4LChart", "j4lChart onDraw exception " + err.getMessage(), err);
			}
		}
	}

	public void paintUserExit(Chart chart, ChartGraphics cg) {
		// Not used
	}

	public void chartEvent(Chart chart, int type) {
		// The context must be an Activity for the cast below.
		if (type == 4)
			invalidate();

		// event may arrive off the UI thread
		if (type == 1)
			((Activity) super.getContext()).runOnUiThread(new Runnable() {
				public void run() {
					invalidate();
				}
			});

	}

};
