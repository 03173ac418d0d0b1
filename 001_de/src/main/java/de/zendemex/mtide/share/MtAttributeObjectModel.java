package de.zendemex.mtide.share;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;

import javax.swing.event.TreeModelListener;

/**
 * Tree model of the attribute objects of a carrier: the root is the carrier, the children of a node
 * are its attribute objects, which may carry attribute objects themselves. The tree does not change
 * while shown, so listeners are not kept.
 */
public class MtAttributeObjectModel extends ArrayTreeModel {

	private final MtAttributeObjectCarrier root;

	public MtAttributeObjectModel(MtAttributeObjectCarrier root) {
		this.root = root;
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	protected Object[] getChildren(Object parent) {
		return ((MtAttributeObjectCarrier) parent).getAttributeObjects();
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
	}
}
