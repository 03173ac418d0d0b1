package de.zendemex.mtsdk.drawable.renderer.context;

/**
 * Adds name-to-location lookup so decorators can map names before passing them to an underlying
 * context.
 */
public interface IRendererContextExt extends IRendererContext {
    /**
     * Resolves the location of a uniform and may use caching to avoid costly lookups.
     *
     * @param uniform the uniform to return the location for
     * @return the location of the uniform
     */
    int resolveUniformLocation(String uniform);
}
