package de.zendemex.mtide.uploader.dnd;

import java.awt.datatransfer.DataFlavor;

/**
 * The folder types of the uploader DnD-Tree.
 */
public enum ItemType {

	/**
	 * The xml-part of the MTIDE project in the project root.
	 */
	ITEM_TYPE_XMLDATA("data.xml"),

	/**
	 * The media folder in the MTIDE project root.
	 */
	ITEM_TYPE_MEDIAFOLDER("Media");

	/**
	 * Dataflavour for the items available in the uploader system:
	 */
	public static final DataFlavor DATA_FLAVOUR = new DataFlavor(ItemType.class, "tree item");

	/**
	 * Name of the item (fixed caption for every item of this type).
	 */
	private String caption = "";

	/**
	 * A caption is fixed per type. "data.xml" matches the default data path in UploadWizardData.
	 */
	private ItemType(String caption) {
		this.caption = caption;
	}

	/**
	 * The name for this type of item.
	 * @return Caption of the item.
	 */
	public String getCaption() {
		return caption;
	}
}
