/*
 * Provides a sampler that reads the texture of a named framebuffer attachment on a referenced
 * container. findAttachment resolves the target and takes the attachment list from its Framebuffer
 * or, failing that, from a layer of its LayeredFramebuffer. It picks the first attachment with the
 * given name, unwraps one level of DelegateAttachment, and keeps the result only if it is a
 * TextureAttachment. The lookup runs on attach and again after id translation; each failure is
 * logged and leaves any earlier found attachment in place. Texture queries return 0 until one is
 * found, and isActive can limit sampling to even or odd frames.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;
import de.zendemex.mtsdk.plugin.gl.framebuffer.Attachment;
import de.zendemex.mtsdk.plugin.gl.framebuffer.DelegateAttachment;
import de.zendemex.mtsdk.plugin.gl.framebuffer.Framebuffer;
import de.zendemex.mtsdk.plugin.gl.framebuffer.Layer;
import de.zendemex.mtsdk.plugin.gl.framebuffer.LayeredFramebuffer;
import de.zendemex.mtsdk.plugin.gl.framebuffer.TextureAttachment;

import java.util.logging.Logger;

public class FramebufferAttachmentSampler extends Sampler implements MtIdTranslationAware {

    private static final Logger log = Logger.getLogger(FramebufferAttachmentSampler.class.getName());

    private final ContainerReferenceDelegate containerReference = new ContainerReferenceDelegate();
    private TextureAttachment targetTextureAttachment;
    private String attachmentName;
    private String layerId;
    /**
     * Both flags default to true, so the sampler is active on every frame; with both set to false
     * it is never active.
     */
    private boolean useOnEvenFrames = true, useOnOddFrames = true;

    @Override
    public void onAttach(MtProject project) {
        super.onAttach(project);
        containerReference.onAttach(project);
        findAttachment();
    }

    @Override
    public void onDetach(MtProject project) {
        super.onDetach(project);
        containerReference.onDetach(project);
    }

    @Override
    public void translateIds(MtIdTranslator idTranslator) {
        containerReference.translateIds(idTranslator);
        // Looked up again because translating ids can point the reference at a different
        // container.
        findAttachment();
    }

    private void findAttachment() {
        final MtContainer target = containerReference.getTarget();
        if (null == target) {
            log.severe("Target not found with id: " + containerReference.getTargetId());
            return;
        }

        Attachment[] attachments = null;

        // A plain Framebuffer takes precedence; the layered one is consulted only when the
        // container has no Framebuffer.
        Framebuffer fb = target.getMtUniqueGenericAttributeObject(Framebuffer.class);
        if (fb != null) {
            attachments = fb.getAttachments();
        } else {
            LayeredFramebuffer fbLayered = target.getMtUniqueGenericAttributeObject(LayeredFramebuffer.class);
            if (fbLayered == null) {
                log.severe("Could not find Framebuffer nor LayeredFramebuffer in target with id: " + target.getId());
                return;
            }

            Layer layer = null;
            // A null or empty layerId selects the default layer instead of a named one.
            if (layerId != null && !"".equals(layerId)) {
                layer = fbLayered.getLayer(layerId);
            } else {
                layer = fbLayered.getDefaultLayer();
            }
            if (layer == null) {
                log.severe("Could not find layer with id \"" + layerId + "\" in \"" + target.getId());
                return;
            }
            attachments = layer.getAttachments();
        }


        Attachment targetAttachment = null;
        // Attachments without a name are skipped, so a null attachmentName matches nothing and
        // ends in the not-found log below.
        for (Attachment a : attachments) {
            if (a.getName() != null && a.getName().equals(attachmentName)) {
                targetAttachment = a;
                break;
            }
        }

        // Only one level of delegation is followed. A delegate whose target is null is reported as
        // not found by the next check.
        if (targetAttachment instanceof DelegateAttachment) {
            targetAttachment = ((DelegateAttachment)targetAttachment).getTargetAttachment();
        }

        if (targetAttachment == null) {
            log.severe("Framebuffer attachment could not be found in target with id " + target.getId() + " and name " + attachmentName);
            return;
        }

        // The sampler needs a texture id and texture target, which only a TextureAttachment
        // supplies, so any other attachment type is rejected.
        if (!(targetAttachment instanceof TextureAttachment)) {
            log.severe("Framebuffer attachment in target with id " + target.getId() + " and name " + attachmentName + " is not a texture attachment");
            return;
        }

        targetTextureAttachment = (TextureAttachment) targetAttachment;
    }

    @Override
    protected int getTextureId(GL2 gl) {
        return targetTextureAttachment != null ? targetTextureAttachment.getTextureId() : 0;
    }

    @Override
    protected boolean isActive() {
        // With frame count 6 only useOnEvenFrames decides the result, and with frame count 7 only
        // useOnOddFrames does.
        return (useOnEvenFrames && (project.getFrameCount() % 2) == 0) ||
               (useOnOddFrames  && (project.getFrameCount() % 2) == 1);
    }

    @Override
    protected int getTextureTargetId(GL2 gl) {
        return targetTextureAttachment != null ? targetTextureAttachment.getTextureTarget() : 0;
    }

    public String getTargetId() {
        return containerReference.getTargetId();
    }

    /**
     * Setting the id does not start a new lookup; the attachment is found again only on the next
     * attach or id translation.
     */
    public void setTargetId(String targetId) {
        containerReference.setTargetId(targetId);
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    @Override
    public String getXsdFileName() {
        // Returns the same schema name as ImageSampler.
        return "shader";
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
