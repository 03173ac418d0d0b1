/*
 * Represents one named render target of a layered framebuffer, with its own framebuffer object and
 * the Attachment objects attached to it. setupFramebuffer rebuilds the attachments at a given size
 * and makes sure the framebuffer object exists. activateFramebuffer binds it and enables and
 * clears each attachment, and deactivateFramebuffer disables them and unbinds it. It takes the GL
 * object from its caller and sets no viewport or matrices. The active flag pairs activation with
 * deactivation, and hasErrors, once set, stops both for good.
 */
package de.zendemex.mtsdk.plugin.gl.framebuffer;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.execution.GLTask;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.util.gl.ColorTextureAttachment;
import de.zendemex.mtsdk.core.util.gl.FramebufferAttachment;
import de.zendemex.mtsdk.core.util.gl.FramebufferObject;

import java.util.logging.Logger;

public class Layer extends MtAttributeObjectBase implements MtExtension, MtScriptable {

    private static final Logger log = Logger.getLogger(Layer.class.getName());

    private final FramebufferObject framebuffer = new FramebufferObject();
    private boolean hasErrors = false;
    /**
     * True only between a successful activation and the next deactivation, so repeated calls in
     * either direction are ignored.
     */
    private boolean active = false;
    /**
     * Also returned as the scope name; it stays null until setId is called.
     */
    private String id;

    @Override
    public void onDestroy(GLPriorityExecutionService glPriorityExecutionService) {
        super.onDestroy(glPriorityExecutionService);
        // Disposal runs as a task on the GL execution service; attachments are freed before the
        // framebuffer object.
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


    protected void setupFramebuffer(GL2 gl, int width, int height) {
        int colorAttachmentPoint = 0;
        // Color attachment points start at 0 in iteration order, so the first color attachment
        // gets point 0 even if a depth-stencil attachment comes before it.
        framebuffer.clearFramebufferAttachment();
        for (Attachment a : getAttributeObjects(Attachment.class)) {
            a.setup(gl, width, height);
            FramebufferAttachment fboAttachment = a.getAttachment();
            framebuffer.addFramebufferAttachment(fboAttachment);
            if (fboAttachment instanceof ColorTextureAttachment) {
                ((ColorTextureAttachment) fboAttachment).setColorAttachmentPoint(colorAttachmentPoint++);
            }
        }
        // This runs only while getId() reports -1; the finally unbinds even if begin throws.
        if (framebuffer.getId() == -1) {
            // force initialization of the framebuffer
            try {
                framebuffer.begin(gl);
            } finally {
                framebuffer.end(gl);
            }
        }
    }

    protected void activateFramebuffer(GL2 gl) {
        if (hasErrors) {
            return;
        }
        if (active) {
            return;
        }

        try {
            // Reading glGetError clears one pending error, so an error left by earlier drawing is
            // logged here rather than mixed into this layer's setup.
            checkError(gl, "Layer started with pending error");
            framebuffer.begin(gl);

            for (Attachment a : getAttributeObjects(Attachment.class)) {
                // Attachments are enabled and cleared after begin, so clears reach this layer's
                // buffers.
                a.enable(gl);
                if (a.isClear()) {
                    a.clear(gl);
                }
            }

            active = true;
        } catch (Exception e) {
            log.severe("Initializing framebuffer in '"+container.getId()+"' failed with "+e.toString());
            // Once set, both activation and deactivation return at once for the rest of this
            // layer's life.
            hasErrors = true;
            framebuffer.end(gl); // begin() may have bound it before failing
        }
    }

    protected void deactivateFramebuffer(GL2 gl) {
        if (hasErrors) {
            return;
        }
        if (!active) {
            return;
        }
        // Cleared before any GL work, so a failure below cannot leave the layer marked active.
        active = false;

        try {
            for (Attachment a : getAttributeObjects(Attachment.class)) {
                a.disable(gl);
            }
            // Unbinds only after every attachment has run its disable.
            framebuffer.end(gl);
        } catch (Exception e) {
            log.severe("Finishing framebuffer in '"+container.getId()+"' failed with "+e.toString());
            hasErrors = true;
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


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScopeName() {
        return id;
    }

    @Override
    public String getXsdFileName() {
        return "framebuffer";
    }

    protected static void checkError(GL gl, String msg) {
        int error = gl.glGetError();
        if (error != GL.GL_NO_ERROR) {
            log.severe("OpenGL error: "+error+"("+msg+")");
        }
    }
}
