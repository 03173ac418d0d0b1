/*
 * Base for frame buffers that keep decoded video frames in OpenGL textures; subclasses create them
 * in createTextures and render them in draw. loadInBackgroundContext, which must always be given
 * the same GL context, creates textures once, rebuilds them when the inherited sizeChanged flag is
 * set, and uploads pixels after notifyNewImageData has set newImageData. The empty foreground
 * hooks are for subclasses that split work across a second context.
 */
package de.zendemex.jvideo.video.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.util.texture.Texture;

import de.zendemex.jvideo.PixelFormat;
import de.zendemex.jvideo.util.Disposable;
import de.zendemex.jvideo.video.AbstractVideoFrameBuffer;

import java.util.logging.Logger;

public abstract class TextureVideoFrameBuffer extends AbstractVideoFrameBuffer implements Disposable {

    private static final Logger LOGGER = Logger.getLogger(TextureVideoFrameBuffer.class.getCanonicalName());

    protected AbstractFrameTexture texture;
    private boolean texturesCreated = false;
    protected volatile boolean newImageData = false;
    /**
     * Recorded by the first loadInBackgroundContext call; disposeTextures does nothing while it is
     * null.
     */
    protected GLContext glContext = null;
    private final PixelFormat pixelFormat;

    public TextureVideoFrameBuffer(PixelFormat pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public void loadInBackgroundContext(GLContext glContext) {
		checkGLContext(glContext);

		GL gl = glContext.getGL();
    	// Creation comes first because handleChangedSize works on the texture field that
    	// createTextures assigns.
    	if(!texturesCreated) {
    		createTextures(gl);
    		texturesCreated = true;
    	}
        // Resizing runs before the upload so new pixels go into a texture already rebuilt for the
        // current frame.
        if (sizeChanged) {
            handleChangedSize(gl);
            sizeChanged = false;
        }
        if (newImageData) {
            try {
                handleNewImageData(gl);
            } catch(Throwable t) {
                LOGGER.severe(t.getMessage());
                throw new RuntimeException(t);
            } finally {
                    newImageData = false;
                    frame.release();
            }
        }
    }

	private void checkGLContext(GLContext glContext) {
		// The first context is kept; later calls with that same context pass, and any other
		// context throws.
		if(this.glContext == null) {
			this.glContext = glContext;
		}
		else if(this.glContext != glContext)
		{
			throw new IllegalArgumentException("changing GLContext is not supported yet!");
		}
	}

    protected void handleChangedSize(GL gl) {
        texture.createTextureAccordingToFrame(gl, frame);
    }

    protected void handleChangedSizeForeground(GL gl) {
    }

    @Override
    protected void notifyNewImageData() {
        newImageData = true;
    }

    protected void handleNewImageData(GL gl) {
        texture.updateTextureData(gl, frame);
    }

    protected void handleNewImageDataForeground(GL gl) {
    }

    /**
     * Binds the texture to GL and returns it.
     * Apps can render it to a full-screen quad or to whatever
     * scene object they choose.
     *
     * @param gl
     * @return the bound texture
     */
    public Texture bind(GL gl) {
        return texture.bind(gl);
    }

    protected abstract void createTextures(GL gl);

    /**
     * Disposes the given textures; meant to be called by {@link #dispose()}.
     *
     * @param textures
     */
    protected final void disposeTextures(AbstractFrameTexture... textures) {
        // glContext is only set by loadInBackgroundContext, so null means no load ran; null
        // entries below are skipped.
        if (glContext == null) {
            return;
        }
        GL gl = glContext.getGL();
        for (AbstractFrameTexture framePlane : textures) {
            if (framePlane != null) {
                framePlane.dispose(gl);
            }
        }
    }

	public abstract void draw(GL gl, PrimRenderer quadDrawer);

    public PixelFormat getPixelFormat() {
        return pixelFormat;
    }

    @Override
    public void dispose() {
        disposeTextures(new AbstractFrameTexture[] {texture});
        texture = null;
        // Clearing the flag makes the next load create fresh textures; the recorded context is
        // kept, so that load must use the same one.
        texturesCreated = false;
    }

}
