package de.zendemex.mtsdk.drawable.pipeline.data;

import de.zendemex.mtsdk.core.pipeline.Data;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A container class for split image parts of a 9 Patch image. This data is used to do the ninepatch image splitting once for a certain image which
 * can then be reused for several stage renderers that draw the ninepatch image.
 */
public class NinePatchData extends Data {

	/**
	 * Reference to the entire image that has been loaded from disk
	 */
	private final BufferedImage image;
	/**
	 * Horizontal position of parts to stretch.
	 */
	private final ArrayList<NinePatchImagePart> partsHorizontal;
	/**
	 * Vertical position of parts to stretch.
	 */
	private final ArrayList<NinePatchImagePart> partsVertical;
	/**
	 * Sum of the widths of the non stretchable parts.
	 */
	private final int fixedWidth;
	/**
	 * Sum of the heights of the non stretchable parts.
	 */
	private final int fixedHeight;

	/**
	 * The lists are kept as passed, without copying. Changes made through the getters show up in
	 * this object.
	 */
	public NinePatchData(String debugName, BufferedImage image, ArrayList<NinePatchImagePart> partsHorizontal, ArrayList<NinePatchImagePart> partsVertical, int fixedWidth,
			int fixedHeight) {
		super(debugName);
		this.image = image;
		this.partsHorizontal = partsHorizontal;
		this.partsVertical = partsVertical;
		this.fixedWidth = fixedWidth;
		this.fixedHeight = fixedHeight;
	}

	public BufferedImage getImage() {
		return image;
	}

	public ArrayList<NinePatchImagePart> getPartsHorizontal() {
		return partsHorizontal;
	}

	public ArrayList<NinePatchImagePart> getPartsVertical() {
		return partsVertical;
	}

	public int getFixedWidth() {
		return fixedWidth;
	}

	public int getFixedHeight() {
		return fixedHeight;
	}

	@Override
	public boolean hasData() {
		// Empty part lists still count as data. The fixed sizes are not checked against the parts.
		return image != null && partsHorizontal != null && partsVertical != null;
	}

	/**
	 * A mutable record of one span along an axis. No relation between its fields is enforced here.
	 */
	public static class NinePatchImagePart {
		public double start;
		public double end;
		public boolean stretchable;
		public double stretchWeight;
		public double fixedLength;

		@Override
		public String toString() {
			// Locale.ENGLISH keeps the decimal point independent of the default locale, for
			// example 0.500000 rather than 0,500000.
			return String.format(Locale.ENGLISH, "Part(%f,%f,stretch=%b,w=%f,l=%f)", start, end, stretchable, stretchWeight, fixedLength);
		}

	}

	@Override
	public String toString() {
		return "NinePatchData [debugName="  + getDebugName() + ", image=" + image + ", partsHorizontal=" + partsHorizontal + ", partsVertical=" + partsVertical + ", fixedWidth=" + fixedWidth + ", fixedHeight=" + fixedHeight + "]";
	}
	
}
