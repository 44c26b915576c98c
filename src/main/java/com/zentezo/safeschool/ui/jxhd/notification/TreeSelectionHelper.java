/*
 * Keeps the tick states of a ContactNode tree consistent: setChecked sets a node and its whole
 * subtree, then walks up, marking each ancestor selected exactly when all of its children are.
 */
package com.zentezo.safeschool.ui.jxhd.notification;

import java.util.List;

public class TreeSelectionHelper {

	/**
	 * Example: a parent with children a and b. Ticking a while b is unticked leaves the parent
	 * unticked; then ticking b ticks the parent and continues upward.
	 */
	private static void updateParentState(ContactNode node) {
		if (node.isRoot())
			return;
		ContactNode parentNode = node.getParent();
		List<ContactNode> siblings = parentNode.getChildren();
		boolean allSelected = true;
		for (ContactNode sibling : siblings) {
			if (!sibling.isSelected()) {
				allSelected = false;
				break;
			}
		}
		if (allSelected) {
			parentNode.setSelected(true);
		} else {
			parentNode.setSelected(false);
		}
		updateParentState(parentNode);
	}

	public static void setChecked(ContactNode root, boolean isChecked) {
		
		root.setSelected(isChecked);

		// 设置子节点的状态
		setChildrenChecked(root, isChecked);
		updateParentState(root);
	}

	/**
	 * Recursive over all descendants; empty nodes stop the descent.
	 */
	private static void setChildrenChecked(ContactNode root, boolean isChecked) {
		root.setSelected(isChecked);
		if(!root.isEmpty()){
			List<ContactNode> children=root.getChildren();
			for(ContactNode node:children){
				setChildrenChecked(node, isChecked);
			}
		}
		
	}
}
