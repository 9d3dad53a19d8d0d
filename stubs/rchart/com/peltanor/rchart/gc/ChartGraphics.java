/* Stand-in for the chart library's graphics wrapper around an Android canvas. */
package com.peltanor.rchart.gc;

public class ChartGraphics {
	public void dispose() {
	}
}
