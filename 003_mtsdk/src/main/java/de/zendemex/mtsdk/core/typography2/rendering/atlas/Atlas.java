/*
 * Packs glyph images from any number of fonts into one growable GL texture. get looks up or
 * creates one element per font and character. A new element is first sized by its renderer, then
 * placed by the inner AtlasManager, whose shelf-style packer grows the atlas by fixed steps when
 * nothing fits. The renderer's finished buffer comes back through onRenderingFinished and is
 * written into the texture on the GL thread. Either a queued GL task does this, or the next
 * bindAsTexture call does it. bindAsTexture must run with a current GL context, because it resizes
 * the texture to the manager's size before any upload by copying the old contents through a
 * framebuffer.
 */
package de.zendemex.mtsdk.core.typography2.rendering.atlas;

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
import de.zendemex.mtsdk.core.typography2.fonts.FontFactory;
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
 * Serves as the listener that each element renderer calls once its pixel buffer is ready.
 */
public abstract class Atlas<T extends AtlasElement> implements AtlasElementRenderer.AtlasElementRendererListener<T, AtlasElementRenderer<T>> {

    private static final Logger log = Logger.getLogger(Atlas.class.getName());

    /**
     * When true, finished buffers are only queued, and the next bindAsTexture uploads all of them
     * at once instead of one per GL task.
     */
    private static boolean forceBatchUploads = false;
    /**
     * Process-wide default edge length, exposed through the accessors below; the constructor takes
     * its size explicitly.
     */
    private static int DEFAULT_ATLAS_SIZE = 2048;
    public static void setDefaultSize(int newDefault) {
        DEFAULT_ATLAS_SIZE = newDefault;
    }
    public static int getDefaultSize() {
        return DEFAULT_ATLAS_SIZE;
    }
    

	public static boolean isForceBatchUploads() {
		return forceBatchUploads;
	}

	public static void setForceBatchUploads(boolean forceBatchUploads) {
		Atlas.forceBatchUploads = forceBatchUploads;
	}

	/**
	 * One character map per font, keyed by font path and face index joined with "#".
	 */
	private final Map<String, CharMap<T>> fontMap = new HashMap<>();

    /**
     * Elements whose buffers have been written into the texture.
     */
    private final ArrayList<T> activeElems = new ArrayList<>();
    /**
     * Every element that was ever packed, whether or not it is uploaded yet.
     */
    private final ArrayList<T> elements = new ArrayList<>();
    /**
     * Finished renderers that are waiting for a GL upload; bindAsTexture drains this list.
     */
    private final ArrayList<AtlasElementRenderer<T>> renderedElems = new ArrayList<>();

    private final AtlasManager atlasManager;

    /**
     * Size of the GL texture now held, which lags behind AtlasManager's size until
     * updateAtlasTexture reallocates. Both start at 0, so the first bind creates the texture.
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
     * Set when a resize throws; after that, bindAsTexture does nothing.
     */
    private boolean error = false;

    /**
     * Added to each element's packed width and height and to its position; at 0 elements sit edge
     * to edge.
     */
    public static final int PACKING_MARGIN = 0;

    /**
     * Used both for the whole texture and for every sub-image upload, so renderer buffers must
     * match these formats.
     */
    private final int textureFormat;
    private final int textureInternalFormat;
    private final int textureType;

    public Atlas(
            int atlasWidth, int atlasHeight,
            int minPartitionWidth, int minPartitionHeight,
            int widthIncreaseStep, int heightIncreaseStep,
            int textureFormat,
            int textureInternalFormat,
            int textureType
    ) {
        this.textureFormat = textureFormat;
        this.textureInternalFormat = textureInternalFormat;
        this.textureType = textureType;

        framebufferObject = new FramebufferObject();
        shaderState = new ShaderProgramState();

        // Loads the copy shader from classpath resources next to this class; it is used when old
        // atlas contents are carried over into a larger texture.
        shaderCopyProgram = new ShaderProgram(
                StreamUtil.readStream(Atlas.class.getResourceAsStream("atlas-copy-vs.glsl")),
                StreamUtil.readStream(Atlas.class.getResourceAsStream("atlas-copy-fs.glsl"))
        );
        
        log.config("Creating new Atlas with default size: " + atlasWidth + "x" + atlasHeight);

        atlasManager = new AtlasManager(minPartitionWidth, minPartitionHeight, widthIncreaseStep, heightIncreaseStep);
        // Only the packer grows here; the GL texture is created lazily on the first bind, because
        // no GL context is needed at construction.
        atlasManager.increaseAtlasSize(atlasWidth, atlasHeight);
    }

    public final int getWidth() {
        return atlasWidth;
    }

    public final int getHeight() {
        return atlasHeight;
    }

    public final T get(FontFactory font, char c) {
    	// One element per font path, face index and character. Creation and placement run under
    	// this lock, so concurrent lookups do not create duplicates.
    	synchronized (fontMap) {
			String key = font.getPath() + "#" + font.getFontIndex();
			CharMap<T> cmap = fontMap.get(key);
	    	if (cmap == null) {
				cmap = new CharMap<>();
				fontMap.put(key, cmap);
			}
	    	T elem = cmap.get(c);
	        if (elem == null) {
	            // Packs the element and starts its rendering; the element returned here is not
	            // ready until its buffer has been uploaded.
	            elem = createAtlasElement(font, c);
	            cmap.put(c, elem);
	        }
	        return elem;
		}
    }

    /**
     * Makes the canvas context current just long enough to look up its GL execution service; endGL
     * runs even if the lookup throws.
     */
    public void init(MtCanvas canvas) {
        try {
            init(canvas.beginGL().getGL2());
        } finally {
            canvas.endGL();
        }
    }
    
    /**
     * Each call refreshes the execution service, grows the texture if needed and binds it. Outside
     * batch mode it also uploads at most one pending renderer, the most recently queued one, which
     * spreads uploads across frames.
     */
    public final synchronized void bindAsTexture(GL2 gl) {
        if (error) {
            return;
        }

        init(gl);
        // Reading the error here also clears one pending flag, so a later error can be traced to
        // this method.
        final int glErrorWhenEntering = gl.glGetError();

        updateAtlasTexture(gl);
        if (atlasTexture != null) {
            atlasTexture.bind(gl);
            if (!renderedElems.isEmpty()) {
                if(forceBatchUploads) {
                    for(AtlasElementRenderer<T> r : renderedElems) {
                        uploadAtlasElement(gl, r);
                    }
                    renderedElems.clear();
                } else {
                    // Removing from the end avoids shifting the list.
                    uploadAtlasElement(gl, renderedElems.remove(renderedElems.size()-1));
                }   
            }
        }

        // It warns only when no error was pending on entry, so errors from earlier GL calls are
        // not blamed on the atlas.
        if (glErrorWhenEntering == 0) {
            final int glErrorWhenLeaving = gl.glGetError();
            if (glErrorWhenLeaving != 0) {
                log.warning("Atlas::bindAsTexture produced an OpenGL error.");
            }
        }
    }

    /**
     * Reallocates the texture when the packer has grown since the last call. The new texture is
     * cleared to transparent, and the old one is copied into its lower-left corner. Because sizes
     * only grow, every packed position stays valid.
     */
    private void updateAtlasTexture(GL2 gl) {
        final int currentAtlasWidth = atlasManager.getAtlasWidth();
        final int currentAtlasHeight = atlasManager.getAtlasHeight();

        if (currentAtlasWidth != atlasWidth || currentAtlasHeight != atlasHeight) {
            // Holds the packer lock so the size cannot change while the copy runs.
            synchronized (atlasManager) {
                try {
                    resizedAtlasTexture = new Texture(gl, new TextureData(
                            GLProfile.getDefault(),
                            textureInternalFormat,
                            currentAtlasWidth, currentAtlasHeight, 0,
                            textureFormat,
                            textureType,
                            false, false, false,
                            null,
                            null
                    ));
                    // Attaches the new texture as the framebuffer's color target so the draws
                    // below render into it.
                    framebufferObject.setColorTexture(GL.GL_TEXTURE_2D, resizedAtlasTexture.getTextureObject(gl));

                    shaderState.save(gl);
                    framebufferObject.begin(gl);
                    framebufferObject.push(gl);
                    // The ortho projection plus the translation map one unit to one texel, with
                    // (0,0) at the texture's corner. For a 2048 atlas, x from 0 to 2048 spans the
                    // whole viewport.
                    final double wh = (double) (currentAtlasWidth) / 2d;
                    final double hh = (double) (currentAtlasHeight) / 2d;
                    gl.glViewport(0, 0, currentAtlasWidth, currentAtlasHeight);
                    gl.glMatrixMode(GL2.GL_PROJECTION);
                    gl.glOrtho(-wh, wh, -hh, hh, -1000d, 1000000d);
                    gl.glMatrixMode(GL2.GL_MODELVIEW);
                    gl.glTranslated(-wh, -hh, 0d);
                    gl.glEnable(GL.GL_BLEND);
                    gl.glBlendEquationSeparate(GL.GL_FUNC_ADD, GL.GL_FUNC_ADD);
                    // Source factor ONE and destination factor ZERO make every draw overwrite
                    // texels instead of blending with them.
                    gl.glBlendFuncSeparate(
                            GL.GL_ONE, GL.GL_ZERO,
                            GL.GL_ONE, GL.GL_ZERO
                    );
                    gl.glClearColor(0f, 0f, 0f, 0f);
                    gl.glClearDepth(1d);
                    gl.glClear(GL.GL_COLOR_BUFFER_BIT);
                    // A full-size quad drawn in transparent black fills the texture in addition to
                    // the glClear.
                    gl.glColor4f(0f, 0f, 0f, 0f);
                    gl.glBegin(GL2.GL_QUADS);
                    gl.glVertex2d(0d, 0d);
                    gl.glVertex2d(currentAtlasWidth, 0d);
                    gl.glVertex2d(currentAtlasWidth, currentAtlasHeight);
                    gl.glVertex2d(0d, currentAtlasHeight);
                    gl.glEnd();
                    // The old texture is drawn over its own old width and height, with texture
                    // coordinates 0 to 1. This makes the copy pixel for pixel.
                    if (atlasTexture != null && gl.glIsTexture(atlasTexture.getTextureObject(gl))) {
                        // BLIT
                        shaderCopyProgram.begin(gl);
                        gl.glColor4f(0f, 0f, 0f, 1f);
                        atlasTexture.bind(gl);
                        gl.glBegin(GL2.GL_QUADS);
                        gl.glTexCoord2d(0d, 0d);
                        gl.glVertex2d(0d, 0d);
                        gl.glTexCoord2d(1d, 0d);
                        gl.glVertex2d(atlasWidth, 0d);
                        gl.glTexCoord2d(1d, 1d);
                        gl.glVertex2d(atlasWidth, atlasHeight);
                        gl.glTexCoord2d(0d, 1d);
                        gl.glVertex2d(0d, atlasHeight);
                        gl.glEnd();
                        gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
                        shaderCopyProgram.end(gl);
                    }

                    // Unwinds in the reverse order of begin and push, then restores the saved
                    // shader state.
                    framebufferObject.pop(gl);
                    framebufferObject.end(gl);
                    shaderState.restore(gl);

                    if (atlasTexture != null && gl.glIsTexture(atlasTexture.getTextureObject(gl))) {
                        atlasTexture.destroy(gl);
                        atlasTexture = null;
                    }
                    atlasTexture = resizedAtlasTexture;
                    resizedAtlasTexture = null;
                } catch (Exception e) {
                    log.severe(e.getMessage());
                    e.printStackTrace();
                    error = true;
                    return;
                }
                atlasWidth = currentAtlasWidth;
                atlasHeight = currentAtlasHeight;
            }
        }
    }

    /**
     * Caches the GL execution service of the given context and looks it up again when the context
     * changes.
     */
    private void init(GL2 gl) {
        if (glExecutionService == null || glExecutionService.getGLContext() != gl.getContext()) {
            glExecutionService = GlobalExecutionServiceProvider.getInstance().getGLExecutionService(gl.getContext());
        }
    }

    /**
     * Runs on the GL thread. It first brings the texture up to the packer's size, because packing
     * may have grown the atlas since this element was placed.
     */
    private synchronized void uploadAtlasElement(GL2 gl, AtlasElementRenderer<T> atlasElementRenderer) {
        updateAtlasTexture(gl);
        // With no texture yet, the renderer is queued again for a later bindAsTexture.
        if (atlasTexture == null) {
            renderedElems.add(atlasElementRenderer);
            return;
        }
        atlasTexture.bind(gl);

        // An alignment of 1 lets rows of any width be read without padding, for example a
        // 13-pixel-wide single-channel glyph.
        gl.glPixelStorei(GL2.GL_UNPACK_ALIGNMENT, 1);
        gl.glPixelStorei(GL2.GL_PACK_ALIGNMENT, 1);

        final T atlasElement = atlasElementRenderer.getAtlasElement();
        final int atlasElementWidth = atlasElementRenderer.getBufferWidth();
        final int atlasElementHeight = atlasElementRenderer.getBufferHeight();

        // Commits the position chosen by the packer, which marks the element as positioned. The
        // upload below then writes the sub-image at exactly that position.
        atlasElement.position(atlasElement.newAtlasX, atlasElement.newAtlasY);
        atlasElement.newAtlasX = 0;
        atlasElement.newAtlasY = 0;

        atlasTexture.updateSubImage(
                gl,
                new TextureData(
                    GLProfile.getDefault(),
                    textureInternalFormat,
                    atlasElementWidth, atlasElementHeight, 0,
                    textureFormat,
                    textureType,
                    false, false, false,
                    atlasElementRenderer.getBuffer(),
                    null
                ), 0,
                atlasElement.getAtlasPosX(),
                atlasElement.getAtlasPosY()
        );

        // Sets the last readiness flag and cancels the renderer so its buffer is not reused.
        atlasElement.uploaded = true;
        atlasElementRenderer.dispose();
        activeElems.add(atlasElement);
        atlasTexture.bind(gl);
    }

    /**
     * Outside batch mode, and once a GL service is known, the upload is queued as a foreground GL
     * task. Otherwise, for example before the first bind, the renderer waits in renderedElems.
     */
    @Override
    public synchronized void onRenderingFinished(final AtlasElementRenderer<T> atlasElementRenderer) {
        if (glExecutionService != null && !forceBatchUploads) {
            glExecutionService.enqueue(Priority.FOREGROUND, new GLTask() {
                @Override
                public void run(GLPriorityExecutionService runningExecution) {
                    uploadAtlasElement(runningExecution.getGLContext().getGL().getGL2(), atlasElementRenderer);
                }
            });
        } else {
            renderedElems.add(atlasElementRenderer);
        }
    }

    /**
     * Subclass factory for a bare element; the argument order tells it apart from the private
     * overload below.
     */
    protected abstract T createAtlasElement(char character, FontFactory font);

    private final T createAtlasElement(FontFactory fontFactory, char character) {
        T element = createAtlasElement(character, fontFactory);
        // The renderer's constructor must set the element's size, which packing below depends on.
        // That is why the renderer is created before insertion.
        AtlasElementRenderer<T> renderer = element.createRenderer();

        // Grows the atlas by one step at a time until the element fits.
        synchronized (atlasManager) {
            while (!atlasManager.insertAtlasElement(element)) atlasManager.increaseAtlasSize();
            elements.add(element);
        }
        // Attaches the atlas as listener. If the render has already finished, the callback runs at
        // once on this thread.
        renderer.render(this);
        return element;
    }

    private static class CharMap<U extends AtlasElement> extends HashMap<Character, U> {
		private static final long serialVersionUID = 1L;
	}

    /**
     * Tracks free rectangles of the atlas area in pixels. It hands out the first free rectangle
     * large enough for an element and splits the leftover into up to two new free rectangles.
     */
    private static class AtlasManager {

        private int atlasWidth = 0;
        private int atlasHeight = 0;
        /**
         * Total area of leftovers that were too small to keep; it is counted as used space in the
         * resize log.
         */
        private int accumulatedUnusableSpace = 0;
        private final int minPartitionWidth;
        private final int minPartitionHeight;
        private final int widthIncreaseStep;
        private final int heightIncreaseStep;

        /**
         * Kept sorted ascending by each rectangle's shorter side, so the first-fit scan tries the
         * narrowest spaces first.
         */
        private final ArrayList<Rectangle> availableSpace = new ArrayList<>();
        private final Comparator<Rectangle> availableSpaceComparator = new Comparator<Rectangle>() {
            @Override
            public int compare(Rectangle o1, Rectangle o2) {
                return Math.min(o1.width, o1.height) - Math.min(o2.width, o2.height);
            }
        };

        public AtlasManager(int minPartitionWidth, int minPartitionHeight, int widthIncreaseStep, int heightIncreaseStep) {
            this.minPartitionWidth = minPartitionWidth;
            this.minPartitionHeight = minPartitionHeight;
            this.widthIncreaseStep = widthIncreaseStep;
            this.heightIncreaseStep = heightIncreaseStep;
        }

        public int getAtlasWidth() {
            return atlasWidth;
        }

        public int getAtlasHeight() {
            return atlasHeight;
        }

        public void increaseAtlasSize() {
            increaseAtlasSize(
                    atlasWidth + widthIncreaseStep,
                    atlasHeight + heightIncreaseStep
            );
        }

        /**
         * Growing adds the new right strip and the new bottom strip as free space. For example,
         * going from 2048x2048 to 2560x2560 adds (2048,0,512,2048) and (0,2048,2560,512).
         */
        public void increaseAtlasSize(int width, int height) {
            // Shrinking is refused, because placed elements could fall outside the atlas.
            if (width < atlasWidth || height < atlasHeight) throw new IllegalArgumentException();
            if (atlasWidth != 0 && atlasHeight != 0) {
                double availableSize = (double) (accumulatedUnusableSpace);
                for (Rectangle space : availableSpace) {
                    availableSize += (double)(space.width * space.height);
                }

                log.warning("Resizing Atlas to: " + width + "x" + height +
                        " (Old Size: " + atlasWidth + "x" + atlasHeight +
                        ", free: " + availableSize +
                        ", used: " + (100d - 100d * availableSize / (double)(atlasWidth * atlasHeight)) + "%)");
            }

            // On the first call, from 0x0, the right strip is empty and skipped, so the whole area
            // becomes one free rectangle.
            insertAtlasSpace(new Rectangle(atlasWidth, 0, width - atlasWidth, atlasHeight));
            insertAtlasSpace(new Rectangle(0, atlasHeight, width, height - atlasHeight));
            atlasWidth = width;
            atlasHeight = height;
        }

        public boolean insertAtlasElement(AtlasElement atlasElement) {
            final int baseWidth = atlasElement.getAtlasWidth();
            final int baseHeight = atlasElement.getAtlasHeight();
            final int packedWidth = baseWidth + PACKING_MARGIN;
            final int packedHeight = baseHeight + PACKING_MARGIN;
            for (Rectangle space : availableSpace) {
                if (space.width >= packedWidth && space.height >= packedHeight) {
                    // Removing during the loop is safe only because the method returns before
                    // iterating again.
                    availableSpace.remove(space);
                    final int dw = space.width - packedWidth;
                    final int dh = space.height - packedHeight;
                    // Area that is left over once the element is placed, for example 80*50 + 40*20
                    // = 4800 for a 20x10 element in a 100x50 space.
                    final int remainingSpace = dw * space.height + dh * packedWidth;
                    // Leftovers are kept when either exceeds the minimum partition size;
                    // otherwise the whole remainder is counted as unusable and lost.
                    if (dw > minPartitionWidth || dh > minPartitionHeight) {
                        // Splits along the larger leftover. For a 20x10 element in a 100x50 space
                        // (dw 80, dh 40), it keeps (0,10,20,40) below the element and the
                        // full-height strip (20,0,80,50) to its right.
                        if (dw >= dh) {
                            insertAtlasSpace(new Rectangle(space.x, space.y + packedHeight, packedWidth, space.height - packedHeight));
                            insertAtlasSpace(new Rectangle(space.x + packedWidth, space.y, space.width - packedWidth, space.height));
                        } else {
                            insertAtlasSpace(new Rectangle(space.x + packedWidth, space.y, space.width - packedWidth, packedHeight));
                            insertAtlasSpace(new Rectangle(space.x, space.y + packedHeight, space.width, space.height - packedHeight));
                        }
                    } else {
                        accumulatedUnusableSpace += remainingSpace;
                    }

                    // Only a pending position is stored here; uploadAtlasElement commits it.
                    atlasElement.newAtlasX = space.x + PACKING_MARGIN;
                    atlasElement.newAtlasY = space.y + PACKING_MARGIN;
                    return true;
                }
            }
            return false;
        }

        private void insertAtlasSpace(Rectangle space) {
            // Zero-width or zero-height rectangles are dropped.
            if (space.isEmpty()) {
                return;
            }
            final int insertionPoint = Collections.binarySearch(availableSpace, space, availableSpaceComparator);
            // binarySearch returns minus the insertion point minus one when there is no match, so
            // -insertionPoint-1 recovers that insertion point. On a match the new rectangle goes
            // in front of the equal one.
            availableSpace.add(insertionPoint > -1 ? insertionPoint : -insertionPoint-1, space);
        }

    }
}
