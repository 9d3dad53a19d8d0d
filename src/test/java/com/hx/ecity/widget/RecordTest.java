package com.hx.ecity.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordTest {
	@Test
	public void innerPositionsScoreLowest() {
		Record r = new Record();
		assertEquals(10, r.getDegrees(5, 400));
		assertEquals(2, r.getDegrees(200, 400));
		assertEquals(2, r.getDegrees(305, 400));
		assertEquals(10, r.getDegrees(395, 400));
	}
}
