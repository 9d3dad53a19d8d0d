package com.hx.ecity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonUtilsTest {
	private final Type type = new TypeToken<List<Map<String, Object>>>() {}.getType();

	@Test
	public void readsFullReplyAndNullWhenKeyMissing() {
		ResData r = JsonUtils.paraJson("{\"repsonseState\":\"0\",\"curPage\":1,\"totalItem\":\"2\","
				+ "\"dataList\":[{\"name\":\"a\"},{\"name\":\"b\"}]}", type);
		assertEquals("0", r.getRepsonseState());
		assertEquals("1", r.getCurPage());
		assertEquals("2", r.getTotalItem());
		assertEquals("b", ((Map) r.getDataList().get(1)).get("name"));
		assertNull(JsonUtils.paraJson("{\"repsonseState\":\"0\",\"curPage\":\"1\",\"dataList\":[]}", type));
	}
}
