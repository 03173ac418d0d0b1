/*
 * Supplies a ModelRemoveDataStage built from the data types not listed in removeTypes. The stage
 * is built on every call, so a later setRemoveTypes affects only stages requested afterwards.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.extensions;

import de.zendemex.mtsdk.core.pipeline.Stage;
import de.zendemex.mtsdk.plugin.gl.rendering.TransformExtension;
import de.zendemex.mtsdk.plugin.gl.rendering.model.DataType;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.ModelData;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.stages.ModelRemoveDataStage;

import java.util.EnumSet;

public class RemoveDataTransform extends TransformExtension {
	private DataType.Type[] removeTypes;

	@SuppressWarnings("unchecked")
	public Stage<ModelData, ModelData, ?> getTransformStage() {
		// Starts from every type and subtracts the listed ones: with three types and one listed,
		// the stage gets the other two.
		EnumSet<DataType.Type> types = EnumSet.allOf(DataType.Type.class);

		// Null subtracts nothing, so the stage gets all types; a type listed twice is simply
		// removed once.
		if (removeTypes != null) {
			for (DataType.Type t : removeTypes) {
				types.remove(t);
			}
		}

		return new ModelRemoveDataStage(types);
	}

	public DataType.Type[] getRemoveTypes() {
		return removeTypes;
	}

	public void setRemoveTypes(DataType.Type[] removeTypes) {
		this.removeTypes = removeTypes;
	}

	@Override
	public String getXsdFileName() {
		return "extensions";
	}
}
