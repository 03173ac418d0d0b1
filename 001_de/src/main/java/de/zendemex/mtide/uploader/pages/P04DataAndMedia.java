/*
 * Wizard page where the user places the data file and the media folder of an application by
 * dragging two labels onto a tree of the chosen root folder. fetchData builds a TargetSystemModel
 * of the root folder and turns the stored URIs, which are relative to the application folder, into
 * tree paths. The labels start drags through dragGestureRecognized, and TreeItemTransferHandler
 * turns each drop into a new xmlPath or mediaPath, which updateTree shows as red placeholder
 * entries. submitData maps both paths back into application-folder URIs. fetchData must run before
 * updateTree or a drop, since it creates the model.
 */
package de.zendemex.mtide.uploader.pages;

import de.zendemex.mtide.share.image.ImageHook;
import de.zendemex.mtide.share.swing.IgnoredFilesFilter;
import de.zendemex.mtide.share.swing.wizard.WizardPage;
import de.zendemex.mtide.uploader.TargetSystemModel;
import de.zendemex.mtide.uploader.TargetSystemModel.NamedTreeFile;
import de.zendemex.mtide.uploader.UploadUtility;
import de.zendemex.mtide.uploader.UploadWizardData;
import de.zendemex.mtide.uploader.dnd.ItemTransferable;
import de.zendemex.mtide.uploader.dnd.ItemType;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class P04DataAndMedia extends JPanel implements WizardPage<UploadWizardData>, DragGestureListener {
	private static final long serialVersionUID = 1L;
	private WizardPage<UploadWizardData> prevPage = null;
	/**
	 * Built once with this page as its predecessor, so going back from the upload page lands here
	 * and the same upload page is reused on each forward step.
	 */
	private P05Upload uploadPage = new P05Upload(this);
	private JTree targetFilesTree = new JTree();
	private JScrollPane targetTreeScroller = new JScrollPane(targetFilesTree);

	private File rootFolder = null;
	private JLabel descriptionLabel = new JLabel("Drag the data components to their position in the source tree.");
	private JLabel dataXMLLabel = new JLabel("data.xml");
	private JLabel mediaLabel = new JLabel("Media/");
	private static Icon xmlIcon = ImageHook.getIcon("xml_file.png");
	private static Icon folderIcon = ImageHook.getIcon("folder_main.png");
	private static Icon docIcon = ImageHook.getIcon("new_page.png");
	private static Icon pngIcon = ImageHook.getIcon("png_file.png");

	private TargetSystemModel treeModel = null;
	
	/**
	 * Null until fetched or dropped. mediaPath ends in a placeholder entry inside the chosen media
	 * folder, so submitData takes its parent; an xmlPath built by fetchData ends at the data file
	 * itself, while one built by a drop ends at a placeholder with the data caption.
	 */
	private TreePath xmlPath = null;
	private TreePath mediaPath = null;

	public P04DataAndMedia(WizardPage<UploadWizardData> prevPage) {
		this.prevPage = prevPage;
		
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.insets = new Insets(20, 50, 10, 50);
		add(descriptionLabel, c);
		
		// With RELATIVE, the data label shares a row with the media label, which ends it with
		// REMAINDER; the tree then takes all remaining height.
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.weightx = 1.0;
		c.insets = new Insets(0, 50, 0, 20);
		add(dataXMLLabel, c);

		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.insets = new Insets(0, 20, 0, 50);
		add(mediaLabel, c);
		
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridheight = GridBagConstraints.REMAINDER;
		c.insets = new Insets(10, 50, 20, 50);
		add(targetTreeScroller, c);
		
		dataXMLLabel.setForeground(Color.RED);
		dataXMLLabel.setBorder(BorderFactory.createEtchedBorder());
		dataXMLLabel.setHorizontalAlignment(JLabel.CENTER);
		dataXMLLabel.setIcon(xmlIcon);
		
		mediaLabel.setForeground(Color.RED);
		mediaLabel.setBorder(BorderFactory.createEtchedBorder());
		mediaLabel.setHorizontalAlignment(JLabel.CENTER);
		mediaLabel.setIcon(pngIcon);
		
		// set up drag
		DragSource dragSource = DragSource.getDefaultDragSource();
		// Both labels offer copy only; dragGestureRecognized decides which item type each drag
		// carries.
		dragSource.createDefaultDragGestureRecognizer(mediaLabel, DnDConstants.ACTION_COPY, this);
		dragSource.createDefaultDragGestureRecognizer(dataXMLLabel, DnDConstants.ACTION_COPY, this);

		// set up drop onto the tree
		targetFilesTree.setDropMode(DropMode.ON_OR_INSERT);
		// ON_OR_INSERT accepts drops both on nodes and between them, but importData only uses the
		// node under the drop point.
		targetFilesTree.setTransferHandler(new TreeItemTransferHandler());
		targetFilesTree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTreeCellRendererComponent(JTree tree,
					Object value, boolean sel, boolean expanded, boolean leaf,
					int row, boolean hasFocus) {
								
				Component c = super.getTreeCellRendererComponent(tree, value, sel,
						expanded, leaf, row, hasFocus);
				// Entries that are not existing directories get the document icon and existing
				// directories the folder icon; NamedTreeFile values are Files too, so they pass
				// through here before the block below can override the icon.
				if (value instanceof File) {
					File f = (File) value;
					if (!(f.exists() && f.isDirectory())) {
						if (c instanceof JLabel) {
							JLabel cLabel = (JLabel) c;
							cLabel.setIcon(docIcon);
						}
					}
					if (f.isDirectory()) {
						if (c instanceof JLabel) {
							JLabel cLabel = (JLabel) c;
							cLabel.setIcon(folderIcon);
						}						
					}
				}				
				if (value instanceof NamedTreeFile) {
					NamedTreeFile ntf = (NamedTreeFile) value;
					// entries that do not exist yet are the placed data components
					if (!ntf.exists()) {
						c.setForeground(Color.RED);
						if (c instanceof JLabel) {
							JLabel cLabel = (JLabel) c;
							// A placeholder is recognised only by its name matching an item
							// caption.
							if (ntf.getName().equals(ItemType.ITEM_TYPE_MEDIAFOLDER.getCaption())) {
								cLabel.setIcon(pngIcon);
							}
							else if (ntf.getName().equals(ItemType.ITEM_TYPE_XMLDATA.getCaption())) {
								cLabel.setIcon(xmlIcon);								
							}
						}
					}
				}
				return c;
			}
		});
	}

	@Override
	public String getBigTitle() {
		return "Data and Media";
	}

	@Override
	public String getSmallTitle() {
		return "Define data and media locations";
	}

	@Override
	public JPanel getContent() {
		return this;
	}

	@Override
	public void resetPage() {
	}

	@Override
	public void validatePage() throws Exception {
	}

	@Override
	public void submitData(UploadWizardData data) {		
		if (xmlPath != null) {
			File xmlFile = (File)xmlPath.getLastPathComponent();
			// Example: rootFolder file:/w/app/ and data file /w/app/conf/data.xml give
			// conf/data.xml, which is then resolved against appFolder.
			data.dataXML = data.rootFolder.relativize(xmlFile.toURI());
			data.dataXML = data.appFolder.resolve(data.dataXML);
		}
		if (mediaPath != null) {
			File mediaFile = (File)mediaPath.getLastPathComponent();
			// The placeholder's parent is the folder the media item was dropped into.
			File mediaFolder = mediaFile.getParentFile();
			data.mediaFolder = data.rootFolder.relativize(mediaFolder.toURI());
			data.mediaFolder = data.appFolder.resolve(data.mediaFolder);
		}
	}

	/**
	 * Climbs from file towards the filesystem root, wrapping each level in a NamedTreeFile named
	 * after itself, and on reaching root reverses the list into root-first order. Returns null
	 * when file is not under root, e.g. root /w/app and file /tmp/x.xml.
	 */
	private TreePath fileToPath(File root, File file) {
		List<File> pathFiles = new LinkedList<File>();
		File parent = file;
		
		while (true) {
			if (parent != null) {
				NamedTreeFile treeFile = new NamedTreeFile(parent, parent.getName());
				pathFiles.add(treeFile);
				if (parent.equals(root)) {
					Collections.reverse(pathFiles);
					return new TreePath(pathFiles.toArray());
				}
				parent = parent.getParentFile();
			}
			else {
				break;
			}
		}
		return null;	
	}
	
	@Override
	public void fetchData(UploadWizardData data) {
		rootFolder = new File(data.rootFolder);
		String rootFolderName = data.appFolder.toString();
		FilenameFilter filter = new IgnoredFilesFilter(UploadUtility.fileBlackList);
		treeModel = new TargetSystemModel(rootFolder, rootFolderName, filter);
		targetFilesTree.setModel(treeModel);

		if (data.dataXML != null) {
			// Inverse of submitData: strips appFolder, then resolves against rootFolder, e.g.
			// A/conf/data.xml becomes conf/data.xml under rootFolder.
			URI absXMLURI = data.rootFolder.resolve(data.appFolder.relativize(data.dataXML));
			File xmlFile = new File(absXMLURI);
			xmlPath = fileToPath(rootFolder, xmlFile);
		}
		if (data.mediaFolder != null) {
			URI absMediaURI = data.rootFolder.resolve(data.appFolder.relativize(data.mediaFolder));
			File mediaFile = new File(absMediaURI);
			mediaPath = fileToPath(rootFolder, mediaFile);
			// A file outside the root leaves mediaPath null, so nothing is shown for it.
			if (mediaPath != null) {
				String caption = ItemType.ITEM_TYPE_MEDIAFOLDER.getCaption();
				// Appends the placeholder so this path has the same shape as one made by a drop,
				// which submitData depends on.
				mediaPath = mediaPath.pathByAddingChild(new NamedTreeFile(new File(mediaFile, caption), caption));
			}
		}
		updateTree();
	}
	
	private void updateTree() {
		// clear all paths
		treeModel.clearExtraEntries();
		if (mediaPath != null) {
			treeModel.addExtraEntryAt(mediaPath);
			targetFilesTree.scrollPathToVisible(mediaPath);
		}
		if (xmlPath != null) {
			treeModel.addExtraEntryAt(xmlPath);
			targetFilesTree.scrollPathToVisible(xmlPath);
		}
		
		// Reinstalling the UI delegate redraws the tree with the changed entries.
		targetFilesTree.updateUI();
	}

	@Override
	public WizardPage<UploadWizardData> nextPage() {
		return uploadPage;
	}


	@Override
	public WizardPage<UploadWizardData> previousPage() {
		return prevPage;
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		DragGestureRecognizer dgr = (DragGestureRecognizer) dge.getSource();
		Transferable transferable = null;
		// The label that started the gesture decides the item type; gestures from any other
		// component start no drag.
		if (dataXMLLabel == dgr.getComponent()) {
			transferable = new ItemTransferable(ItemType.ITEM_TYPE_XMLDATA);
		}
		else if (mediaLabel == dge.getComponent()) {
			transferable = new ItemTransferable(ItemType.ITEM_TYPE_MEDIAFOLDER);
		}
		else {
			return;
		}
		
		// A null cursor leaves the drag cursor to the default handling.
		dge.startDrag(null, transferable);
	}
	
	protected class TreeItemTransferHandler extends TransferHandler {
		private static final long serialVersionUID = 7244254367636103754L;

		@Override
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			// Accepts every drop here; the item type is checked in importData.
			return true;
		}

		@Override
		public boolean importData(TransferHandler.TransferSupport support) {
			Point loc = support.getDropLocation().getDropPoint();
			TreePath path = targetFilesTree.getPathForLocation(loc.x, loc.y);
			// A drop onto empty space redraws the current entries and rejects the drop.
			if (path == null) {
				updateTree();
				return false;
			}
			System.out.println(path.getLastPathComponent());
			
			ItemType type;
			try {
				Transferable t = support.getTransferable();
				// A transferable that cannot supply this flavour is rejected after its stack trace
				// is printed.
				type = (ItemType) t.getTransferData(ItemType.DATA_FLAVOUR);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			// a drop onto a non-directory goes into its parent directory
			File parent = (File) path.getLastPathComponent();
			if (!parent.isDirectory()) {
				path = path.getParentPath();
				parent = (File) path.getLastPathComponent();				
			}
			// Example: dropping media onto the directory /w/app/img gives an entry /w/app/img/
			// followed by the media caption.
			File childFile = new File(parent, type.getCaption());
			NamedTreeFile child = new NamedTreeFile(childFile, type.getCaption());
			
			switch (type) {
			case ITEM_TYPE_MEDIAFOLDER:
				// Replacing the field, not adding to it, makes a second drop move the item.
				mediaPath = path.pathByAddingChild(child);
				break;
			case ITEM_TYPE_XMLDATA:
				xmlPath = path.pathByAddingChild(child);
				break;
			// Other item types change nothing but the drop is still reported as imported.
			default:
				break;
			}
			
			updateTree();		
			return true;
		}
	};
}
