package de.zendemex.mtide.share;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree model whose nodes hand out their children as an array; nodes are not edited through the
 * tree.
 */
abstract class ArrayTreeModel implements TreeModel {

	protected abstract Object[] getChildren(Object parent);

	@Override
	public Object getChild(Object parent, int index) {
		return getChildren(parent)[index];
	}

	@Override
	public int getChildCount(Object parent) {
		return getChildren(parent).length;
	}

	@Override
	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if (parent == null || child == null) {
			return -1;
		}
		Object[] children = getChildren(parent);
		for (int i = 0; i < children.length; i++) {
			if (children[i] == child) {
				return i;
			}
		}
		return -1;
	}
}
