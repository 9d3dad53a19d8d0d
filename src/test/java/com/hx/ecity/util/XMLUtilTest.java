package com.hx.ecity.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XMLUtilTest {
	@Test
	public void parsesAndWritesBack() {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<a id=\" 7 \">\n <b>标题</b>\n <c/>\n</a>";
		assertEquals("<a  id=\"7\"><b>标题</b><c></c></a>",
				XMLUtil.doc2String(XMLUtil.string2Document(xml, "UTF-8")));
	}
}
