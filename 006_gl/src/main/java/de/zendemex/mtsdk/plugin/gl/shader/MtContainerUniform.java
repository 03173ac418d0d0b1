/*
 * Computes shader uniform values from a scene container just before that container is drawn.
 * drawBeforeContainer uses the explicitly set target, or else the container being drawn, and
 * passes it with the held uniform data to the subclass's apply. The target reference lives in a
 * ContainerReferenceDelegate. Project attach, detach and id translation are all forwarded to it,
 * so the reference follows the project lifecycle. The target and target-id accessors simply
 * delegate.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;

public abstract class MtContainerUniform<T extends UniformData> extends Uniform<T> implements MtToBeDrawnBeforeContainer, MtIdTranslationAware {

    private final ContainerReferenceDelegate containerReference = new ContainerReferenceDelegate();

    protected MtContainerUniform(T uniformData) {
        super(uniformData);
    }

    /**
     * Subclasses copy values from target into uniformData. Target is the explicit reference if one
     * resolves, otherwise the container currently being drawn.
     */
    protected abstract void apply(MtContainer target, T uniformData);


    @Override
    public void drawBeforeContainer(MtContainer container, MtCanvas mtCanvas) {
        // Without an explicit target the uniform follows the container it is drawn in
        MtContainer target = containerReference.getTarget();
        if (target == null) {
            target = container;
        }

        apply(target, this.uniformData);
    }

    @Override
    public void onAttach(MtProject project) {
        super.onAttach(project);

        containerReference.onAttach(project);
    }

    @Override
    protected void onDetach(MtProject project) {
        super.onDetach(project);

        containerReference.onDetach(project);
    }

    @Override
    public void translateIds(MtIdTranslator mtIdTranslator) {
        // Only the target reference carries ids here, so translation is delegated entirely to it.
        containerReference.translateIds(mtIdTranslator);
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
}
