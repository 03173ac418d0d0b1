package de.zendemex.mtide.share;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model of the attribute objects of a carrier: the root is the carrier, the children of a node
 * are its attribute objects, which may carry attribute objects themselves. The tree does not change
 * while shown, so listeners are not kept.
 */
public class MtAttributeObjectModel implements TreeModel {

	private final MtAttributeObjectCarrier root;

	public MtAttributeObjectModel(MtAttributeObjectCarrier root) {
		this.root = root;
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public Object getChild(Object parent, int index) {
		return ((MtAttributeObjectCarrier) parent).getAttributeObjects()[index];
	}

	@Override
	public int getChildCount(Object parent) {
		return ((MtAttributeObjectCarrier) parent).getAttributeObjects().length;
	}

	@Override
	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		// attribute objects are not edited through the tree
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if (parent == null || child == null) {
			return -1;
		}
		MtAttributeObject[] children = ((MtAttributeObjectCarrier) parent).getAttributeObjects();
		for (int i = 0; i < children.length; i++) {
			if (children[i] == child) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
	}
}
