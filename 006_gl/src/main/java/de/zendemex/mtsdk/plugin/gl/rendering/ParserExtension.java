package de.zendemex.mtsdk.plugin.gl.rendering;

import de.zendemex.mtsdk.core.pipeline.Stage;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.ModelData;

/**
 * A Mt-extension for the RenderingDrawable extension, that loads 3D models as starting point for rendering.
 */
public abstract class ParserExtension extends MtAttributeObjectBase implements MtExtension, MtScriptable {

    /**
     * Gets the first stage of the rendering pipeline extended with this parser.
     *
     * @return The first pipeline stage.
     */
    public abstract Stage<?, ModelData, ?> getLoadingStage();

    /**
     * Gets the cache key for this parser. The cache key is used to retrieve the correct pipeline from the
     * {@link de.zendemex.mtsdk.plugin.gl.rendering.processing.RenderingPipelineFactory}.
     *
     * @return The cache key.
     */
    public abstract String getCacheKey();

    /**
     * Fixed scope for every parser, apart from the "renderer" scope of RendererExtension.
     */
    public String getScopeName() {
        return "parser";
    }

    /**
     * Parsers, renderers, transforms and the drawable all report the same "rendering" XSD file
     * name.
     */
    public String getXsdFileName() {
        return "rendering";
    }
}
