package de.zendemex.mtide.share;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Tree model of a project's scene graph: the root is the project, the children of a node are the
 * children of its container.
 */
public class MtProjectModel extends ArrayTreeModel {

	private final List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

	private MtProject root;

	public MtProjectModel(MtProject root) {
		this.root = root;
	}

	@Override
	public MtProject getRoot() {
		return root;
	}

	protected void setRoot(MtProject root) {
		this.root = root;
	}

	/**
	 * Tells the listeners that the whole structure below the root may have changed.
	 */
	public void reload() {
		TreeModelEvent event = new TreeModelEvent(this, new TreePath(root));
		for (TreeModelListener l : new ArrayList<TreeModelListener>(listeners)) {
			l.treeStructureChanged(event);
		}
	}

	@Override
	protected Object[] getChildren(Object parent) {
		return ((MtContainer) parent).getChildrenArray();
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}
}
