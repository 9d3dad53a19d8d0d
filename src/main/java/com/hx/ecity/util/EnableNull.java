package com.hx.ecity.util;

/**
 * 判断字符串是否为空的工具类
 */
public class EnableNull {
	/**
	 * 判断字符串是否为空
	 * @param arg - 被判断对象
	 * @return true - 可用 false - 不可用
	 */
	public static boolean enableStringNull(String arg) {
		// Returns false for null and for text made only of whitespace, so " " counts as empty.
		return arg != null && !arg.trim().equals("");
	}
	
	/**
	 * 判断字符串数组是否为空
	 * @param arg - 被判断对象
	 * @return true - 可用 false - 不可用
	 */
	public static boolean enableStringArrNull(String[] arg) {
		// Only checks the array itself. An array that holds null or blank entries still returns
		// true.
		return arg != null && arg.length > 0;
	}
}
