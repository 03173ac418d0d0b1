/*
 * Routes this container's drawing into one layer of a LayeredFramebuffer held by another
 * container. Before this container draws, the layer named by layerId is activated, and after it
 * draws, the same layer is deactivated. The target container comes from a
 * ContainerReferenceDelegate and is looked up on the first draw, and the framebuffer found there
 * is cached. A frame-parity filter can limit the switching to even or odd frames; both hooks apply
 * it.
 */
package de.zendemex.mtsdk.plugin.gl.framebuffer;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterContainer;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;

import java.util.logging.Logger;

public class FramebufferLayerActivator extends MtAttributeObjectBase implements
                                                                    MtExtension,
                                                                    MtGenericAttributeObject,
                                                                    MtToBeDrawnBeforeContainer,
                                                                    MtToBeDrawnAfterContainer,
                                                                    MtIdTranslationAware {

    private static final Logger log = Logger.getLogger(FramebufferLayerActivator.class.getName());

    private String layerId;
    private boolean useOnEvenFrames = true;
    private boolean useOnOddFrames = true;
    private ContainerReferenceDelegate containerReference = new ContainerReferenceDelegate();
    /**
     * Cached after the first successful lookup; later changes to the target do not replace it.
     */
    private LayeredFramebuffer framebuffer;
    /**
     * Keeps a missing target or framebuffer from being logged every frame; the lookup itself still
     * repeats each frame while framebuffer is null.
     */
    private boolean noFrameBufferFound = false;

    @Override
    public void drawBeforeContainer(MtContainer containingContainer, MtCanvas mtCanvas) {
        // Only the before hook resolves the target, so the after hook works only with a
        // framebuffer cached by a before hook.
        init();
        if (!use()) {
            return;
        }

        if (framebuffer != null) {
            framebuffer.activate(mtCanvas.getGLContext().getGL().getGL2(), layerId);
        }
    }

    @Override
    public void drawAfterContainer(MtContainer containingContainer, MtCanvas mtCanvas) {
        if (!use()) {
            return;
        }

        if (framebuffer != null) {
            framebuffer.deactivate(mtCanvas.getGLContext().getGL().getGL2(), layerId);
        }
    }

    private boolean use() {
        // At frame count 7, 7 % 2 is 1, so the layer is switched only if useOnOddFrames is set.
        // Clearing both flags turns the switching off on every frame.
        return (  useOnEvenFrames && project.getFrameCount() %2 == 0)
            || (  useOnOddFrames  && project.getFrameCount() %2 == 1);
    }

    private void init() {
        if (framebuffer != null) {
            return;
        }

        MtContainer c = containerReference.getTarget();
        if (c == null) {
            if (!noFrameBufferFound) {
                noFrameBufferFound = true;
                log.severe("Target not found with id: "+containerReference.getTargetId());
            }

            return;
        }

        // A null result, when the target has no LayeredFramebuffer, is handled below and leaves
        // the lookup to repeat next frame.
        framebuffer = c.getMtUniqueGenericAttributeObject(LayeredFramebuffer.class);

        if (null == framebuffer && !noFrameBufferFound) {
            noFrameBufferFound = true;
            log.severe("Target \""+c.getId()+"\" has no LayeredFramebuffer.");
        }
    }

    public String getXsdFileName() {
        return "framebuffer";
    }

    @Override
    public void onAttach(MtProject project) {
        super.onAttach(project);
        // The reference delegate is attached and detached together with this object.
        containerReference.onAttach(project);
    }

    @Override
    public void onDetach(MtProject project) {
        super.onDetach(project);
        containerReference.onDetach(project);
    }

    @Override
    public void translateIds(MtIdTranslator idTranslator) {
        // Only the target reference is translated; layerId is passed through unchanged.
        containerReference.translateIds(idTranslator);
    }

    public MtContainer getTarget() {
        return containerReference.getTarget();
    }

    public boolean hasTarget() {
        return containerReference.hasTarget();
    }

    public void setTarget(MtContainer target) {
        containerReference.setTarget(target);
    }

    public String getTargetId() {
        return containerReference.getTargetId();
    }

    public void setTargetId(String targetId) {
        containerReference.setTargetId(targetId);
    }

    public String getLayerId() {
        return layerId;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public boolean isUseOnEvenFrames() {
        return useOnEvenFrames;
    }

    public void setUseOnEvenFrames(boolean useOnEvenFrames) {
        this.useOnEvenFrames = useOnEvenFrames;
    }

    public boolean isUseOnOddFrames() {
        return useOnOddFrames;
    }

    public void setUseOnOddFrames(boolean useOnOddFrames) {
        this.useOnOddFrames = useOnOddFrames;
    }
}
