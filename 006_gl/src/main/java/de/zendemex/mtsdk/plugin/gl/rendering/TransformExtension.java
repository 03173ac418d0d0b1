package de.zendemex.mtsdk.plugin.gl.rendering;

import de.zendemex.mtsdk.core.pipeline.Stage;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.ModelData;

/**
 * A Mt-extension for the RenderingDrawable extension that transforms
 * 3D mesh.
 */
public abstract class TransformExtension extends MtAttributeObjectBase implements MtExtension {

    /**
     * Gets the transform stage to register in the model transform.
     *
     * @return The transform stage.
     */
    public abstract Stage<ModelData, ModelData, ?> getTransformStage();

    /**
     * Unlike the parser and renderer extensions, this class does not override the scope name here
     * and is not declared MtScriptable.
     */
    public String getXsdFileName() {
        return "rendering";
    }
}
