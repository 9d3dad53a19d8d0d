package com.hx.ecity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BarChart3DTest {
	@Test
	public void writesOneLinePerFieldAndSeries() {
		BarChart3D chart = new BarChart3D();
		chart.setWIDTH("320");
		List<String> lines = Arrays.asList(chart.getChart().split("\n"));
		// 30 String fields + 7 SERIE arrays of 2
		assertEquals(44, lines.size());
		assertTrue(lines.containsAll(Arrays.asList("WIDTH=320", "HEIGHT=", "TITLECHART=标题",
				"SERIE_1=Product", "SERIE_2=Services", "SERIE_DATA_2=-10|41|36|34|0", "LEGEND_MARGIN=0.25")));
	}
}
