/*
 * Adapter for an expandable list whose groups are category names and whose children are maps
 * describing apps. children.get(g) holds the apps of group g, so groups and children must have the
 * same length and order. The row views read the map keys iconname, apkname and ischeckedicon.
 */
package com.hx.ecity.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hx.ecity.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 应用管理列表：分类为组，组下为应用（图标、名称、是否已收藏）
 */
public class MyElistAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> groups;
	/**
	 * The outer list is indexed like groups, and each child map needs the keys iconname, apkname
	 * and ischeckedicon.
	 */
	private List<List<Map<String, Object>>> children;

	public MyElistAdapter(Context context, List<String> groups, List<List<Map<String, Object>>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	public int getGroupCount() {
		return groups.size();
	}

	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only within their group, since every group has a child 0;
		// hasStableIds accordingly reports false.
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given; its text is set either way, so old data
		// never shows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group, null);
		}
		((TextView) convertView.findViewById(R.id.textGroup)).setText(groups.get(groupPosition));
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.groupchilditem, null);
		}
		// iconname holds a drawable resource id as decimal text and is parsed to int, so a missing
		// or non-numeric value throws. An ischeckedicon of "0" shows the unselected icon; any
		// other value, including null, shows the selected one.
		Map<String, Object> app = children.get(groupPosition).get(childPosition);
		// iconname为图标的资源id（文本）
		((ImageView) convertView.findViewById(R.id.iconname)).setImageResource(Integer.parseInt((String) app.get("iconname")));
		((TextView) convertView.findViewById(R.id.apkname)).setText((String) app.get("apkname"));
		// "0"为未收藏
		((ImageView) convertView.findViewById(R.id.ischeckedicon)).setImageResource(
				"0".equals(app.get("ischeckedicon")) ? R.drawable.select_choose : R.drawable.select_choose_on);
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
