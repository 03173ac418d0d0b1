package de.zendemex.mtsdk.drawable.renderer.context;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.util.GLUtils;
import de.zendemex.mtsdk.core.util.gl.ErrorUtils;

import java.util.HashMap;

/**
 * Encapsulates a rendering context. This includes only resources linked to the current GL context and last active shader program and some caches for improved performance.
 */
public class RendererContext implements IRendererContextExt {
    private MtCanvas canvas;
    private GL2 gl;
    /**
     * Keyed by uniform name only and cleared when init is called with a different programId.
     */
    private final HashMap<String, Integer> uniformLocationMap = new HashMap<String, Integer>();
    private int programId;
    /**
     * Next free texture unit: each bindTexture increments it and reset sets it back to 0. Units
     * are therefore handed out in bind order, starting at GL_TEXTURE0.
     */
    private volatile int textureSlotId = 0;
    /**
     * 0 means idle, 1 means between init and reset. Calls in the wrong state are only logged,
     * never rejected.
     */
    private int state = 0;
    private boolean isBlendingEnabled;

    /**
     * Initializes the internal state of the context for new rendering tasks.
     *
     * @param programId       the id of the shader program to fill with values and prepare internal state for rendering
     */
    public void init(MtCanvas canvas, GL2 gl, int programId) {
        this.canvas = canvas;
        this.gl = gl;
        if (this.programId != programId)
            uniformLocationMap.clear();
        this.programId = programId;

        // Only valid when the context is not already initialized
        if (state == 0)
            state = 1;
        else
            System.out.println("Invalid state");

        // init does not reset the unit counter, so units left bound by a skipped reset are
        // reported here.
        if (textureSlotId != 0) {
            System.out.println("Init with texture slot " + textureSlotId);
        }
    }


    /**
     * Resets internal state of the context and unbinds textures to avoid side-effects between renderers.
     */
    public void reset() {
        if (state == 1)
            state = 0;
        else
            System.out.println("Invalid state in reset");

        // Unbinds every unit used since the last reset, from highest to lowest, so GL_TEXTURE0
        // ends up active. It also disables GL_TEXTURE_2D, which bindTexture enabled.
        for (int i = textureSlotId - 1; i >= 0; i--) {
            gl.glActiveTexture(GL2.GL_TEXTURE0 + i);
            gl.glBindTexture(GL2.GL_TEXTURE_2D, 0);
            gl.glDisable(GL2.GL_TEXTURE_2D);
        }
        textureSlotId = 0;

        // Reset blend
        if (isBlendingEnabled) {
            // The blend function is restored before disabling, so the next renderer starts from
            // the normal setting.
            GLUtils.normalBlending(gl);
            gl.glDisable(GL2.GL_BLEND);
            isBlendingEnabled = false;
        }
    }

    /**
     * Binds the given texture id to the rendering context and returns the texture slot index.
     *
     * @param textureId the id of the texture to bind to
     * @return the texture slot bound
     */
    @Override
    public int bindTexture(int textureId) {
        if (state == 0) {
            System.out.println("Invalid state in bindtexture");
            Thread.dumpStack();
        }
        // Only logs and dumps the stack; binding continues regardless.
        if (textureSlotId > 180) {
            Thread.dumpStack();
            System.out.println("High texture slot");
        }
        try {
            int slotId = textureSlotId;
            gl.glActiveTexture(GL2.GL_TEXTURE0 + slotId);
            gl.glEnable(GL2.GL_TEXTURE_2D);
            gl.glBindTexture(GL2.GL_TEXTURE_2D, textureId);
            // Unit 0 is made active again so that texture calls made outside this method do not
            // hit the unit just bound.
            gl.glActiveTexture(GL2.GL_TEXTURE0);
            return slotId;
        } finally {
            // The counter advances even if a GL call throws, so the slot is used up either way.
            // For example, three binds after init return 0, 1 and 2 and leave the counter at 3.
            ++textureSlotId;
        }
    }

    @Override
    public int resolveUniformLocation(String location) {
        Integer retval = uniformLocationMap.get(location);
        if (retval == null) {
            // Unknown names yield -1, which is cached too; GL ignores glUniform calls at location
            // -1.
            retval = gl.glGetUniformLocation(programId, location);
            uniformLocationMap.put(location, retval);
        }
        return retval;
    }

    @Override
    public void enableBlending() {
        if (!isBlendingEnabled) {
            gl.glEnable(GL2.GL_BLEND);
            // Premultiplied-alpha blending, set once and kept until reset.
            gl.glBlendFunc(GL2.GL_ONE, GL2.GL_ONE_MINUS_SRC_ALPHA);
            isBlendingEnabled = true;
        }
    }

    @Override
    public MtCanvas getCanvas() {
        return canvas;
    }

    @Override
    public void glUniform1f(String location, float v0) {
        gl.glUniform1f(resolveUniformLocation(location), v0);
    }

    @Override
    public void glUniform1i(String location, int v0) {
        gl.glUniform1i(resolveUniformLocation(location), v0);
    }

    @Override
    public void glUniform2f(String location, float v0, float v1) {
        gl.glUniform2f(resolveUniformLocation(location), v0, v1);
    }

    @Override
    public void glUniform2i(String location, int v0, int v1) {
        gl.glUniform2i(resolveUniformLocation(location), v0, v1);
    }

    @Override
    public void glUniform3f(String location, float v0, float v1, float v2) {
        gl.glUniform3f(resolveUniformLocation(location), v0, v1, v2);
    }

    @Override
    public void glUniform3i(String location, int v0, int v1, int v2) {
        gl.glUniform3i(resolveUniformLocation(location), v0, v1, v2);
    }

    @Override
    public void glUniform4f(String location, float v0, float v1, float v2, float v3) {
        gl.glUniform4f(resolveUniformLocation(location), v0, v1, v2, v3);
    }

    @Override
    public void glUniform4i(String location, int v0, int v1, int v2, int v3) {
        gl.glUniform4i(resolveUniformLocation(location), v0, v1, v2, v3);
    }

    @Override
    public void checkGlError(String str) {
        ErrorUtils.checkGlError(gl, str);
    }
}
