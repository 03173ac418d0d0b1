package de.zendemex.mtsdk.plugin.gl.shader;

import com.jogamp.opengl.GL2;

/**
 * Base class for all values passed to OpenGL Shader.
 */
public abstract class UniformData {

    /**
     * Starts clean; Uniform.attachToProgram marks it dirty on the first program it sees.
     */
    private boolean dirty = false;
    /**
     * Incremented on every dirty() call and never reset in this class.
     */
    int modCount = 0;

    final void apply(GL2 gl, int locationId) {
        // let the subclass upload its values
        applyUniform(gl, locationId);
        // Cleared only after the subclass upload returns; if the upload throws, the data stays
        // dirty.
        dirty = false;
    }

    protected abstract void applyUniform(GL2 gl, int locationId);

    /**
     * Returns, if this Uniform is dirty, which means, there is something to load to OpenGL.
     * @return dirty
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Marks this Uniform as dirty, which means, the data will be loaded into the next shader program for which this uniform is assigned.
     */
    public void dirty() {
        this.dirty = true;
        ++modCount;
    }
}
