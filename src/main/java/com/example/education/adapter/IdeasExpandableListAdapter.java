/*
 * Adapts two parallel lists to an ExpandableListView. groups.get(g) supplies the group row's
 * groupName, and children.get(g) holds that group's child maps with chiledName and chiledId. Rows
 * are inflated once and then reused through convertView, with only their texts reset.
 */
package com.example.education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.example.education.R;

import java.util.List;
import java.util.Map;

/**
 * 左侧菜单的两级列表：一级显示 groupName，二级显示 chiledName 并在 chiled_id 中保存 chiledId
 */
public class IdeasExpandableListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private List<Map<String, String>> groups;
	/**
	 * Must hold one list per group, in group order; a shorter list makes getChildrenCount throw
	 * for the missing group.
	 */
	private List<List<Map<String, String>>> children;

	public IdeasExpandableListAdapter(Context context, List<Map<String, String>> groups,
			List<List<Map<String, String>>> children) {
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds returns false, so an id does not follow its
		// item when the lists change.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent for its layout params but not attached, since the list adds
			// the returned view itself.
			convertView = inflater.inflate(R.layout.left_menu_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.group_name)).setText(groups.get(groupPosition).get("groupName"));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.left_menu_chiled, parent, false);
		}
		Map<String, String> child = children.get(groupPosition).get(childPosition);
		((TextView) convertView.findViewById(R.id.chiled_name)).setText(child.get("chiledName"));
		((TextView) convertView.findViewById(R.id.chiled_id)).setText(child.get("chiledId"));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
