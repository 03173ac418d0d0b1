/*
 * Shows a texture attachment from another container's framebuffer as a fitted image. A container
 * reference delegate tracks the target and receives project attach, detach and id translation.
 * createRenderer looks the attachment up once, either in the target's plain framebuffer or in a
 * layer of its layered framebuffer, caches it and builds a texture renderer around its texture id.
 * drawBeforeChildren compares the attachment's mod count with the one recorded at that point and
 * calls dirty() when they differ.
 */
package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.TextureRenderer;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;
import de.zendemex.mtsdk.plugin.drawable.renderer.MultisampleTextureRenderer;
import de.zendemex.mtsdk.plugin.gl.framebuffer.Framebuffer;
import de.zendemex.mtsdk.plugin.gl.framebuffer.Layer;
import de.zendemex.mtsdk.plugin.gl.framebuffer.LayeredFramebuffer;
import de.zendemex.mtsdk.plugin.gl.framebuffer.MultisampleColorAttachment;
import de.zendemex.mtsdk.plugin.gl.framebuffer.MultisampleDepthAttachment;
import de.zendemex.mtsdk.plugin.gl.framebuffer.MultisampleDepthStencilAttachment;
import de.zendemex.mtsdk.plugin.gl.framebuffer.TextureAttachment;

/**
 * Draws a framebuffer as an image
 * 
 * @mtos-alias Framebuffer
 * 
 * @mtos-tags Drawable
 */
public class FramebufferDrawable extends AbstractFittedDrawable2D implements MtIdTranslationAware {

    private final ContainerReferenceDelegate containerReferenceDelegate = new ContainerReferenceDelegate();

    private String attachmentName;

    private String layerId;

    private TextureAttachment targetAttachment;

    /**
     * Mod count of targetAttachment at the time the current renderer was created; zero until then.
     */
    private int attachmentModCount = 0;

    private boolean alphaPremultiplied = false;

    /**
     * Sample count passed only to the multisample renderer; plain attachments ignore it.
     */
    private int multisamplingSamples = 1;

    @Override
    public void onAttach(MtProject project) {
        super.onAttach(project);
        containerReferenceDelegate.onAttach(project);
    }

    @Override
    public void onDetach(MtProject project) {
        super.onDetach(project);
        containerReferenceDelegate.onDetach(project);
    }

    @Override
    public void drawBeforeChildren(MtContainer containingContainer, MtCanvas mtCanvas) {
        // There is nothing to compare until an attachment has been resolved.
        if (targetAttachment != null) {
            // A changed mod count means the attachment changed after the renderer was built, for
            // example recorded 3 and now 4, so dirty() is called before the normal draw.
            if (attachmentModCount != targetAttachment.getModCount()) {
                dirty();
            }
        }
        super.drawBeforeChildren(containingContainer, mtCanvas);
    }

    @Override
    protected Renderer2D createRenderer() {
        // The lookup runs only while no attachment is cached; once one is found, later calls reuse
        // it and ignore changes to layerId or attachmentName.
        if (targetAttachment == null) {
            MtContainer target = containerReferenceDelegate.getTarget();
            if (target != null) {
                TextureAttachment[] attachments = null;
                // A non-empty layerId selects the layered framebuffer and the first layer whose id
                // equals it; no match leaves attachments null.
                if (layerId != null && !layerId.isEmpty()) {
                    LayeredFramebuffer layeredFramebuffer = target.getMtUniqueGenericAttributeObject(LayeredFramebuffer.class);
                    if (layeredFramebuffer != null) {
                        for (Layer layer : layeredFramebuffer.getLayers()) {
                            if (layerId.equals(layer.getId())) {
                                attachments = layer.getAttributeObjects(TextureAttachment.class);
                                break;
                            }
                        }
                    }
                }
                else {
                    // Without a layerId the target's framebuffer supplies the attachments, or null
                    // if the target has none.
                    Framebuffer framebuffer = target.getMtUniqueGenericAttributeObject(Framebuffer.class);
                    attachments = framebuffer != null ? framebuffer.getAttributeObjects(TextureAttachment.class) : null;
                }
                if (attachments != null) {
                    // With a name, only an attachment whose name matches exactly is taken; without
                    // one the first attachment is used, and an empty array selects nothing.
                    if (attachmentName != null) {
                        for (TextureAttachment textureAttachment : attachments) {
                            if (attachmentName.equals(textureAttachment.getName())) {
                                targetAttachment = textureAttachment;
                                break;
                            }
                        }
                    }
                    else if (attachments.length > 0) {
                        targetAttachment = attachments[0];
                    }
                }
            }
        }
        if (targetAttachment != null) {
            int textureId = targetAttachment.getTextureId();
            // A texture id of -1 yields no renderer and leaves the mod count unrecorded; the
            // cached attachment stays, and the next createRenderer call tests its id again.
            if (textureId != -1) {
                attachmentModCount = targetAttachment.getModCount();
                // All three multisample attachment kinds go through the multisample renderer with
                // the configured sample count; any other attachment gets a plain texture renderer.
                if (targetAttachment instanceof MultisampleColorAttachment || targetAttachment instanceof MultisampleDepthAttachment
                        || targetAttachment instanceof MultisampleDepthStencilAttachment) {
                    return new MultisampleTextureRenderer(textureId, targetAttachment.getTextureWidth(), targetAttachment.getTextureHeight(), true,
                            alphaPremultiplied, multisamplingSamples);
                }
                return new TextureRenderer(textureId, targetAttachment.getTextureWidth(), targetAttachment.getTextureHeight(), true, alphaPremultiplied);
            }
        }
        // Null when no target, framebuffer, layer or attachment is found, or when the texture id
        // is -1.
        return null;
    }

    @Override
    public void translateIds(MtIdTranslator idTranslator) {
        // Lets the delegate rewrite the stored target id through the translator.
        containerReferenceDelegate.translateIds(idTranslator);
    }

    /**
     * @return the target
     * @mtos-alias Target
     */
    public MtContainer getTarget() {
        return containerReferenceDelegate.getTarget();
    }

    public boolean hasTarget() {
        return containerReferenceDelegate.hasTarget();
    }

    /**
     * @param target
     *            the target to set
     * @mtos-alias Target
     */
    public void setTarget(MtContainer target) {
        containerReferenceDelegate.setTarget(target);
    }

    /**
     * @return the targetId
     * @mtos-alias TargetId
     */
    public String getTargetId() {
        return containerReferenceDelegate.getTargetId();
    }

    /**
     * @param targetId
     *            the targetId to set
     * @mtos-alias TargetId
     */
    public void setTargetId(String targetId) {
        containerReferenceDelegate.setTargetId(targetId);
    }

    /**
     * @return the attachmentName
     * @mtos-alias AttachmentName
     */
    public String getAttachmentName() {
        return attachmentName;
    }

    /**
     * @param attachmentName
     *            the attachmentName to set
     * @mtos-alias AttachmentName
     */
    public void setAttachmentName(String attachmentName) {
        // Read only by createRenderer while no attachment is cached.
        this.attachmentName = attachmentName;
    }

    /**
     * @return the layerId
     * @mtos-alias LayerId
     */
    public String getLayerId() {
        return layerId;
    }

    /**
     * @param layerId
     *            the layerId to set
     * @mtos-alias LayerId
     */
    public void setLayerId(String layerId) {
        // Like attachmentName, consulted only during the attachment lookup.
        this.layerId = layerId;
    }

    /**
     * @return the alphaPremultiplied
     * @mtos-alias AlphaPremultiplied
     */
    public boolean isAlphaPremultiplied() {
        return alphaPremultiplied;
    }

    /**
     * Some frame buffer textures are alpha premultiplied. Using this property
     * the treatment is adjusted for more accurate results
     * 
     * @param alphaPremultiplied
     * @mtos-alias AlphaPremultiplied
     */
    public void setAlphaPremultiplied(boolean alphaPremultiplied) {
        // Passed to whichever texture renderer createRenderer builds next.
        this.alphaPremultiplied = alphaPremultiplied;
    }

    /**
     * @return the multisamplingSamples
     * @mtos-alias Multisampling
     */
    public int getMultisamplingSamples() {
        return multisamplingSamples;
    }

    /**
     * Multisampling for the resolve of multisampled attachments
     * 
     * @param multisamplingSamples
     * @mtos-alias Multisampling
     */
    public void setMultisamplingSamples(int multisamplingSamples) {
        // Reaches only MultisampleTextureRenderer instances built afterwards.
        this.multisamplingSamples = multisamplingSamples;
    }

}
