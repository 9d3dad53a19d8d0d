package com.hx.ecity.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XMLUtilTest {
	@Test
	public void parsesAndWritesBack() {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<a id=\" 7 \">\n <b>标题</b>\n <c/>\n</a>";
		assertEquals("<a  id=\"7\"><b>标题</b><c></c></a>",
				XMLUtil.doc2String(XMLUtil.string2Document(xml, "UTF-8")));
		assertEquals("<a  t=\"x&amp;&quot;y\">1 &lt; 2</a>",
				XMLUtil.doc2String(XMLUtil.string2Document("<a t='x&amp;\"y'>1 &lt; 2</a>", "UTF-8")));
	}
}
