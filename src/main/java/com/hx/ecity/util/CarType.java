/*
 * Pairs a vehicle-type code with its label; toString returns the label, which a spinner's default
 * adapter displays.
 */
package com.hx.ecity.util;

/**
 * 车型：编号（发给交通违章查询）和名称（下拉框显示）
 */
public class CarType {
	private String id;
	private String label;

	public CarType(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	// 下拉框显示名称
	public String toString() {
		return label;
	}
}
