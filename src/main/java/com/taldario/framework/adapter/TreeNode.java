/*
 * A tree of labelled nodes, each carrying an arbitrary value and an expanded flag. add links a
 * child in both directions, so getLevel can walk parent references up to the root.
 */
package com.taldario.framework.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的节点: 显示的文字、附带的值和子节点
 */
public class TreeNode {
	private String text;
	private Object value;
	private TreeNode parent;
	private List<TreeNode> children = new ArrayList<TreeNode>();
	private boolean expanded = false;

	public TreeNode(String text, Object value) {
		this.text = text;
		this.value = value;
	}

	public void add(TreeNode child) {
		// parent is overwritten on each add, and the child is not removed from an earlier parent's
		// list.
		child.parent = this;
		children.add(child);
	}

	public String getText() {
		return text;
	}

	public Object getValue() {
		return value;
	}

	public List<TreeNode> getChildren() {
		// Returns the live list, so a child appended here directly bypasses add and keeps a null
		// parent, which makes its getLevel 0.
		return children;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/** 层级: 根节点为0,其子节点为1 */
	public int getLevel() {
		// Recursive up the parent chain: a grandchild of the root gives 0 + 1 + 1 = 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}
}
