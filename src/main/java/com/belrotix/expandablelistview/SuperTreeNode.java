/*
 * Tree node holding a mutable list of child nodes and an untyped parent reference.
 */
package com.belrotix.expandablelistview;

import java.util.ArrayList;
import java.util.List;

public class SuperTreeNode {
	public List<TreeViewAdapter.TreeNode> childs = new ArrayList<>();// 假设：有两级
	// 可以为父亲，可以为孩子
	public Object parent;// 这里可能是TreeNode、可能是SuperTreeNode

	public SuperTreeNode() {
	}
}
