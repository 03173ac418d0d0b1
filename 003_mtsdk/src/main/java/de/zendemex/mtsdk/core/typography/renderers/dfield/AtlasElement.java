/*
 * Holds one glyph's metrics and its place in the atlas texture, and tracks its progress through
 * three volatile flags. The renderer's init sets the metrics and initialized; the upload copies
 * the packer's pending position into atlasX and atlasY and sets positioned; uploaded follows once
 * the texture holds the data. isReady is true only after all three steps. The flags are volatile
 * because they are written on worker and GL threads but read by whichever thread renders text.
 */
package de.zendemex.mtsdk.core.typography.renderers.dfield;

/**
 * AtlasElement contains information about a specific element in the OpenGL texture atlas
 */
public class AtlasElement
{

	final char character;
	
	volatile boolean initialized = false;     // true if we're init'ed
	volatile boolean positioned = false;      // true if positioned - pos data is valid
	volatile boolean uploaded = false;        // true if uploaded - this is final init necessary
	
	private double advancex, advancey;
	private double glyphTop, glyphLeft;
	private double glyphWidth, glyphHeight;   // area in the font
	
	// Position within the atlas and dimensions of the distance field
	private int atlasX, atlasY;
	private int atlasWidth, atlasHeight;	
		
	/**
	 * Written by the packer when space is reserved; the upload copies the values into atlasX and
	 * atlasY and then resets them to 0.
	 */
	int newAtlasX, newAtlasY;                 // new position to relocate the element
	
	/**
	 * Starts at the renderer's default inset until init replaces it.
	 */
	private int inset = AtlasElementRenderer.INSET;
	
    public AtlasElement(final char character) {
    	this.character = character;
    }
    
    void init(int atlasWidth, int atlasHeight, double glyphLeft, double glyphTop, 
    		double glyphWidth, double glyphHeight, double advanceX, double advanceY, int inset)
    {
    	this.atlasWidth = atlasWidth;
    	this.atlasHeight = atlasHeight;
    	
    	this.glyphLeft = glyphLeft;
    	this.glyphTop = glyphTop;
    	this.glyphWidth = glyphWidth;
    	this.glyphHeight = glyphHeight;
    	this.advancex = advanceX;
    	this.advancey = advanceY;    	
    	
    	this.inset = inset;
    	
    	this.initialized = true;
    }
    
    void position(int atlasX, int atlasY)
    {
    	this.atlasX = atlasX;
    	this.atlasY = atlasY;    	
    	this.positioned = true;
    }
    
    public boolean isReady() {
        return initialized && positioned && uploaded;
    }
    
    public final int getAtlasWidth() {
    	return atlasWidth;
    }
    
    public final int getAtlasHeight() {
    	return atlasHeight;
    }
    
    public final double getImageCorrectionX()
    {
    	// Ratio of distance-field width to glyph width. For example, 64/32 gives 2.0; a glyph
    	// width of 0 gives Infinity, or NaN if the atlas width is also 0.
    	return atlasWidth / glyphWidth;
    }
    
    public final double getImageCorrectionY()
    {
    	return atlasHeight / glyphHeight;
    }
    
    public final int getAtlasPosX() {
    	return atlasX;
    }

    public final int getAtlasPosY() {
    	return atlasY;
    }
    
    public final double getAdvanceX() {
        return advancex;
    }

    public final double getAdvanceY() {
    	return advancey;
    }
        
    public final double getGlyphWidth() {
    	return glyphWidth;
    }
    
    public final double getGlyphHeight() {
    	return glyphHeight;
    }

    public final double getGlyphOffX() {
    	return glyphLeft;
    }

    public final double getGlyphOffY() {
    	return glyphTop;
    }
    
    public final double getGlyphInsetX()
    {
    	// The same inset is returned for both directions.
    	return inset;
    }
    
    public final double getGlyphInsetY()
    {
    	return inset;
    }

	@Override
	public String toString() {
		return "AtlasElement [character=" + character + ", initialized="
				+ initialized + ", positioned=" + positioned + ", uploaded="
				+ uploaded + ", advancex=" + advancex + ", advancey="
				+ advancey + ", glyphTop=" + glyphTop + ", glyphLeft="
				+ glyphLeft + ", glyphWidth=" + glyphWidth + ", glyphHeight="
				+ glyphHeight + ", atlasX=" + atlasX + ", atlasY=" + atlasY
				+ ", atlasWidth=" + atlasWidth + ", atlasHeight="
				+ atlasHeight + ", newAtlasX=" + newAtlasX + ", newAtlasY="
				+ newAtlasY + ", inset=" + inset + "]";
	}
}
