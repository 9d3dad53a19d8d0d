package com.hx.ecity.util;

import java.lang.reflect.Field;

/**
 * 反射工具类
 */
public class ReflectUtil {
	/**
	 * 取对象中指定名称的属性值（含私有属性）
	 * @param obj - 对象
	 * @param name - 属性名
	 * @return 属性值
	 */
	public static Object getValueByObjAName(Object obj, String name) {
		try {
			// getDeclaredField looks only at the object's own class, not its superclasses. Any
			// failure returns null.
			Field field = obj.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(obj);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
