/*
 * Copies a model through a copy machine whose filter includes a data type only when its kind is in
 * the set given to the constructor. The result is wrapped in a new ModelData under the same debug
 * name.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.processing.stages;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.stages.CPUStage;
import de.zendemex.mtsdk.plugin.gl.rendering.model.DataType;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Model;
import de.zendemex.mtsdk.plugin.gl.rendering.model.utils.ModelCopyMachine;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.ModelData;

import java.util.EnumSet;

public class ModelRemoveDataStage extends CPUStage<ModelData, ModelData> {
	private final EnumSet<DataType.Type> dataTypes;
	
	public ModelRemoveDataStage(EnumSet<DataType.Type> allowedDataTypes) {
		super(allowedDataTypes);
		
		this.dataTypes = allowedDataTypes;
	}

	@Override
	protected ModelData process(ModelData input) throws StageException {
		Model model = input.getModel();
		
		ModelCopyMachine copyMachine = new ModelCopyMachine(new ModelCopyMachine.ModelCopyFilter() {
			// The set is held by reference, so changes made to it later affect copies made after
			// that.
			private final EnumSet<DataType.Type> dataTypes = ModelRemoveDataStage.this.dataTypes;
			
			@Override
			public boolean includeDataType(DataType type) {
				return dataTypes.contains(type.getType());
			}
		});
		
		return new ModelData(input.getDebugName(), copyMachine.copy(model));
	}
}
