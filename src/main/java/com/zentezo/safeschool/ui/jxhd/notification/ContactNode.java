/*
 * Builds a tree of named contact nodes: each node keeps a link to its parent and a child list
 * created on first use, plus expanded and selected flags. Depth comes from walking the parent
 * chain. Selected leaves are counted by walking down through the children.
 */
package com.zentezo.safeschool.ui.jxhd.notification;

import java.util.ArrayList;
import java.util.List;

public class ContactNode {
	private String separator = "#";
	/** 名字 */
	private String name;
	/** 上一层的树节点 */
	private ContactNode parent;
	/** 该节点下的所有子树节点 */
	private List<ContactNode> children;
	private boolean expanded = false;
	private boolean selected = false;
	private int sortOrder = 0;
	/** id */
	private long id;

	/**
	 * Boxed, so it reads null until setKey is called.
	 */
	private Long key;

	private int type;

	private long timestamp;

	private String extra;

	private long childrenId;

	public ContactNode() {

	}

	public ContactNode(ContactNode parent, String name, int sortOrder, long id, int type, long timestamp) {
		this(parent, name, sortOrder, id, type, null, timestamp);
	}

	public ContactNode(ContactNode parent, String name, int sortOrder, long id, long timestamp) {
		this(parent, name, sortOrder, id, 0, null, timestamp);
	}

	/**
	 * Only stores the parent link; it does not add this node to the parent's children, so callers
	 * must call parent.addChild as well.
	 */
	public ContactNode(ContactNode parent, String name, int sortOrder, long id, int type, String extra, long timestamp) {
		super();
		this.name = name;
		this.parent = parent;
		this.id = id;
		this.sortOrder = sortOrder;
		this.type = type;
		this.extra = extra;
		this.timestamp = timestamp;
	}

	public String getName() {
		return name;
	}

	public void setChildrenId(long childrenId) {
		this.childrenId = childrenId;
	}

	public void setKey(long key) {
		this.key = key;
	}

	public void addChild(ContactNode child) {
		if (children == null) {
			children = new ArrayList<ContactNode>();
		}
		children.add(child);
	}

	public void setExpanded(boolean expaned) {
		this.expanded = expaned;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isEmpty() {
		return (children == null || children.size() == 0);
	}

	/**
	 * Counts parent links recursively: a root gives 0, its child 1, a grandchild 2.
	 */
	public int getDepth() {
		return (parent == null ? 0 : (parent.getDepth() + 1));
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * Returns the live list rather than a copy, or null for a node that never had a child.
	 */
	public final List<ContactNode> getChildren() {
		return children;
	}

	/**
	 * A child counts when it has no children and is selected; any other child has its own subtree
	 * counted, so a selected inner node adds nothing by itself. Example: a root holding group G,
	 * with selected leaves A and B and unselected leaf C, gives 1 + 1 + 0 = 2.
	 */
	public int countSelectedLeaves() {
		int count = 0;
		if (!isEmpty()) {
			if (children != null && children.size() > 0) {
				for (ContactNode child : children) {
					if (child.isEmpty() && child.selected) {
						count++;
					} else {
						count += child.countSelectedLeaves();
					}
				}
			}
		}
		return count;
	}

	public ContactNode getParent() {
		return parent;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getExtra() {
		return extra;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
