package de.zendemex.mtide.share.swing;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model of a directory: the nodes are files, the children of a directory are the entries the
 * filter accepts, sorted by name. Editing a node's name renames the file.
 */
public class FileSystemModel implements TreeModel {

	private final File root;

	private final FilenameFilter filter;

	private final List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

	public FileSystemModel(File root, FilenameFilter filter) {
		this.root = root;
		this.filter = filter;
	}

	public File getRootFile() {
		return root;
	}

	@Override
	public Object getRoot() {
		return new TreeFile(root.getParentFile(), root.getName());
	}

	private String[] list(Object parent) {
		String[] names = ((File) parent).list(filter);
		if (names == null) {
			return new String[0];
		}
		Arrays.sort(names);
		return names;
	}

	@Override
	public Object getChild(Object parent, int index) {
		return new TreeFile((File) parent, list(parent)[index]);
	}

	@Override
	public int getChildCount(Object parent) {
		return list(parent).length;
	}

	@Override
	public boolean isLeaf(Object node) {
		return !((File) node).isDirectory();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		if (parent == null || child == null) {
			return -1;
		}
		return Arrays.asList(list(parent)).indexOf(((File) child).getName());
	}

	/**
	 * Renames the file at the path to the new name, in the same directory.
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		File file = (File) path.getLastPathComponent();
		if (path.getParentPath() == null || !file.renameTo(new File(file.getParentFile(), newValue.toString()))) {
			return;
		}
		TreeModelEvent event = new TreeModelEvent(this, path.getParentPath());
		for (TreeModelListener l : new ArrayList<TreeModelListener>(listeners)) {
			l.treeStructureChanged(event);
		}
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}

	/**
	 * A file that the tree shows by its name; it equals the plain file of the same path.
	 */
	private static class TreeFile extends File {
		private static final long serialVersionUID = 1L;

		TreeFile(File parent, String name) {
			super(parent, name);
		}

		@Override
		public String toString() {
			return getName();
		}
	}
}
