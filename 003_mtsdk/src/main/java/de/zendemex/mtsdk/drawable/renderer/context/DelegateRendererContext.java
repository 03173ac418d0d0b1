package de.zendemex.mtsdk.drawable.renderer.context;

import de.zendemex.mtsdk.core.canvas.MtCanvas;

import java.util.HashMap;

/**
 * Utility class to provide access to a decorated object through the {@link IRendererContext} interface.
 */
public class DelegateRendererContext implements IRendererContextExt {
    /**
     * Not final, so the decorated context can be swapped with setContext without rebuilding the
     * name map.
     */
    private IRendererContextExt context;
    /**
     * Maps the names a renderer uses to the names in the shader; null means names pass through
     * unchanged.
     */
    private final HashMap<String, String> uniformNameMap;

    public DelegateRendererContext(IRendererContextExt context) {
        this(context, null);
    }

    public DelegateRendererContext(IRendererContextExt context, HashMap<String, String> uniformNameMap) {
        this.context = context;
        this.uniformNameMap = uniformNameMap;
    }

    public IRendererContextExt getContext() {
        return context;
    }

    public void setContext(IRendererContextExt context) {
        this.context = context;
    }

    @Override
    public int bindTexture(int textureId) {
        // Texture units carry no names, so the call is forwarded unchanged.
        return context.bindTexture(textureId);
    }

    /**
     * Resolves a uniform name through the name map, if one is set. Can be used by sub-classes for name resolution logic.
     *
     * @param uniformName the name of the uniform variable to resolve
     * @return the resolved name
     */
    protected String resolveUniformName(String uniformName) {
        // With a map set, a name that is not in it passes through unchanged.
        return uniformNameMap != null ? uniformNameMap.getOrDefault(uniformName, uniformName) : uniformName;
    }

    @Override
    public int resolveUniformLocation(String name) {
        // The name is mapped before delegating, so nested delegates apply their maps one after
        // another.
        return context.resolveUniformLocation(resolveUniformName(name));
    }

    @Override
    public void enableBlending() {
        context.enableBlending();
    }

    @Override
    public MtCanvas getCanvas() {
        return context.getCanvas();
    }

    @Override
    public void glUniform1f(String location, float v0) {
        // Every uniform setter maps the name first and leaves location lookup to the decorated
        // context.
        context.glUniform1f(resolveUniformName(location), v0);
    }

    @Override
    public void glUniform1i(String location, int v0) {
        context.glUniform1i(resolveUniformName(location), v0);
    }

    @Override
    public void glUniform2f(String location, float v0, float v1) {
        context.glUniform2f(resolveUniformName(location), v0, v1);
    }

    @Override
    public void glUniform2i(String location, int v0, int v1) {
        context.glUniform2i(resolveUniformName(location), v0, v1);
    }

    @Override
    public void glUniform3f(String location, float v0, float v1, float v2) {
        context.glUniform3f(resolveUniformName(location), v0, v1, v2);
    }

    @Override
    public void glUniform3i(String location, int v0, int v1, int v2) {
        context.glUniform3i(resolveUniformName(location), v0, v1, v2);
    }

    @Override
    public void glUniform4f(String location, float v0, float v1, float v2, float v3) {
        context.glUniform4f(resolveUniformName(location), v0, v1, v2, v3);
    }

    @Override
    public void glUniform4i(String location, int v0, int v1, int v2, int v3) {
        context.glUniform4i(resolveUniformName(location), v0, v1, v2, v3);
    }

    @Override
    public void checkGlError(String name) {
        context.checkGlError(name);
    }
}
