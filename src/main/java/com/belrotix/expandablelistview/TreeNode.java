/*
 * Tree node with untyped children and parent, so callers must cast them before use.
 */
package com.belrotix.expandablelistview;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
	public List<Object> childs = new ArrayList<>();// 假设：有三级
	// 可以为父亲，可以为孩子
	public Object parent;// 这里可能是TreeNode、可能是SuperTreeNode

	public TreeNode() {
	}
}
