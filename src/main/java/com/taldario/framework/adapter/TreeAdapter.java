/*
 * Adapter that shows a TreeNode tree as a flat list. build walks the tree depth-first from root
 * and lists each child of an expanded node, but never root itself. Rows are indented by level and
 * show an expanded or collapsed icon. notifyDataSetChanged rebuilds the flat list, so any change
 * to the tree's expansion must be followed by a call to it.
 */
package com.taldario.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldario.android.compatible.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表: 列出根节点之下展开的各层节点,子节点按层级缩进
 */
public class TreeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private TreeNode root;
	/**
	 * Preorder list of the rows on screen; it is rebuilt from the tree and never edited directly.
	 */
	private List<TreeNode> visible = new ArrayList<TreeNode>();
	/**
	 * 0 means no drawable, so non-leaf rows show no icon until setExpandedCollapsedIcon is called.
	 */
	private int expandedIcon = 0;
	private int collapsedIcon = 0;
	private int indent;

	public TreeAdapter(Context context, TreeNode root) {
		this.inflater = LayoutInflater.from(context);
		this.root = root;
		// 20 dp in pixels: at density 1.5 each level indents 30 px.
		this.indent = (int) (20 * context.getResources().getDisplayMetrics().density);
		// Root is forced open so its children form the top rows.
		root.setExpanded(true);
		build();
	}

	/**
	 * 展开 level 层以内的节点
	 */
	public void setExpandLevel(int level) {
		expand(root, level);
		notifyDataSetChanged();
	}

	private void expand(TreeNode node, int level) {
		for (TreeNode child : node.getChildren()) {
			// Only nodes whose getLevel() is below level are expanded: with 2, a level-1 node
			// shows its children and a level-2 node doesn't.
			child.setExpanded(child.getLevel() < level);
			expand(child, level);
		}
	}

	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		build();
		super.notifyDataSetChanged();
	}

	private void build() {
		visible.clear();
		add(root);
	}

	private void add(TreeNode node) {
		if (node.isExpanded()) {
			for (TreeNode child : node.getChildren()) {
				visible.add(child);
				add(child);
			}
		}
	}

	public int getCount() {
		return visible.size();
	}

	public Object getItem(int position) {
		return visible.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever nodes are expanded or collapsed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.g_dialog_item, parent, false);
			// The layout's original left padding is kept in the tag, so a recycled view isn't
			// indented twice.
			convertView.setTag(Integer.valueOf(convertView.getPaddingLeft()));
		}
		TreeNode node = visible.get(position);
		TextView tv = (TextView) convertView.findViewById(R.id.dialog_item_tv);
		tv.setText(node.getText());
		int icon = node.isLeaf() ? 0 : (node.isExpanded() ? expandedIcon : collapsedIcon);
		tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		// Base padding plus (level-1) indents: a base of 10 at level 3 with a 30 px indent gives
		// 70.
		convertView.setPadding((Integer) convertView.getTag() + (node.getLevel() - 1) * indent, convertView.getPaddingTop(),
				convertView.getPaddingRight(), convertView.getPaddingBottom());
		return convertView;
	}
}
