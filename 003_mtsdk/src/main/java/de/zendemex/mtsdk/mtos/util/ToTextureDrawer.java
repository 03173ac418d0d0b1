/*
 * Renders OpenGL drawing into a texture through a framebuffer object. drawStart rejects bad sizes
 * and creates the FBO, plus an optional depth/stencil renderbuffer, on first use. It rebuilds the
 * texture when the size changes, saves the current framebuffer binding, pushes viewport and
 * matrices, then binds the FBO with the texture attached and clears it. drawStop detaches the
 * texture, rebinds the saved framebuffer and pops the matrices, so the two calls must pair in that
 * order. getTex exposes the result; dispose hands the texture to TexturesDisposer and deletes GL
 * objects only when the context is current.
 */
package de.zendemex.mtsdk.mtos.util;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureData;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.TexturesDisposer;

import java.util.logging.Logger;

/**
 * Will render into a image via FBO.
 * Everything drawn between drawStart and drawStop ends up in the texture.
 *
 */
public class ToTextureDrawer {
    private static final Logger log = Logger.getLogger(ToTextureDrawer.class.getName());

    private final boolean withStencilAndDepthBuffer;
    private final boolean withAlphaChannel;
    private final boolean useTextureAsDepthStencilBuffer = false;

    /**
     * Packed color split into channels by ColorUtil in useFBO; applied on each drawStart.
     */
    private int clearColor = 0;

    /**
     * One-element output buffer for the GL_MAX_TEXTURE_SIZE query in drawStart.
     */
    private int[] maxTextureSize = new int[1];

    /**
     * Will be created with a 'default' configuration, no stencil and depth buffers.
     * @see #ToTextureDrawer(boolean, boolean)
     */
    public ToTextureDrawer(boolean withAlphaChannel) {
        this(withAlphaChannel, false);
    }

    /**
     * Will be created with the given configuration for having a alpha channel or not, and stencil/depth buffers or not
     * @param withAlphaChannel if the texture is created with a alpha channel
     * @param withStencilAndDepthBuffer if a combined depth and stencil render buffer is attached to the FBO
     */
    public ToTextureDrawer(boolean withAlphaChannel, boolean withStencilAndDepthBuffer) {
        this.withAlphaChannel = withAlphaChannel;
        this.withStencilAndDepthBuffer = withStencilAndDepthBuffer;
    }


    /**
     * Will be created with a 'default' configuration, no stencil and depth buffers and not alpha channel
     * @see #ToTextureDrawer(boolean, boolean)
     */
    public ToTextureDrawer() {
        this(false, false);
    }

    /**
     * -1 marks not yet created; oldFb holds the binding saved by drawStart and restored by
     * drawStop.
     */
    private int fbo = -1;
    private int oldFb;
    private int depthStencilRenderBuffer = -1;
    private Texture tex = null;
    private GLContext glContext = null;

    private void initFBO(GL gl) {
        // Idempotent; if generation fails fbo stays -1, so the next drawStart retries. A
        // renderbuffer failure keeps the FBO but leaves the renderbuffer at -1.
        if (fbo != -1) {
            return;
        }
        int[] tmp = new int[1];
        gl.glGenFramebuffers(1, tmp, 0);
        int error;
        if ((error = gl.glGetError()) != GL.GL_NO_ERROR) {
            log.severe("error creating FBO :" + error);
            return;
        } else {
            fbo = tmp[0];
            if (withStencilAndDepthBuffer) {
                gl.glGenRenderbuffers(1, tmp, 0);
                if ((error = gl.glGetError()) != GL.GL_NO_ERROR) {
                    log.severe("error creating render buffers:" + error);
                } else {
                    depthStencilRenderBuffer = tmp[0];
                }
            }
        }
    }

    private void useFBO(final GL gl, Texture texDest, MtCanvas mtCanvas) {
        int error;
        int fboTex = texDest.getTextureObject(gl);
        // If the texture id is invalid it returns before binding, so the previously bound
        // framebuffer stays active.
        if (!gl.glIsTexture(fboTex)) {
            log.severe("is no texture for FBO : " + fboTex);
            return;
        }

        gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, fbo);
        if ((error = gl.glGetError()) != GL.GL_NO_ERROR) {
            log.severe("error binding fbo :" + error);
        }
        texDest.bind(gl);
        // Texture mip level 0 becomes colour attachment 0, so all colour output lands in the
        // texture.
        gl.glFramebufferTexture2D(
                GL.GL_FRAMEBUFFER,
                GL.GL_COLOR_ATTACHMENT0,
                texDest.getTarget(),
                fboTex,
                0
        );
        if ((error = gl.glGetError()) != GL.GL_NO_ERROR) {
            log.severe("error attaching texture :" + error);
        }

        if (withStencilAndDepthBuffer) {
            gl.glBindRenderbuffer(GL.GL_RENDERBUFFER, depthStencilRenderBuffer);
            gl.glFramebufferRenderbuffer(
                GL.GL_FRAMEBUFFER,
                GL2.GL_DEPTH_STENCIL_ATTACHMENT,
                GL.GL_RENDERBUFFER,
                depthStencilRenderBuffer
            );
            if ((error = gl.glGetError()) != GL.GL_NO_ERROR) {
                log.severe("error attaching stencil render buffer:" + error);
            }
        }

        // Throws IllegalStateException with a readable status when the FBO is incomplete; by then
        // viewport and matrices are already pushed.
        checkBuf(gl);

        GL2 gl2 = gl.getGL2();
        gl2.glDrawBuffer(GL.GL_COLOR_ATTACHMENT0);
        if ((error = gl.glGetError()) != GL.GL_NO_ERROR) {
            log.severe("error setting draw buffer:" + error);
        }

        // Channels scaled from 0..255 to 0..1; e.g. red 128 becomes about 0.502.
        gl.glClearColor(
                ColorUtil.getRed(clearColor) / 255f,
                ColorUtil.getGreen(clearColor) / 255f,
                ColorUtil.getBlue(clearColor) / 255f,
                ColorUtil.getAlphaInColorWithAlpha(clearColor) / 255f);
        // Depth cleared to 1.0, the far plane; stencil to the canvas's current stencil value.
        gl.glClearDepth(1.0d);
        gl.glClearStencil(mtCanvas.getStencilVal());

        // Depth and stencil bits are cleared only when that renderbuffer is attached, since
        // otherwise the FBO has no such buffers.
        gl.glClear(GL2.GL_COLOR_BUFFER_BIT |
                (withStencilAndDepthBuffer ? (GL2.GL_DEPTH_BUFFER_BIT | GL2.GL_STENCIL_BUFFER_BIT) : 0));

        if ((error = gl.glGetError()) != GL.GL_NO_ERROR) {
            log.severe("error clearing FBO :" + error);
        }
    }

    private void cleanupFBOAndRestoreOldFBO(GL gl, Texture texDest) {
        int error;
        // Detaching the texture before rebinding the old framebuffer lets it be sampled afterwards
        // without still being a render target.
        gl.glFramebufferTexture2D(
                GL.GL_FRAMEBUFFER,
                GL.GL_COLOR_ATTACHMENT0,
                texDest.getTarget(),
                0,
                0
        );

        if ((error = gl.glGetError()) != GL.GL_NO_ERROR) {
            log.severe("error detaching texture :" + error);
        }

        gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, oldFb);
        if ((error = gl.glGetError()) != GL.GL_NO_ERROR) {
            log.severe("error restoring old FBO :" + error);
        }
    }

    private void saveOldFBO(GL gl) {
        int[] i = new int[1];
        // Recording the current binding, which may be the default framebuffer or another FBO, lets
        // drawStop restore it exactly.
        gl.glGetIntegerv(GL2.GL_FRAMEBUFFER_BINDING, i, 0);
        oldFb = i[0];


        int error;
        if ((error = gl.glGetError()) != GL.GL_NO_ERROR) {
            log.severe("error getting current FBO :" + error);
        }
    }

    private void createTexAndRenderbuffer(GL gl, int width, int height) {
        int error;
        // Renderbuffer storage is resized to match, as a packed 24-bit depth plus 8-bit stencil
        // format.
        if (withStencilAndDepthBuffer) {
            gl.glBindRenderbuffer(GL.GL_RENDERBUFFER, depthStencilRenderBuffer);
            gl.glRenderbufferStorage(GL.GL_RENDERBUFFER, GL2.GL_DEPTH24_STENCIL8, width, height);
            if ((error = gl.glGetError()) != GL.GL_NO_ERROR) {
                log.severe("error creating depth stencil render buffer storage :" + error);
            }
        }

        if (tex != null) {
            // The old texture is destroyed before allocating one of the new size; the new one has
            // no initial pixel data.
            tex.destroy(gl);
        }
        tex = new Texture(gl, (new TextureData(
                    GLProfile.getDefault(),
                    withAlphaChannel ? GL.GL_RGBA8 : GL.GL_RGB8,
                    width,
                    height,
                    0,
                    withAlphaChannel ? GL.GL_RGBA : GL.GL_RGB,
                    GL.GL_UNSIGNED_BYTE,
                    false, false, false, null, null
            )
        ));

        if ((error = gl.glGetError()) != GL.GL_NO_ERROR) {
            log.severe("error creating tex :" + error);
        }
    }

    private void pushAndSetupViewPortAndMatrices(GL gl, int width, int height) {
        GL2 gl2 = gl.getGL2();

        double wh = width / 2.0;
        double hh = height / 2.0;

        // Viewport, transform, enable and scissor state are pushed so popViewAndMatrices restores
        // the caller's setup.
        gl2.glPushAttrib(GL2.GL_VIEWPORT_BIT | GL2.GL_TRANSFORM_BIT | GL2.GL_ENABLE_BIT | GL2.GL_SCISSOR_BIT);
        gl.glViewport(0, 0, width, height);
        gl2.glMatrixMode(GL2.GL_PROJECTION);
        gl2.glPushMatrix();
        gl2.glLoadIdentity();
        // Orthographic volume centred on the origin; e.g. 200x100 spans x -100..100, y -50..50.
        gl2.glOrtho(-wh, wh, -hh, hh, -1000, 1000000);

        gl2.glMatrixMode(GL2.GL_MODELVIEW);
        gl2.glPushMatrix();
        gl2.glLoadIdentity();
        // Y flip plus shift places (0,0) at the top-left with y growing downward; for 200x100,
        // point (0,0) maps to (-100, 50).
        gl2.glScalef(1, -1, 1);
        gl2.glTranslated(-wh, -hh, 0);
    }

    private void popViewAndMatrices(GL gl) {
        GL2 gl2 = gl.getGL2();
        // Pops both matrices, then the attributes, whose transform bit restores the original
        // matrix mode.
        gl2.glMatrixMode(GL2.GL_PROJECTION);
        gl2.glPopMatrix();
        gl2.glMatrixMode(GL2.GL_MODELVIEW);
        gl2.glPopMatrix();
        gl2.glPopAttrib();
    }

    private static void checkBuf(GL gl) {
        int status = gl.glCheckFramebufferStatus(GL.GL_FRAMEBUFFER);
        String ret;
        switch (status) {
            case GL.GL_FRAMEBUFFER_COMPLETE:
                return;
            case GL.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
                ret = "FrameBuffer incomplete attachments";
                break;
            case GL.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
                ret = "FrameBuffer incomplete missing attachment";
                break;
            case GL.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:
                ret = "FrameBuffer incomplete dimensions";
                break;
            case GL2.GL_FRAMEBUFFER_INCOMPLETE_FORMATS:
                ret = "FrameBuffer incomplete formats";
                break;
            case GL.GL_FRAMEBUFFER_UNSUPPORTED:
                ret = "FrameBuffer unsupported";
                break;
            case GL2.GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER:
                ret = "FrameBuffer incomplete draw buffer";
                break;
            case GL2.GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER:
                ret = "FrameBuffer incomplete read buffer";
                break;
            default:
                ret = "FrameBuffer unrecognized error";
        }
        throw new IllegalStateException(ret);
    }

    /**
     * Redirects drawing into the texture until drawStop is called.
     * @param canvas
     * @param width
     * @param height
     */
    public void drawStart(MtCanvas canvas, int width, int height) {
        // Non-positive sizes are rejected before any GL work.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("texture width and height need to be positiv");
        } else {

            // On a context change only the new context is remembered and a message is logged.
            if (glContext != canvas.getGLContext()) {
                if (glContext != null) {
                    log.severe("GL context switch not supported yet");
                }
                glContext = canvas.getGLContext();
            }

            GL gl = canvas.beginGL().getGL();

            int error;
            if ((error = gl.glGetError()) != GL.GL_NO_ERROR) {
                log.severe("error 1 :" + error);
            }

            gl.glGetIntegerv(GL.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
            // if width and height are > GL_MAX_TEXTURE_SIZE no render to texture is supported
            if (width > maxTextureSize[0] || height > maxTextureSize[0]) {
                throw new IllegalArgumentException(
                        "GL_MAX_TEXTURE_SIZE: "+maxTextureSize[0] +
                        " exceeded, width: " + width + ", height: "+height);
            }

            initFBO(gl);
            if ((error = gl.glGetError()) != GL.GL_NO_ERROR) {
                log.severe("error 2 :" + error);
            }

            // Texture and renderbuffer are reused while the size is unchanged.
            if (tex == null || width != tex.getWidth() || height != tex.getHeight()) {
                createTexAndRenderbuffer(gl, width, height);
            }
            if ((error = gl.glGetError()) != GL.GL_NO_ERROR) {
                log.severe("error 3 :" + error);
            }

            // The binding is saved before useFBO binds the FBO, and matrices are pushed before
            // clearing.
            saveOldFBO(gl);
            pushAndSetupViewPortAndMatrices(gl, width, height);
            useFBO(gl, tex, canvas);
            // The FBO stays bound after endGL, so following drawing goes into the texture until
            // drawStop.
            canvas.endGL();
        }
    }

    public void drawStop(MtCanvas canvas) {
        GL gl = canvas.beginGL().getGL();
        // Uses the texture from the last drawStart; calling without a preceding drawStart has no
        // saved binding to restore.
        cleanupFBOAndRestoreOldFBO(gl, tex);
        popViewAndMatrices(gl);
        canvas.endGL();
    }

    public Texture getTex() {
        return tex;
    }

    public int getClearColor() {
        return clearColor;
    }

    public void setClearColor(int clearColor) {
        this.clearColor = clearColor;
    }

    public boolean isWithAlphaChannel() {
        return withAlphaChannel;
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs dispose on the finalizer thread, where GL objects are deleted only if the context
        // is current there.
        dispose();
    }

    public void dispose() {
        // The texture is handed to TexturesDisposer whatever thread calls; the FBO and
        // renderbuffer ids are deleted only when glContext is current here, otherwise they are
        // kept.
        if (tex != null) {
            TexturesDisposer.disposeTextures(glContext, new Texture[]{tex});
            tex = null;
        }
        if (fbo != -1 && glContext != null && glContext.isCurrent()) {
            GL gl = glContext.getGL();
            gl.glDeleteFramebuffers(1, new int[]{fbo}, 0);
            fbo = -1;
            if (depthStencilRenderBuffer != -1) {
                gl.glDeleteRenderbuffers(1, new int[]{depthStencilRenderBuffer}, 0);
                depthStencilRenderBuffer = -1;
            }
        }
    }
}
