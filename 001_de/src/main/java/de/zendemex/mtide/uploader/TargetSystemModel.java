package de.zendemex.mtide.uploader;

import de.zendemex.mtide.share.swing.FileSystemModel;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.tree.TreePath;

/**
 * SystemModel for target system structures (can contain additional empty folders that should
 * be visible until a project upload to an empty location is done).
 */
public class TargetSystemModel extends FileSystemModel {

	private String rootName = "serverRoot";
	/**
	 * Extra entries are tree paths whose last component is shown as an extra child of the
	 * second-to-last. Each path needs at least two components. Adding an equal path twice keeps
	 * one entry.
	 */
	private Set<TreePath> extraEntries = new HashSet<>();

	/**
	 * Creates the model.
	 * 
	 * @param root The root of the Model.
	 * @param rootName The name of the root node in the model. Will override the filename.
	 * @param filter Only the support files are listed in the model.
	 */
	public TargetSystemModel(File root, String rootName, FilenameFilter filter) {
		super(root, filter);
		this.rootName = rootName;
	}

	@Override
	public Object getRoot() {
		// A new root object is built on every call. Lookups still match because NamedTreeFile
		// keeps File's path-based equals and hashCode.
		return new NamedTreeFile(getRootFile(), rootName);
	}

	/**
	 * File with a predetermined name that is displayed in the model.
	 */
	public static class NamedTreeFile extends File {
		private static final long serialVersionUID = 1L;

		private String name = null;

		/**
		 * Create a file.
		 * @param file base file
		 * @param name visible name of the file
		 */
		public NamedTreeFile(File file, String name) {
			// The path is rebuilt from the base file's parent and name, so this object equals the
			// base file and only its displayed text differs.
			super(file.getParent(), file.getName());
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Get all extra children to a source children. These are empty directories
	 * that will disappear after an upload into an empty target.
	 * 
	 * @param parent to get the extra children for.
	 * @return the children to add.
	 */
	public List<Object> getExtraChildren(Object parent) {

		// Children are matched with equals against the parent of each stored path. The order
		// follows the set's iteration, so indices stay stable only while the set is unchanged.
		List<Object> extra = new LinkedList<>();
		for(TreePath p : extraEntries) {
			Object extraParent = p.getParentPath().getLastPathComponent();
			if(parent.equals(extraParent)) {
				extra.add(p.getLastPathComponent());
			}
		}

		return extra;
	}

	@Override
	public boolean isLeaf(Object node) {
		File file = (File)node;

		// Extra entries may not exist on disk yet. Treating a missing file as a leaf keeps super
		// from being asked to list it.
		if(!file.exists()) {
			return true;
		}

		return super.isLeaf(node);
	}

	@Override
	public Object getChild(Object parent, int index) {

		List<Object> extra = getExtraChildren(parent);

		// Extra children take the first indices and real children are shifted after them. With 2
		// extras, index 3 maps to real child 1.
		if(index < extra.size()) {
			return extra.get(index);
		}

		return super.getChild(parent, index - extra.size());
	}

	@Override
	public int getChildCount(Object parent) {

		List<Object> extra = getExtraChildren(parent);
		// This must use the same extra list as getChild and getIndexOfChild, or the indices no
		// longer line up.
		return super.getChildCount(parent) + extra.size();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {

		List<Object> extra = getExtraChildren(parent);

		if(extra.contains(child)) {
			return extra.indexOf(child);
		}

		return super.getIndexOfChild(parent, child) + extra.size();
	}

	/**
	 * Clears the extra contents of the model.
	 */
	public void clearExtraEntries() {
		extraEntries.clear();
	}

	/**
	 * Add an extra entry at the given location in the model (The source folder in the
	 * location by the name of the last path element).
	 * @param path to add an entry.
	 */
	public void addExtraEntryAt(TreePath path) {
		extraEntries.add(path);
	}

	/**
	 * Remove an extra entry at the given location in the model.
	 * (The source folder in the location by the name of the last path element).
	 * @param path to remove the entries.
	 */
	public void removeExtraEntryAt(TreePath path) {
		extraEntries.remove(path);
	}

}
