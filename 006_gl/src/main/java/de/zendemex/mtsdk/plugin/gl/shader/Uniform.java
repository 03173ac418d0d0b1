package de.zendemex.mtsdk.plugin.gl.shader;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

/**
 * Base class of uniform declarations which can be attached to {@link Shader}s.
 * Direct subclasses of this class are {@link Uniform1f}, {@link Uniform1i}
 * and other uniforms which define their types. Additionally they have {@link UniformData} which manages the values of
 * the uniforms.
 * Furthermore uniforms properly reset themselves when displacing shader programs.
 * <p/>
 * Each uniform can get !ONE! {@link UniformData} class each, but if so a Uniform can be added multiple times to {@link Shader}s.
 *
 */
public abstract class Uniform<T extends UniformData> extends MtAttributeObjectBase implements MtScriptable, MtExtension {
    private String name;

    /**
     * -1 makes sure the first attach always looks up the location.
     */
    private int programId = -1;
    private int locationId = -1;
    protected final T uniformData;
    private boolean alwaysUpdate = false;

    Uniform(T uniformData) {
        this.uniformData = uniformData;
    }

    /**
     * Attaches this uniform to the current OpenGL program.
     * <p/>
     * After each program change, the complete state of each uniform will
     * be set.
     *
     * @param gl        The OpenGL object for the calls to OpenGL.
     * @param programId The id of the program in which the uniform will be set.
     */
    public void attachToProgram(GL2 gl, int programId) {
        // A new program id means a new location and forces the value to be uploaded again, even if
        // it was already sent to the previous program.
        if (this.programId != programId) {
            this.programId = programId;
            // -1 when the program has no active uniform of this name.
            locationId = gl.glGetUniformLocation(programId, name);
            // force reloading
            uniformData.dirty();
        }
        if (alwaysUpdate || uniformData.isDirty()) {
            // With no location the upload is skipped and the data stays dirty, so it is retried on
            // the next attach.
            if (locationId != -1) {
                uniformData.apply(gl, locationId);
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScopeName() {
        return name;
    }

    public String getXsdFileName() {
        return "shader";
    }

    /**
     * If set to true, the value of the uniform will always be set, even if it has already been set since the last rendering step.
     *
     * @return alwaysUpdate
     */
    public boolean isAlwaysUpdate() {
        return alwaysUpdate;
    }

    public void setAlwaysUpdate(boolean alwaysUpdate) {
        this.alwaysUpdate = alwaysUpdate;
    }
}
