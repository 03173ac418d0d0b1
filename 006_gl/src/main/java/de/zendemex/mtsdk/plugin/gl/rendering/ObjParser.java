package de.zendemex.mtsdk.plugin.gl.rendering;

import de.zendemex.mtsdk.core.pipeline.Stage;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.ModelData;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.ObjMtlUriData;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.stages.ObjMtlUriToModelStage;

import java.net.URI;

/**
 * Parser extension to load OpenGL 3D models in wavefront OBJ format.
 */
public class ObjParser extends ParserExtension implements MtAcceptsUriEditor {

    private String objFile;

    private String mtlFile;

    @Override
    public Stage<?, ModelData, ?> getLoadingStage() {
        // Without an OBJ path there is no loading stage, and RenderingDrawable then builds no
        // pipeline at all.
        if (objFile != null && !objFile.isEmpty()) {
            URI uriObj = objFile != null ? this.project.resolveURI(URI.create(objFile)) : null;
            // The MTL file is optional: an unset path yields a null material URI in the input
            // data.
            URI uriMtl = mtlFile != null ? this.project.resolveURI(URI.create(mtlFile)) : null;
            return (new ObjMtlUriToModelStage())
                    .setInput(new ObjMtlUriData(uriObj, uriMtl));
        }
        return null;
    }

    /**
     * The OBJ path forms the cache key, joined with the MTL path when one is set.
     */
    @Override
    public String getCacheKey() {
        return mtlFile != null ? objFile + "|" + mtlFile : objFile;
    }

    /**
     * Gets the OBJ (model data) file URI.
     *
     * @return The OBJ URI.
     */
    public String getObjFile() {
        return objFile;
    }

    /**
     * Sets the OBJ URI (model data file).
     *
     * @param objFile The OBJ URI.
     */
    public void setObjFile(String objFile) {
        this.objFile = objFile;
    }

    /**
     * Gets the MTL (material data) file URI.
     *
     * @return The MTL URI.
     */
    public String getMtlFile() {
        return mtlFile;
    }

    /**
     * Sets the MTL URI (material data file).
     *
     * @param mtlFile The MTL URI.
     */
    public void setMtlFile(String mtlFile) {
        this.mtlFile = mtlFile;
    }

    /**
     * Passes both stored paths through the editor and keeps the edited string form; unset paths
     * stay null.
     */
    public void acceptMediaURIEditor(MtURIEditor editor) {
        if (this.objFile != null) {
            this.objFile = editor.editURI(URI.create(this.objFile)).toString();
        }
        if (this.mtlFile != null) {
            this.mtlFile = editor.editURI(URI.create(this.mtlFile)).toString();
        }
    }
}
