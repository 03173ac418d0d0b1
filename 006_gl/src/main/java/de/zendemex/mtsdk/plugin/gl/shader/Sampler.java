/*
 * An integer uniform that binds a texture; subclasses supply the texture id and target.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import com.jogamp.opengl.GL2;

public abstract class Sampler extends Uniform1i {

    void bindTexture(GL2 gl) {
        int id = getTextureId(gl);
        int target = getTextureTargetId(gl);

        // Binding happens only when both the id and target are nonzero and the sampler is active;
        // an id that is no longer a texture unbinds the target instead.
        if (id != 0 && target != 0 && isActive()) {
            if (gl.glIsTexture(id)) {
                gl.glBindTexture(target, id);
            } else {
                gl.glBindTexture(target, 0);
            }
        }
    }

    protected abstract int getTextureId(GL2 gl);

    protected abstract int getTextureTargetId(GL2 gl);

    protected boolean isActive() {
        return true;
    }
}
