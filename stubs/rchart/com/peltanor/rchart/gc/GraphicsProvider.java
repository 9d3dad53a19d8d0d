/* Stand-in for the chart library's GraphicsProvider: gives the chart its graphics for a canvas. */
package com.peltanor.rchart.gc;

import android.graphics.Canvas;

public class GraphicsProvider {
	public static ChartGraphics getGraphics(Canvas canvas) {
		return new ChartGraphics();
	}
}
