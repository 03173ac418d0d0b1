/*
 * Abstract base for one framebuffer attachment: subclasses implement the GL hooks that allocate,
 * enable, clear, disable and release their storage, and they expose the resulting
 * FramebufferAttachment and a modification count. The name set here serves as the scope name and
 * as the key that DelegateAttachment matches against.
 */
package de.zendemex.mtsdk.plugin.gl.framebuffer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.util.gl.FramebufferAttachment;

public abstract class Attachment extends MtAttributeObjectBase implements MtScriptable, MtExtension {

    protected abstract void setup(GL2 gl, int width, int height);
    protected abstract void dispose(GL2 gl);
    protected abstract void enable(GL2 gl);
    protected abstract void clear(GL2 gl);
    protected abstract void disable(GL2 gl);
    protected abstract FramebufferAttachment getAttachment();
    protected abstract int getModCount();

    private String name;
    /**
     * Defaults to true; it is only stored here, and none of the hooks in this class read it.
     */
    private boolean clear = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isClear() {
        return clear;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }

    @Override
    public String getXsdFileName() {
        return "framebuffer";
    }

    @Override
    public String getScopeName() {
        return name;
    }

}
