package de.zendemex.mtsdk.core.typography2.rendering.dfield;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.typography2.fonts.FontFactory;
import de.zendemex.mtsdk.core.typography2.rendering.atlas.Atlas;

/**
 * Atlas used to pre-render distancefield fonts
 *
 */
public class DistanceFieldAtlas extends Atlas<DistanceFieldAtlasElement>
{
    /**
     * Read only by the constructor, so changing it does not affect an instance that already
     * exists.
     */
    private static int DEFAULT_ATLAS_SIZE = 2048;

    public static final int    DISTANCE_FIELD_WIDTH   =  64;
    public static final int    DISTANCE_FIELD_HEIGHT  =  64;
    public static final double DISTANCE_FIELD_ASPECT_RATIO = 1f;

    private static final int ATLAS_SPACE_MINIMUM_WIDTH  = 21;
    private static final int ATLAS_SPACE_MINIMUM_HEIGHT = 21;
    /**
     * 21 * 21 = 441.
     */
    private static final double ATLAS_SPACE_MINIMUM_AREA   = ATLAS_SPACE_MINIMUM_WIDTH*ATLAS_SPACE_MINIMUM_HEIGHT;

    /**
     * Matches the 1/512 factor DistanceBackend applies to the font size.
     */
    public static final double FONT_SIZE_NORMALIZATION = 512;
    public static final double AA_MAGIC = 0.5688888888888889;
    public static final int PACKING_MARGIN          = 0;
    /**
     * Default inset of every element until its init() supplies one.
     */
    public static final int DISTANCE_FIELD_INSET    = 20;

	private static DistanceFieldAtlas INSTANCE;

	/**
	 * Allows to change the default size of the atlas.
	 * 
	 * Attention: Only take effects before first call to {@link #getInstance()}.
	 * 
	 * @param newDefault the new default size as integer
	 */
	public static void setDefaultSize(int newDefault)
	{
        DEFAULT_ATLAS_SIZE = newDefault;
	}

	public static int getDefaultSize()
    {
        return DEFAULT_ATLAS_SIZE;
    }
	
	/**
	 * Returns the static instance of the atlas.
	 */
	public synchronized static DistanceFieldAtlas getInstance()
	{
		// Synchronized, so concurrent first calls still create a single instance.
		if(INSTANCE == null)
			INSTANCE = new DistanceFieldAtlas();

		return INSTANCE;
	}

	/**
	 * Creates an atlas of the current default size.
	 */
	public DistanceFieldAtlas()
	{
		// Atlas texture has one 16-bit signed channel per texel.
		super(  DEFAULT_ATLAS_SIZE,
				DEFAULT_ATLAS_SIZE,

				ATLAS_SPACE_MINIMUM_WIDTH,
				ATLAS_SPACE_MINIMUM_HEIGHT,

				256,
				256,

                GL2.GL_RED,
                GL2.GL_R16,
                GL2.GL_SHORT
		);
	}
	
	@Override
	protected DistanceFieldAtlasElement createAtlasElement(char c, FontFactory fontFactory)
	{
		return new DistanceFieldAtlasElement(c, fontFactory);
	}
}
