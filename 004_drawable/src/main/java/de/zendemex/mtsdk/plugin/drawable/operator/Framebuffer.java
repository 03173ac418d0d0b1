/*
 * Renders the source drawing offscreen into an OpenGL texture and shows that texture through a
 * TextureRenderer. drawBeforeContainer creates the texture and a framebuffer object on first use,
 * reallocates the texture storage whenever the container's integer size changes, and draws the
 * source into it with an orthographic projection. createCombinedRenderer only stores the source
 * and wraps the texture id, and its assert expects drawBeforeContainer to have created the texture
 * already. onDestroy queues the release of the framebuffer object and the texture as a task on the
 * GL execution service it is given.
 */
package de.zendemex.mtsdk.plugin.drawable.operator;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.execution.Task;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.util.GLUtils;
import de.zendemex.mtsdk.core.util.gl.ColorTextureAttachment;
import de.zendemex.mtsdk.core.util.gl.FramebufferObject;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.TextureRenderer;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;

/**
 * Uses an OpenGL Framebuffer Object to render its source into a texture.
 */
public class Framebuffer extends AbstractDrawable2DOperation {


    private GLPriorityExecutionService glPriorityExecutionService;
    private Renderer2D source;
    private FramebufferObject framebufferObject;
    /**
     * -1 means no texture exists; it is generated on the first draw and reset to -1 when
     * destroyed.
     */
    private int textureId = -1;
    /**
     * Size of the storage last allocated with glTexImage2D; 0 before allocation, compared with the
     * container size on every draw.
     */
    private int textureWidth;
    private int textureHeight;


    /**
     * Fetches the GL execution service for the canvas' GL context.
     *
     * @param canvas
     *            The canvas being initialized.
     */
    @Override
    public void onInit(final MtCanvas canvas) {
        super.onInit(canvas);
        // Looks up the execution service bound to this canvas' GL context.
        this.glPriorityExecutionService = GlobalExecutionServiceProvider.getInstance().getGLExecutionService(canvas.getGLContext());
    }

    /**
     * Disposes the framebuffer object and the texture in a task on the given GL execution service.
     *
     * @param glPriorityExecutionService
     *            The service to run the clean-up on; nothing is done if it is null.
     */
    @Override
    public void onDestroy(GLPriorityExecutionService glPriorityExecutionService) {
        super.onDestroy(glPriorityExecutionService);
        // With a null service, no GL resources are released.
        if (glPriorityExecutionService != null) {
            // The clean-up runs later as a background-priority task and takes its GL object from
            // the running service's context instead of the current call.
            glPriorityExecutionService.enqueue(Priority.BACKGROUND,new Task<GLPriorityExecutionService>() {
                @Override
                public void run(GLPriorityExecutionService runningExecution) {

                    GLContext glContext = runningExecution.getGLContext();
                    GL2 gl = glContext.getGL().getGL2();

                    // The null and -1 checks skip resources that were never created, and resetting
                    // the fields lets a later draw create them again.
                    if ( framebufferObject != null ) {
                        framebufferObject.dispose(gl);
                        framebufferObject = null;
                    }
                    if ( textureId != -1 ) {
                        deleteTextureId(gl, textureId);
                        textureId = -1;
                        textureWidth = 0;
                        textureHeight = 0;
                    }
                }
            });
        }
    }

    @Override
    public void drawBeforeContainer(MtContainer containingContainer, MtCanvas mtCanvas) {

        // The casts truncate, so a 99.7-wide container renders into 99 columns.
        int width = (int) containingContainer.getWidth();
        int height = (int) containingContainer.getHeight();

        GL2 gl = mtCanvas.getGLContext().getGL().getGL2();

        // The texture is created once with linear filtering and edge clamping, then unbound so the
        // texture binding is left at 0.
        if (textureId == -1) {
            textureId = generateTextureId(gl);
            gl.glBindTexture(GL2.GL_TEXTURE_2D, textureId);
            gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MIN_FILTER, GL2.GL_LINEAR);
            gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_MAG_FILTER, GL2.GL_LINEAR);
            gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_S, GL2.GL_CLAMP_TO_EDGE);
            gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_T, GL2.GL_CLAMP_TO_EDGE);
            gl.glBindTexture(GL2.GL_TEXTURE_2D, 0);
        }

        // render into the texture
        if (source != null && width > 0 && height > 0) {


            // on size mismatch (re)allocate the texture storage
            if (textureId != -1 && (textureWidth != width || textureHeight != height ) ) {
                // Storage is allocated with null data, so its contents stay undefined until the
                // clear below; a change from 100×50 to 120×50 triggers a reallocation.
                gl.glBindTexture(GL2.GL_TEXTURE_2D, textureId);
                gl.glTexImage2D(GL2.GL_TEXTURE_2D, 0, GL2.GL_RGBA8, width, height, 0, GL2.GL_RGBA, GL2.GL_UNSIGNED_BYTE, null);
                gl.glBindTexture(GL2.GL_TEXTURE_2D, 0);

                textureWidth = width;
                textureHeight = height;
            }

            // The framebuffer object is built once around the texture id; a resize only replaces
            // the texture's storage, not its id, so the attachment stays valid.
            if (framebufferObject == null) {
                framebufferObject = new FramebufferObject();
                ColorTextureAttachment colorTextureAttachment = new ColorTextureAttachment();
                colorTextureAttachment.setTexture(GL2.GL_TEXTURE_2D, textureId);
                framebufferObject.addFramebufferAttachment(colorTextureAttachment);
            }

            // Everything drawn from here until end goes into the attached texture.
            framebufferObject.begin(gl);

            // store current modelview and projection matrix
            framebufferObject.push(gl);

            // With half sizes, the ortho view is centred on the origin and the translation moves
            // (0,0) to a corner: for 200×100 the view spans -100..100 by -50..50 and the
            // translation shifts by (-100, -50).
            double wh = width / 2.0;
            double hh = height / 2.0;

            // set new viewport and adjust projection matrix
            gl.glViewport(0, 0, width, height);
            gl.glMatrixMode(GL2.GL_PROJECTION);
            gl.glOrtho(-wh, wh, -hh, hh, 1000d, -1000d);

            gl.glMatrixMode(GL2.GL_MODELVIEW);
            gl.glTranslated(-wh, -hh, 0);

            // Clears to fully transparent black so areas the source leaves empty stay transparent
            // in the texture.
            gl.glColor4d(1.0, 1.0, 1.0, 1.0);
            gl.glClearColor(0f, 0f, 0f, 0f);
            gl.glClear(GL.GL_COLOR_BUFFER_BIT);

            gl.glEnable(GL.GL_BLEND);
            // ONE and ONE_MINUS_SRC_ALPHA is the blend for colors that are already multiplied by
            // their alpha.
            gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);

            source.draw(mtCanvas, gl, width, height, 1.0f);

            // restore original state
            GLUtils.normalBlending(gl);
            // Blending is restored before the matrices are popped so later drawing does not
            // inherit this blend setup.
            gl.glDisable(GL.GL_BLEND);

            // after rendering restore the previous matrices
            framebufferObject.pop(gl);

            // disable all attached buffers
            framebufferObject.end(gl);

        }

        // The base class's drawBeforeContainer runs only after the texture has been updated for
        // this frame.
        super.drawBeforeContainer(containingContainer, mtCanvas);

    }

    @Override
    protected Renderer2D createCombinedRenderer(Renderer2D source, Renderer2D... children) {
        // The source is kept for drawBeforeContainer; until it is set, nothing is rendered into
        // the texture.
        this.source = source;
        assert (textureId != -1);
        return new TextureRenderer(textureId, 0,0, true, true);
    }

    public String getXsdFileName() {
        return "operator";
    }

    /**
     * Generates a single texture name.
     */
    protected static int generateTextureId(GL gl) {
        final int textureId[] = new int[1];
        gl.glGenTextures(1, textureId, 0);
        return textureId[0];
    }

    /**
     * Returns -1 so a caller can assign the result back to the field as its no-texture value.
     */
    protected static int deleteTextureId(GL gl, int textureId) {
        gl.glDeleteTextures(1, new int[]{textureId}, 0);
        return -1;
    }

}
