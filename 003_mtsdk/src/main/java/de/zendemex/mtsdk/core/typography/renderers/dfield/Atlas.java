/*
 * Caches one distance-field glyph per font face and character, and packs each glyph into a single
 * growable OpenGL texture. get() creates an element, reserves space for it through AtlasManager's
 * rectangle packer, and starts its AtlasElementRenderer. When that renderer finishes on a worker
 * thread, onRenderingFinished either parks it for the next bindAsTexture or queues an upload task
 * on the GL execution service. Each upload first lets updateAtlasTexture bring the texture up to
 * the packer's size, copying the old contents across. It then writes the distance field at the
 * reserved position, and only then does the element's position become valid.
 */
package de.zendemex.mtsdk.core.typography.renderers.dfield;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureData;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.execution.GLTask;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.typography.fonts.FontFactory;
import de.zendemex.mtsdk.core.util.gl.FramebufferObject;
import de.zendemex.mtsdk.core.util.gl.ShaderProgram;
import de.zendemex.mtsdk.core.util.gl.ShaderProgramState;
import de.zendemex.mtsdk.util.StreamUtil;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Atlas is a management class for an OpenGL texture atlas containing distance fields for glyphs.
 */
public class Atlas implements AtlasElementRenderer.AtlasElementRendererListener
{
	private static final Logger log = Logger.getLogger(Atlas.class.getName());
	
	// Default atlas size
	private static boolean forceBatchUploads = false;
	/**
	 * Initial edge length for Atlas instances built with the no-argument constructor, which
	 * includes the shared instance if it is not yet created.
	 */
	private static int DEFAULT_ATLAS_SIZE = 2048;
	
	// Standard Distance Field Dimensions
	public static final int DISTANCE_FIELD_WIDTH = 64;
	public static final int DISTANCE_FIELD_HEIGHT = 64;
	public static final double DISTANCE_FIELD_ASPECT_RATIO = ((double)DISTANCE_FIELD_WIDTH)/(double)DISTANCE_FIELD_HEIGHT;
	
	// Atlas Space Minimum Sizes for smarter packing
	private static final double ATLAS_SPACE_MINIMUM_WIDTH = DISTANCE_FIELD_WIDTH/3.0;
	/**
	 * Leftover regions smaller than a third of a distance field in each direction are treated as
	 * too small to reuse: (64/3)^2 gives about 455.1 square pixels.
	 */
	private static final double ATLAS_SPACE_MINIMUM_HEIGHT = DISTANCE_FIELD_HEIGHT/3.0;
	private static final double ATLAS_SPACE_MINIMUM_AREA =  ATLAS_SPACE_MINIMUM_WIDTH * ATLAS_SPACE_MINIMUM_HEIGHT;
	
	public static final double FONT_SIZE_NORMALIZATION = 512.0;	
	public static final double AA_MAGIC = 0.5688888888888889;
	
	/**
	 * Added to each element's packed width and height and to its placement offset; at 0 elements
	 * are packed edge to edge.
	 */
	public static final int PACKING_MARGIN = 0;
	
	public static void setDefaultSize(int newDefault)
	{
		// Has no effect on atlases that already exist.
		DEFAULT_ATLAS_SIZE = newDefault;
	}
	
	public static int getDefaultSize()
	{
		return DEFAULT_ATLAS_SIZE;
	}

	public static boolean isForceBatchUploads() {
		return forceBatchUploads;
	}

	/**
	 * When true, finished renderers are always parked in renderedElems, and the next bindAsTexture
	 * uploads all of them at once instead of one per call.
	 */
	public static void setForceBatchUploads(boolean forceBatchUploads) {
		Atlas.forceBatchUploads = forceBatchUploads;
	}



	// Singleton Instance
	private static Atlas atlas = null;
	
	
	/**
	 * Universally shared singleton instance of a texture atlas.
	 */
	public static synchronized Atlas getInstance()
	{
		// Created lazily on first request; the method is synchronized so concurrent first calls
		// still share one instance.
		if (atlas == null)
			atlas = new Atlas();
		
		return atlas;
	}
	
	
	
	/**
	 * Keyed by font path and face index, so all sizes of a face share one CharMap.
	 */
	private final Map<String, CharMap> fontMap = new HashMap<String, CharMap>();

	/**
	 * Every element that has been given space in the packer, whether or not it is uploaded yet.
	 */
	private final ArrayList<AtlasElement> elements = new ArrayList<AtlasElement>();
	/**
	 * Elements whose distance field has been written into the texture.
	 */
	private final ArrayList<AtlasElement> activeElems = new ArrayList<AtlasElement>();
	/**
	 * Renderers that have finished computing but are still waiting for a GL upload.
	 */
	private final ArrayList<AtlasElementRenderer> renderedElems = new ArrayList<AtlasElementRenderer>();

	private final AtlasManager atlasManager = new AtlasManager();
	/**
	 * Size of the GL texture that currently exists. It can lag behind the packer's size until
	 * updateAtlasTexture runs on a GL thread, and it stays 0 until the first texture is made.
	 */
	private int atlasWidth;
	private int atlasHeight;
	private final FramebufferObject framebufferObject;
	private final ShaderProgramState shaderState;
	private final ShaderProgram shaderCopyProgram;

	private GLPriorityExecutionService glExecutionService;
	private Texture atlasTexture;
	private Texture resizedAtlasTexture;
	
	/**
	 * Set when a resize fails; bindAsTexture then returns early on every later call.
	 */
	private boolean error = false;
	
	public Atlas()
	{
		this(DEFAULT_ATLAS_SIZE, DEFAULT_ATLAS_SIZE);
	}
	
	public Atlas(int atlasWidth, int atlasHeight)
	{
		this.framebufferObject = new FramebufferObject();
		this.shaderState = new ShaderProgramState();
		this.shaderCopyProgram = new ShaderProgram(StreamUtil.readStream(Atlas.class.getResourceAsStream("atlas-copy-vs.glsl")), 
				StreamUtil.readStream(Atlas.class.getResourceAsStream("atlas-copy-fs.glsl")));
		
		log.config("Creating new Atlas with default size: " + atlasWidth + "x" + atlasHeight);
		
		// Only the packer is sized here; the texture itself is created later on a GL thread,
		// because the fields atlasWidth and atlasHeight stay 0 and so differ from the packer's
		// size.
		this.atlasManager.increaseAtlasSize(atlasWidth, atlasHeight);
	}
	
	/**
	 * Gets the current width of this OpenGL texture atlas.
	 */
	public final int getWidth() {
		return atlasWidth;
	}
	
	/**
	 * Gets the current height of this OpenGL texture atlas.
	 */
	public final int getHeight() {
		return atlasHeight;
	}
	
	/**
	 * Get an AtlasElement describing the character c for the given FontFactory.
	 */
	public final AtlasElement get(FontFactory font, char c)
	{
		synchronized (fontMap)
		{
			// For example, a font with path p and face index 0 gives the key "p#0".
			String key = font.getPath() + "#" + font.getFontIndex();
			CharMap cmap = fontMap.get(key);
			if (cmap == null)
			{
				cmap = new CharMap();
				fontMap.put(key, cmap);
			}			
			
			// A cached element can be returned before its upload is done; callers can check
			// isReady.
			AtlasElement elem = cmap.get(c);
			if (elem == null)
			{
				// Distance fields are always generated at size 22.0 and cached per font path and
				// face index, so one field serves every size of that face.
				if (font.getSize() != 22.0)
					font = FontFactory.get(font.getPath(), font.getFontIndex(), 22.0);
				elem = createAtlasElement(font, c);
				
				cmap.put(c, elem);
			}
			return elem;
		}
	}
	
	/**
	 * Initializes the Atlas for use with the specified canvas in order to 
	 * use the canvas' ExecutionServices for asynchronous texture generation.
	 */
	public void init(MtCanvas canvas)
	{
		try
		{
			// endGL runs even if init throws, so the canvas's GL context is always released.
			init(canvas.beginGL().getGL2());
		}
		finally
		{
			canvas.endGL();
		}
	}
		
	/**
	 * Binds the OpenGL texture behind this atlas as a texture. If no texture 
	 * has been created yet, nothing will be bound. If there are any texture elements
	 * remaining to be uploaded to the OpenGL texture, this will also be done upon 
	 * binding, until there are not more pending elements. This way, rendering code
	 * should simply call bindAsTexture() before rendering geometry.
	 */
	public final synchronized void bindAsTexture(GL2 gl)
	{
		if (error)
			return;
		
		init(gl);
		
		// Records any error that was already pending, so the warning below only fires for errors
		// raised inside this method.
		int glErrorWhenEntering = gl.glGetError();
				
		// This must run before binding, so any pending resize has replaced atlasTexture first.
		updateAtlasTexture(gl);
		
		if (atlasTexture != null)
		{
			// Bind
			atlasTexture.bind(gl);
			
			if (!renderedElems.isEmpty())
			{
				if (forceBatchUploads)
				{
					for (AtlasElementRenderer r : renderedElems)
					{
						// Upload Pending Textures
						uploadAtlasElement(gl, r);
					}
					renderedElems.clear();
				}
				else
				{
					// Outside batch mode, at most one pending upload happens per bind, taking the
					// most recently finished renderer first, which spreads upload cost over
					// frames.
					uploadAtlasElement(gl, renderedElems.remove(renderedElems.size()-1));
				}
			}
		}

		if (glErrorWhenEntering == 0 && gl.glGetError() != 0)
			log.warning("Atlas::bindAsTexture produced an OpenGL error.");
	}
	
	private void updateAtlasTexture(GL2 gl)
	{
		// Resize
		final int currentAtlasWidth = atlasManager.getAtlasWidth();
		final int currentAtlasHeight = atlasManager.getAtlasHeight();
		
		// A mismatch means the packer has grown since the last upload, or that no texture exists
		// yet.
		if (currentAtlasWidth != atlasWidth || currentAtlasHeight != atlasHeight)
		{
			synchronized (atlasManager)
			{
				
				try
				{
					// The new texture holds one signed 16-bit red channel with no initial data,
					// which matches the format of the sub-images uploaded later.
					this.resizedAtlasTexture = new Texture(gl, new TextureData(GLProfile.getDefault(), GL2.GL_R16, currentAtlasWidth, currentAtlasHeight, 
							0, GL2.GL_RED, GL2.GL_SHORT, false, false, false, null, null));
					
					framebufferObject.setColorTexture(GL.GL_TEXTURE_2D, this.resizedAtlasTexture.getTextureObject(gl));
					
					// GL state is saved here and restored after the framebuffer pass, so the
					// resize leaves no program or state behind for the caller's rendering.
					shaderState.save(gl);
					
					framebufferObject.begin(gl);
					framebufferObject.push(gl);
					
					// Do Orthographic Expanded View
					double wh = currentAtlasWidth/2.0;
					double hh = currentAtlasHeight/2.0;
					
					gl.glViewport(0, 0, currentAtlasWidth, currentAtlasHeight);
					
					gl.glMatrixMode(GL2.GL_PROJECTION);
					// Together with the translate below, this maps pixel coordinates from 0 to the
					// width and from 0 to the height onto the whole framebuffer. For example, at
					// 2304, the point (0,0) lands on the left-bottom edge.
					gl.glOrtho(-wh, wh, -hh, hh, -1000.0, 1000000.0);
			
					gl.glMatrixMode(GL2.GL_MODELVIEW);
					gl.glTranslated(-wh, -hh, 0.0);
		
					gl.glEnable(GL.GL_BLEND);
					// Blending for rendering atlas. 
					gl.glBlendEquationSeparate(GL.GL_FUNC_ADD, GL.GL_FUNC_ADD);
					// With ONE and ZERO, whatever is drawn replaces the destination texels
					// outright instead of blending with them.
					gl.glBlendFuncSeparate(GL.GL_ONE, GL.GL_ZERO, GL.GL_ONE, GL.GL_ZERO);
					
					gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
					gl.glClearDepth( 1.0 );
					gl.glClear( GL.GL_COLOR_BUFFER_BIT );
										
					gl.glColor4f(0.0f, 0.0f, 0.0f, 0.0f);
					gl.glBegin(GL2.GL_QUADS);
					{
						gl.glVertex2d(0, 0);
						gl.glVertex2d(currentAtlasWidth, 0);
						gl.glVertex2d(currentAtlasWidth, currentAtlasHeight);
						gl.glVertex2d(0, currentAtlasHeight);
					}
					gl.glEnd();					
					
					// Copy Old Texture to New Texture
					if (atlasTexture != null && gl.glIsTexture(atlasTexture.getTextureObject(gl)))
					{
						shaderCopyProgram.begin(gl);
						
						gl.glColor4f(0.0f, 0.0f, 0.0f, 1);
						atlasTexture.bind(gl);
						// The old texture is drawn at its old pixel size in the corner at 0,0. The
						// packer only ever adds space to the right and above the old area, so
						// every element keeps its texel position in the new texture.
						gl.glBegin(GL2.GL_QUADS);
						{
							gl.glTexCoord2d(0, 0);
							gl.glVertex2d(0, 0);
							gl.glTexCoord2d(1, 0);
							gl.glVertex2d(atlasWidth, 0);
							gl.glTexCoord2d(1, 1);
							gl.glVertex2d(atlasWidth, atlasHeight);
							gl.glTexCoord2d(0, 1);
							gl.glVertex2d(0, atlasHeight);
						}
						gl.glEnd();
						gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
						
						shaderCopyProgram.end(gl);
					}
					
					framebufferObject.pop(gl);
					framebufferObject.end(gl);
							
					shaderState.restore(gl);
					
					// The old texture is freed only after the copy and state restore are done,
					// because the copy pass samples from it.
					if (atlasTexture != null && gl.glIsTexture(atlasTexture.getTextureObject(gl)))
					{
						// Free the old atlas texture
						atlasTexture.destroy(gl);
						atlasTexture = null;
					}
					
					// Switch to the resized texture
					atlasTexture = resizedAtlasTexture;
					resizedAtlasTexture = null;
				}
				catch (Exception e)
				{
					// atlasWidth and atlasHeight are not updated on failure, and error now blocks
					// all later binds.
					log.severe(e.getMessage());
					e.printStackTrace();
					
					error = true;
					return;
				}
				
				// Updated only after the swap succeeds, so the next call sees no mismatch.
				this.atlasWidth = currentAtlasWidth;
				this.atlasHeight = currentAtlasHeight;
			}
		}
	}
	
	private void init(GL2 gl)
	{
		// The service is looked up again whenever a different GL context is current, so uploads
		// are always queued for the context in use.
		if (glExecutionService == null || glExecutionService.getGLContext() != gl.getContext())
			glExecutionService = GlobalExecutionServiceProvider.getInstance().getGLExecutionService(gl.getContext());	
	}
	
	private synchronized void uploadAtlasElement(GL2 gl, AtlasElementRenderer atlasElementRenderer)
	{
		this.updateAtlasTexture(gl);
		
		if (atlasTexture == null)
		{
			renderedElems.add(atlasElementRenderer);
			return;
		}
		
		atlasTexture.bind(gl);
		// Make sure Texture Upload works with non power of two and not 4-byte aligned memory storages (for texcoords)
		gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, 1);
		gl.glPixelStorei(GL2.GL_PACK_ALIGNMENT, 1);
	
		AtlasElement atlasElement = atlasElementRenderer.getAtlasElement();
		int atlasElementWidth = atlasElementRenderer.getDistanceFieldWidth();
		int atlasElementHeight = atlasElementRenderer.getDistanceFieldHeight();
		
		// The position the packer reserved becomes the element's real position only now, at
		// upload, and the pending values are reset to 0.
		atlasElement.position(atlasElement.newAtlasX, atlasElement.newAtlasY);
		atlasElement.newAtlasX = 0;
		atlasElement.newAtlasY = 0;
		
		// The field is written at the element's atlas position, as a width by height block of
		// 16-bit samples.
		atlasTexture.updateSubImage(gl, new TextureData(GLProfile.getDefault(), GL2.GL_R16, atlasElementWidth, atlasElementHeight, 
				0, GL2.GL_RED, GL2.GL_SHORT, false, false, false, atlasElementRenderer.getDistanceField(), null), 0, 
				atlasElement.getAtlasPosX(), 
				atlasElement.getAtlasPosY());
		
		atlasElement.uploaded = true;
		
		// This frees the renderer's CPU-side buffer once its data is in the texture.
		atlasElementRenderer.dispose();
		activeElems.add(atlasElement);
		
		atlasTexture.bind(gl);
	}
	
	@Override
	public synchronized void onRenderingFinished(final AtlasElementRenderer atlasElementRenderer)
	{
		// This runs on the worker thread that finished rendering. Without a GL service, meaning
		// init has not yet run with a context, the renderer waits for bindAsTexture to drain it.
		if (glExecutionService == null || forceBatchUploads)
		{
			this.renderedElems.add(atlasElementRenderer);
			return;
		}
		
		// The upload needs a current GL context, so it is sent to the GL thread at foreground
		// priority.
		this.glExecutionService.enqueue(Priority.FOREGROUND, new GLTask() {
			@Override
			public void run(
					GLPriorityExecutionService runningExecution) {
				Atlas.this.uploadAtlasElement(runningExecution.getGLContext().getGL().getGL2(), atlasElementRenderer);
			}			
		});
	}
	
	private final AtlasElement createAtlasElement(FontFactory fontFactory, char character)
	{				
		final AtlasElement element = new AtlasElement(character);
		
		final AtlasElementRenderer renderer = fontFactory.createAtlasElementRenderer(element);
		
		synchronized (atlasManager)
		{
			// Each failed insert grows the atlas by 256 on both sides and tries again. For
			// example, a 2048 atlas becomes 2304, then 2560, until a free rectangle fits. The
			// element's size must already be set here, which the renderer's constructor does
			// through init.
			while (!atlasManager.insertAtlasElement(element))
				atlasManager.increaseAtlasSize(); // We have to resize to fit the new element
		
			elements.add(element);
		}
		
		// The renderer already started in its constructor; this call attaches the atlas as the
		// listener. If rendering is already done, the listener is called right away.
		renderer.render(this);
			
		return element;
	}
	
	/**
	 * Maps characters to elements for one font face; it exists only to give that map a name.
	 */
	private static class CharMap extends HashMap<Character, AtlasElement>
	{
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Guillotine packer. It keeps free rectangles, splits a chosen one in two around each placed
	 * element, and only ever grows to the right and upward.
	 */
	private static class AtlasManager
	{
		private int atlasWidth = 0;
		private int atlasHeight = 0;
		/**
		 * Area of leftovers too small to track; it only feeds the usage figure in the resize log.
		 */
		private int accumulatedUnusableSpace = 0;
		
		/**
		 * Free rectangles kept sorted by their shorter side, ascending.
		 */
		private final ArrayList<Rectangle> availableSpace;
		private final Comparator<Rectangle> availableSpaceComparator;
		
		public AtlasManager()
		{
			this.availableSpace = new ArrayList<Rectangle>();
			this.availableSpaceComparator = new Comparator<Rectangle>() {

				@Override
				public int compare(Rectangle o1, Rectangle o2) {
					// Ordering by the shorter side means the first-fit scan tries the narrowest
					// free rectangles first.
					return Math.min(o1.width, o1.height) - Math.min(o2.width, o2.height);
				}			 
			};
		}
		
		public int getAtlasWidth()
		{
			return atlasWidth;
		}
		
		public int getAtlasHeight()
		{
			return atlasHeight;
		}
				
		public void increaseAtlasSize()
		{
			// Grow by 256 on each side
			increaseAtlasSize(atlasWidth + 256, atlasHeight + 256);
		}
		
		public void increaseAtlasSize(int width, int height)
		{
			// Shrinking is rejected, because placed elements could end up outside the atlas.
			if (width < atlasWidth || height < atlasHeight)
				throw new IllegalArgumentException();
			
			if (atlasWidth != 0 && atlasHeight != 0)
			{
				// Free space counts tracked rectangles plus the discarded slivers, so the used
				// percentage is measured against all space given out.
				double availableSize = accumulatedUnusableSpace;
				for (Rectangle space : availableSpace)
					availableSize += space.width * space.height;
				
				log.warning("Resizing Atlas to: " + width + "x" + height + 
						" (Old Size: " + atlasWidth + "x" + atlasHeight + ", free: " + availableSize + 
						", used: " + (100.0-100.0*availableSize/(atlasWidth * atlasHeight))+"%)");
			}
			
			// Increase the size
			this.insertAtlasSpace(new Rectangle(atlasWidth, 0, width-atlasWidth, atlasHeight));
			// The old area gains a strip to its right as tall as the old height, plus a strip
			// across the top at the full new width. From 2048 to 2304 this adds (2048,0,256,2048)
			// and (0,2048,2304,256). From 0 to 2048 the first strip has height 0 and is dropped.
			this.insertAtlasSpace(new Rectangle(0, atlasHeight, width, height-atlasHeight));	
			
			atlasWidth = width;
			atlasHeight = height;
		}
		
		public boolean insertAtlasElement(AtlasElement atlasElement)
		{
			final int baseWidth = atlasElement.getAtlasWidth();
			final int baseHeight = atlasElement.getAtlasHeight();
			
			final int packedWidth = baseWidth + PACKING_MARGIN;
			final int packedHeight = baseHeight + PACKING_MARGIN;
			int dw, dh, unusedArea;
			
			// First search for an area that simply fits the item
			for (Rectangle space : availableSpace)
			{
				// First fit: the first rectangle in shorter-side order that is at least the packed
				// size in both directions wins.
				if (space.width >= packedWidth && space.height >= packedHeight)
				{
					// The method returns straight after this removal, so the loop never advances
					// over the changed list.
					availableSpace.remove(space);
					
					dw = space.width - packedWidth;
					dh = space.height - packedHeight;
					
					// Area left over after the element is placed. For example, a 200x100 space
					// holding a 64x64 element gives dw=136 and dh=36, so 136*100 + 36*64 = 15904.
					unusedArea = dw * space.height + dh * packedWidth;
					
					// If the unused space becomes to small, mark it as an unusable portion
					if (unusedArea < ATLAS_SPACE_MINIMUM_AREA)					
						accumulatedUnusableSpace += unusedArea;
					else
					{
						// Create two new spaces
						if (dw >= dh)
						{
							// When the wider leftover is to the right, the strip above the element
							// keeps the element's width, and the right part keeps the full height.
							// In the 200x100 example these are 64x36 and 136x100.
							insertAtlasSpace(new Rectangle(space.x, space.y + packedHeight, packedWidth, space.height - packedHeight));
							insertAtlasSpace(new Rectangle(space.x + packedWidth, space.y, space.width - packedWidth, space.height));
						}
						else
						{
							// Otherwise the right part keeps the element's height, and the strip
							// above spans the full width.
							insertAtlasSpace(new Rectangle(space.x + packedWidth, space.y, space.width-packedWidth, packedHeight));
							insertAtlasSpace(new Rectangle(space.x, space.y + packedHeight, space.width, space.height - packedHeight));							
						}
					}
					
					// The position is only pending until uploadAtlasElement applies it.
					atlasElement.newAtlasX = space.x + PACKING_MARGIN;
					atlasElement.newAtlasY = space.y + PACKING_MARGIN;
					return true;
				}
			}
			
			// No free rectangle fits, so the caller has to grow the atlas.
			return false;
		}
		
		private void insertAtlasSpace(Rectangle space)
		{
			// Don't bother if this rectangle is empty
			if (space.isEmpty())
				return;
			
			// binarySearch returns either the index of an equal key or -(insertion point)-1; both
			// are turned into an index that keeps the list sorted.
			int insertionPoint = Collections.binarySearch(availableSpace, space, availableSpaceComparator);
			availableSpace.add(insertionPoint > -1 ? insertionPoint : -insertionPoint-1, space);
		}
	}			
}
