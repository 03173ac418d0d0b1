/*
 * Redirects a container's drawing into an offscreen framebuffer object built from the Attachment
 * objects attached to it. The four draw callbacks choose the captured span from drawContainer and
 * drawChildren. With both set, capture runs from before the container to after it; with only
 * drawContainer, from before the container to before its children; with only drawChildren, from
 * before the children to after them; with neither, nothing is captured. startFramebuffer binds the
 * target at container size times supersampling and sets viewport, projection and blending, and
 * endFramebuffer undoes this. The drawing flag pairs the two calls, and hasErrors, once set,
 * switches both off for good.
 */
package de.zendemex.mtsdk.plugin.gl.framebuffer;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.execution.GLTask;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterChildren;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterContainer;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeChildren;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.util.GLUtils;
import de.zendemex.mtsdk.core.util.gl.ColorTextureAttachment;
import de.zendemex.mtsdk.core.util.gl.FramebufferAttachment;
import de.zendemex.mtsdk.core.util.gl.FramebufferObject;
import de.zendemex.mtsdk.mtos.MtUniqueGenericAttributeObject;

import java.util.logging.Logger;

public class Framebuffer extends MtAttributeObjectBase implements MtExtension, MtScriptable,
        MtUniqueGenericAttributeObject, MtToBeDrawnBeforeContainer, MtToBeDrawnAfterContainer,
        MtToBeDrawnAfterChildren, MtToBeDrawnBeforeChildren {

    private static final Logger log = Logger.getLogger(Framebuffer.class.getName());

    private boolean drawContainer = true;
    private boolean drawChildren = true;
    /**
     * True between a successful startFramebuffer and the next endFramebuffer; it blocks a second
     * start and an unmatched end.
     */
    private boolean drawing = false;
    private final FramebufferObject framebuffer = new FramebufferObject();
    private boolean hasErrors = false;
    /**
     * Near and far planes of the orthographic projection; each is multiplied by supersampling when
     * applied.
     */
    private int projectionNear = -1000;
    private int projectionFar = 1000000;
    /**
     * Scales the render target size and the drawing together. A 200x100 container with
     * supersampling 2 gets a 400x200 target, and the scale in startFramebuffer maps container x
     * 0..200 onto pixels 0..400.
     */
    private float supersampling = 1.0f;

    @Override
    public void onDestroy(GLPriorityExecutionService glPriorityExecutionService) {
        super.onDestroy(glPriorityExecutionService);
        // Disposal is queued on the GL execution service because GL objects are freed with a
        // context current there; attachments are freed before the framebuffer object.
        glPriorityExecutionService.enqueue(Priority.BACKGROUND, new GLTask() {
            @Override
            public void run(GLPriorityExecutionService runningExecution) {
                GL2 gl = glPriorityExecutionService.getGLContext().getGL().getGL2();
                for (Attachment a : getAttributeObjects(Attachment.class)) {
                    a.dispose(gl);
                }
                framebuffer.dispose(gl);
            }
        });
    }

    @Override
    public void drawBeforeContainer(MtContainer containingContainer, MtCanvas mtCanvas) {
        if (drawContainer) {
            startFramebuffer(mtCanvas);
        }
    }

    @Override
    public void drawBeforeChildren(MtContainer containingContainer, MtCanvas mtCanvas) {
        if (!drawChildren && drawContainer) {
            endFramebuffer(mtCanvas);
        } else if (drawChildren && !drawContainer) {
            startFramebuffer(mtCanvas);
        }
    }

    @Override
    public void drawAfterChildren(MtContainer containingContainer, MtCanvas mtCanvas) {
        if (drawChildren && !drawContainer) {
            endFramebuffer(mtCanvas);
        }
    }

    @Override
    public void drawAfterContainer(MtContainer containingContainer, MtCanvas mtCanvas) {
        if (drawChildren && drawContainer) {
            endFramebuffer(mtCanvas);
        }
    }

    protected void startFramebuffer(MtCanvas canvas) {
        if (hasErrors) {
            return;
        }
        if (drawing) {
            return;
        }

        // The cast truncates: a width of 101 with supersampling 1.5 gives 151.5, stored as 151.
        int width = (int) (container.getWidth() * supersampling);
        int height = (int) (container.getHeight() * supersampling);
        // Returns before drawing is set, so the matching endFramebuffer also does nothing and
        // hasErrors stays false; the next frame tries again.
        if (width == 0 || height == 0) {
            return; // can not do anything yet.
        }

        GL2 gl = null;
        boolean began = false;
        boolean pushed = false;
        try {
            gl = canvas.beginGL().getGL2();

            // glGetError reads and clears one pending error, so an error left by earlier drawing
            // is logged here instead of being blamed on the setup below.
            checkError(gl, "Framebuffer started with pending error");
            int colorAttachmentPoint = 0;
            // Attachments are rebuilt on every start, so ones added or removed take effect on the
            // next frame. Color points are numbered in iteration order: two color attachments plus
            // one depth-stencil attachment get points 0 and 1.
            framebuffer.clearFramebufferAttachment();
            for (Attachment a : getAttributeObjects(Attachment.class)) {
                a.setup(gl, width, height);
                FramebufferAttachment fboAttachment = a.getAttachment();
                framebuffer.addFramebufferAttachment(fboAttachment);
                if (fboAttachment instanceof ColorTextureAttachment) {
                    ((ColorTextureAttachment) fboAttachment).setColorAttachmentPoint(colorAttachmentPoint++);
                }
            }
            began = true; // begin() binds the framebuffer before its completeness check can throw
            framebuffer.begin(gl);

            framebuffer.push(gl);
            // Set only after push returns, so the error path pops only what was actually pushed.
            pushed = true;

            double wh = width / 2.0;
            double hh = height / 2.0;

            gl.glViewport(0, 0, width, height);
            checkError(gl, "Framebuffer: Error setting up viewport");
            gl.glMatrixMode(GL2.GL_PROJECTION);
            gl.glOrtho(-wh, wh, -hh, hh, projectionNear*supersampling, projectionFar*supersampling);
            checkError(gl, "Framebuffer: Error setting up projection matrix");
            gl.glMatrixMode(GL2.GL_MODELVIEW);
            gl.glTranslated(-wh, -hh, 0);
            gl.glScaled(supersampling, supersampling, supersampling);
            checkError(gl, "Framebuffer: Error setting up modelview matrix");

            // Runs after the target is bound, so clears reach the offscreen buffers and not the
            // canvas.
            for (Attachment a : getAttributeObjects(Attachment.class)) {
                a.enable(gl);
                if (a.isClear()) {
                    a.clear(gl);
                }
            }

            gl.glColor4d(1,1,1,1);
            gl.glEnable(GL.GL_BLEND);
            // Color is blended by source alpha, while the stored alpha is the source alpha itself.
            // Drawing alpha 0.5 over an opaque pixel therefore leaves alpha 0.5 in the target.
            gl.glBlendFuncSeparate(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA, GL.GL_ONE, GL.GL_ZERO);

            // Set last, so endFramebuffer unwinds only after every step above succeeded.
            drawing = true;
        } catch (Exception e) {
            log.severe("Initializing framebuffer in '"+container.getId()+"' failed with "+e.toString());
            hasErrors = true;
            if (began) {
                try {
                    try {
                        if (pushed) {
                            framebuffer.pop(gl);
                        }
                    } finally {
                        framebuffer.end(gl);
                    }
                } catch (Exception cleanupFailure) {
                    log.severe("Resetting framebuffer in '"+container.getId()+"' failed with "+cleanupFailure.toString());
                }
            }
        } finally {
            if (gl != null) {
                canvas.endGL();
            }
        }
    }

    protected void endFramebuffer(MtCanvas canvas) {
        if (hasErrors) {
            return;
        }
        if (!drawing) {
            return;
        }
        // Cleared before any GL work, so a failure below cannot leave the flag set and block
        // setDrawContainer or setDrawChildren.
        drawing = false;

        GL2 gl = null;
        try {
            gl = canvas.beginGL().getGL2();

            // Attachments are disabled while the target is still bound. The nested finally blocks
            // still run pop and end when an earlier step throws.
            try {
                GLUtils.normalBlending(gl);
                gl.glDisable(GL.GL_BLEND);
                for (Attachment a : getAttributeObjects(Attachment.class)) {
                    a.disable(gl);
                }
            } finally {
                try {
                    framebuffer.pop(gl);
                } finally {
                    framebuffer.end(gl);
                }
            }
        } catch (Exception e) {
            log.severe("Finishing framebuffer in '"+container.getId()+"' failed with "+e.toString());
            hasErrors = true;
        } finally {
            if (gl != null) {
                canvas.endGL();
            }
        }
    }

    FramebufferObject getFramebufferObject() {
        return framebuffer;
    }

    public void addAttachment(Attachment a) {
        addAttributeObject(a);
    }

    public void removeAttachment(Attachment a) {
        removeAttributeObject(a);
    }

    public Attachment[] getAttachments() {
        return getAttributeObjects(Attachment.class);
    }

    public boolean isDrawContainer() {
        return drawContainer;
    }

    public void setDrawContainer(boolean drawContainer) {
        // Changing the mode mid-pass would move or drop the callback that ends a capture started
        // under the old mode, so the change is rejected until endFramebuffer has run.
        if (drawing) {
            throw new IllegalStateException();
        }
        this.drawContainer = drawContainer;
    }

    public boolean isDrawChildren() {
        return drawChildren;
    }

    public void setDrawChildren(boolean drawChildren) {
        if (drawing) {
            throw new IllegalStateException();
        }
        this.drawChildren = drawChildren;
    }

    public int getProjectionNear() {
        return projectionNear;
    }

    public void setProjectionNear(int projectionNear) {
        this.projectionNear = projectionNear;
    }

    public int getProjectionFar() {
        return projectionFar;
    }

    public void setProjectionFar(int projectionFar) {
        this.projectionFar = projectionFar;
    }

    public float getSupersampling() {
        return supersampling;
    }

    public void setSupersampling(float supersampling) {
        this.supersampling = supersampling;
    }

    @Override
    public String getScopeName() {
        return "framebuffer";
    }

    @Override
    public String getXsdFileName() {
        return "framebuffer";
    }

    /**
     * Reads and logs a single pending error without throwing, so errors found here never set
     * hasErrors.
     */
    protected static void checkError(GL gl, String msg) {
        int error = gl.glGetError();
        if (error != GL.GL_NO_ERROR) {
            log.severe("OpenGL error: "+error+"("+msg+")");
        }
    }
}
