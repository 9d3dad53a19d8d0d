/*
 * Carries the reply fields filled in by JsonUtils: the response state, current page and total item
 * count as text, plus the decoded data list.
 */
package com.hx.ecity.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析JSON对应实体类
 */
public class ResData {
	private String repsonseState;
	/**
	 * Starts as an empty list, so a reply parsed without dataList still yields a list rather than
	 * null.
	 */
	private List dataList = new ArrayList();
	private String totalItem;
	private String curPage;

	public String getRepsonseState() {
		return repsonseState;
	}

	public void setRepsonseState(String repsonseState) {
		this.repsonseState = repsonseState;
	}

	public List getDataList() {
		return dataList;
	}

	public void setDataList(List dataList) {
		this.dataList = dataList;
	}

	public String getTotalItem() {
		return totalItem;
	}

	public void setTotalItem(String totalItem) {
		this.totalItem = totalItem;
	}

	public String getCurPage() {
		return curPage;
	}

	public void setCurPage(String curPage) {
		this.curPage = curPage;
	}
}
