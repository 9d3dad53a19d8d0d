/*
 * Parses a server reply whose top level is a JSON object into a ResData, using org.json for the
 * envelope fields and Gson for the dataList array. Either overload returns null if any step of the
 * parse throws.
 */
package com.hx.ecity.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Json解析工具类
 */
public class JsonUtils {
	/**
	 * 解析json数据
	 * @param jsonData - 需解析的json
	 * @param type - 解析的类型
	 * @return 解析后的对象
	 */
	public static <T> T paraJson(String jsonData, Type type) { 
		ResData reData = new ResData();
		JSONTokener jsonParser = new JSONTokener(jsonData);
		try {
			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象
			// 如果此时的读取顺序不对，会报错
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			
			reData.setRepsonseState(jsonObject.getString("repsonseState"));
			reData.setCurPage(jsonObject.getString("curPage"));
			reData.setTotalItem(jsonObject.getString("totalItem"));
			String dataList = jsonObject.getJSONArray("dataList").toString();
			Gson gson = new Gson();
			// dataList is re-serialized to text and handed to Gson with the caller's type, which
			// has to describe a list because the result is cast to List.
			reData.setDataList((List)gson.fromJson(dataList, type));
		} catch (Exception e) {
			e.printStackTrace();
			reData = null;
		}
		return (T)reData;
	}
	
	/**
	 * 解析json数据
	 * @param jsonData - 需解析的json
	 * @return 解析后的对象
	 */
	public static <T> T paraJson(String jsonData) { 
		ResData reData = new ResData();
		JSONTokener jsonParser = new JSONTokener(jsonData);
		try {
			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象
			// 如果此时的读取顺序不对，会报错
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			
			// Only repsonseState is read here; curPage and totalItem stay null and dataList stays
			// the empty list ResData starts with.
			reData.setRepsonseState(jsonObject.getString("repsonseState"));
		} catch (Exception e) {
			e.printStackTrace();
			reData = null;
		}
		return (T)reData;
	}
}
