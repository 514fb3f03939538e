/*
 * Adapts a list of TreeNode entries to an expandable list. Each node's parent object becomes a
 * group row and each of its childs a child row, both shown through String.valueOf. setPosition
 * marks one child, which is drawn with a highlight background. getTreeNode returns the live list,
 * and updateTreeNode adopts the caller's list itself, so changes made through either reference
 * show on the next refresh.
 */
package com.belrotix.expandablelistview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralvomex.alvora.R;

/**
 * 两级树的适配器：组行显示 TreeNode.parent，子行显示 TreeNode.childs 里的地区名。
 */
public class TreeViewAdapter extends BaseExpandableListAdapter {

	public static class TreeNode {
		public Object parent;
		public List<Object> childs = new ArrayList<Object>();
	}

	private List<TreeNode> treeNodes = new ArrayList<TreeNode>();
	private LayoutInflater inflater;
	private int paddingLeft;
	/**
	 * -1 means no child is marked.
	 */
	private int selectGroup = -1;
	private int selectChild = -1;

	public TreeViewAdapter(Context context, int paddingLeft) {
		this.inflater = LayoutInflater.from(context);
		this.paddingLeft = paddingLeft;
	}

	public List<TreeNode> getTreeNode() {
		return treeNodes;
	}

	public void updateTreeNode(List<TreeNode> nodes) {
		treeNodes = nodes;
		notifyDataSetChanged();
	}

	public void removeAll() {
		// Empties the current list in place without calling notifyDataSetChanged.
		treeNodes.clear();
	}

	/** 标记选中的子项并刷新 */
	public void setPosition(int group, int child) {
		selectGroup = group;
		selectChild = child;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return treeNodes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups; hasStableIds returns false, so the list does not rely on
		// them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.groupview, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.groupview_txt);
		// Group text is indented half as far as child text: paddingLeft 40 gives 20 for groups and
		// 40 for children.
		text.setPadding(paddingLeft / 2, text.getPaddingTop(),
				text.getPaddingRight(), text.getPaddingBottom());
		text.setText(String.valueOf(getGroup(groupPosition)));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.childview, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.childview_txt);
		text.setPadding(paddingLeft, text.getPaddingTop(),
				text.getPaddingRight(), text.getPaddingBottom());
		text.setText(String.valueOf(getChild(groupPosition, childPosition)));
		// A match needs both indexes. The else branch resets recycled rows so a highlight does not
		// carry over to another child.
		if (groupPosition == selectGroup && childPosition == selectChild) {
			convertView.setBackgroundColor(Color.rgb(0xFF, 0xCC, 0x66));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
