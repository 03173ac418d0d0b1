/*
 * Wraps one ItemType as drag-and-drop data, offering only ItemType.DATA_FLAVOUR; getTransferData
 * returns the stored type without checking the requested flavor.
 */
package de.zendemex.mtide.uploader.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Transferable for a single item.
 */
public class ItemTransferable implements Transferable {

	/**
	 * Visited item type.
	 */
	public ItemType itemType = ItemType.ITEM_TYPE_MEDIAFOLDER;

	/**
	 * Creates the transferable for the given item type.
	 */
	public ItemTransferable(ItemType itemType) {
		this.itemType = itemType;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {ItemType.DATA_FLAVOUR};
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Reference comparison: only the shared DATA_FLAVOUR constant matches, not an equal flavor
		// built elsewhere.
		return flavor == ItemType.DATA_FLAVOUR;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		return itemType;
	}

}
