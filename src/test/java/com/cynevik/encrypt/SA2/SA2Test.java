package com.cynevik.encrypt.SA2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SA2Test {
	@Test
	public void resultKeyForMainInput() throws Exception {
		SA2 sa = new SA2("12345678901234567890123456789012".toCharArray(),
				"aasdf122ads dsafadsf 21l423j 1o2p4u902 op1494 12094u239104 12034u".toCharArray());
		// The key is calculated before the result is read.
		sa.calKey();
		// Expected value from a separate Python re-implementation of the algorithm as read in SA2
		// (same substitution tables), not from SA2's own output.
		assertEquals("72AF9DCD", new String(sa.getResultKey()));
	}

	@Test
	public void contentNearTheBufferSizeTakesTheKey() throws Exception {
		// Content 10 characters shorter than the buffer must still yield a full-length key.
		char[] content = new char[SA2.INIT_CONTENT_LEN - 10];
		java.util.Arrays.fill(content, 'a');
		SA2 sa = new SA2("12345678901234567890123456789012".toCharArray(), content);
		sa.calKey();
		assertEquals(SA2.RET_KEY_LEN, sa.getResultKey().length);
	}
}
