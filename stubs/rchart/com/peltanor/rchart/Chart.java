/*
 * Stand-in for the chart library's Chart that ChartPanel paints (the real renderer can't be had
 * here and is not rebuilt): it keeps its size and listeners and paints nothing.
 */
package com.peltanor.rchart;

import com.peltanor.rchart.gc.ChartGraphics;

import java.util.ArrayList;
import java.util.List;

public class Chart {
	public boolean doubleBuffering = true;
	private int width;
	private int height;
	private final List<ChartListener> listeners = new ArrayList<ChartListener>();

	public Chart(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void addChartListener(ChartListener l) {
		listeners.add(l);
	}

	public void removeChartListener(ChartListener l) {
		listeners.remove(l);
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void paint(ChartGraphics g) {
	}
}
