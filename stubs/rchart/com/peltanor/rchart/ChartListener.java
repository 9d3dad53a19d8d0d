/* Stand-in for the chart library's listener interface, with the two calls ChartPanel implements. */
package com.peltanor.rchart;

import com.peltanor.rchart.gc.ChartGraphics;

public interface ChartListener {
	void paintUserExit(Chart chart, ChartGraphics cg);

	void chartEvent(Chart chart, int type);
}
