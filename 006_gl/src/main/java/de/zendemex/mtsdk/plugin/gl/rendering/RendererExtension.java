package de.zendemex.mtsdk.plugin.gl.rendering;

import de.zendemex.mtsdk.core.pipeline.Stage;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.ModelData;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.Renderer3DData;

/**
 * A Mt-extension for the RenderingDrawable extension, that extends this drawable with a certain rendering style in
 * the rendering processing pipeline.
 */
public abstract class RendererExtension extends MtAttributeObjectBase implements MtExtension, MtScriptable {

    /**
     * Gets the last stage of the rendering pipeline extended with this renderer.
     *
     * @return The last pipeline stage.
     */
    public abstract Stage<ModelData, Renderer3DData, ?> getRendererStage();

    /**
     * RenderingDrawable also falls back to this scope name when its inherited one is null or
     * empty.
     */
    public String getScopeName() {
        return "renderer";
    }

    /**
     * Same "rendering" XSD file name as the parser, transform and drawable classes.
     */
    public String getXsdFileName() {
        return "rendering";
    }
}
