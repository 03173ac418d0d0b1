/*
 * Attachment that borrows an attachment from another container's framebuffer instead of owning GL
 * storage. On attach it resolves the target container through the container reference, finds that
 * container's Framebuffer and picks the attachment whose name equals attachmentName. Each GL hook
 * then forwards to that attachment, and does nothing when resolution failed. Resolution happens
 * only in onAttach, so a changed target id or attachment name takes effect at the next attach.
 */
package de.zendemex.mtsdk.plugin.gl.framebuffer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.core.util.gl.FramebufferAttachment;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;

import java.util.logging.Logger;

public class DelegateAttachment extends Attachment implements MtIdTranslationAware {

    private static final Logger log = Logger.getLogger(DelegateAttachment.class.getName());

    private final ContainerReferenceDelegate containerReference = new ContainerReferenceDelegate();
    private String attachmentName;
    private Attachment targetAttachment;

    @Override
    public void onAttach(MtProject project) {
        super.onAttach(project);
        // Cleared first so that a failed lookup leaves no result from an earlier attach.
        targetAttachment = null;

        containerReference.onAttach(project);
        MtContainer target = containerReference.getTarget();
        if (target != null && attachmentName != null) {

            Framebuffer targetFramebuffer = target.getMtUniqueGenericAttributeObject(Framebuffer.class);
            if (targetFramebuffer == null) {
                log.severe("framebuffer not found in target with id " + target.getId());
                return;
            }

            // Names are compared with equals and the first match wins, so duplicate names resolve
            // to the earliest attachment in this list.
            for (Attachment attachment : targetFramebuffer.getAttributeObjects(Attachment.class)) {
                if (attachmentName.equals(attachment.getName())) {
                    //allow nesting of delegates
                    if (attachment instanceof DelegateAttachment) {
                        // Uses the nested delegate's resolved target, which is null if that
                        // delegate has not been attached yet or failed its own lookup. Since each
                        // delegate stores only a non-delegate or null, chains of any depth
                        // collapse to the real attachment.
                        attachment = ((DelegateAttachment)attachment).getTargetAttachment();
                    }

                    //only point to actual attachments
                    targetAttachment = attachment;
                    break;
                }
            }

            if (targetAttachment == null) {
                log.severe("no attachment with name " + attachmentName + " found in target with id " + target.getId());
            }
        }
        else {
            // Reached when either the target container or attachmentName is null.
            log.severe("target not found with id " + containerReference.getTargetId());
        }

    }

    @Override
    public void onDetach(MtProject project) {
        super.onDetach(project);
        containerReference.onDetach(project);
    }


    @Override
    protected void setup(GL2 gl, int width, int height) {
        //defer to target
        if (targetAttachment != null) {
            targetAttachment.setup(gl, width, height);
        }
    }

    @Override
    protected void dispose(GL2 gl) {
        //released by target
    }

    @Override
    protected void enable(GL2 gl) {
        //defer to target
        if (targetAttachment != null) {
            targetAttachment.enable(gl);
        }
    }

    @Override
    protected void clear(GL2 gl) {
        //defer to target
        if (targetAttachment != null) {
            targetAttachment.clear(gl);
        }
    }

    @Override
    protected void disable(GL2 gl) {
        //defer to target
        if (targetAttachment != null) {
            targetAttachment.disable(gl);
        }
    }

    /**
     * Returns null while unresolved, so callers must handle a missing attachment.
     */
    @Override
    protected FramebufferAttachment getAttachment() {
        //defer to target
        return targetAttachment != null ? targetAttachment.getAttachment() : null;
    }

    /**
     * Returns zero while unresolved.
     */
    protected int getModCount() {
        //defer to target
        return targetAttachment != null ? targetAttachment.getModCount() : 0;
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

    /**
     * Changes the resolved attachment only at the next onAttach.
     */
    public void setTargetId(String targetId) {
        containerReference.setTargetId(targetId);
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    /**
     * Read only in onAttach; setting it later has no effect until the next attach.
     */
    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public Attachment getTargetAttachment() {
        return targetAttachment;
    }

    @Override
    public void translateIds(MtIdTranslator idTranslator) {
        containerReference.translateIds(idTranslator);
    }

}
