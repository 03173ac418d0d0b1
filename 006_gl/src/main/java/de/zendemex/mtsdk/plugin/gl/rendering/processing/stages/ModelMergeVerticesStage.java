/*
 * Merges vertices that share the same position data into one vertex and averages all their data.
 * process walks every primitive, groups source vertex indices by the index of their VERTEX data,
 * and numbers each group in order of first appearance. VertexMerger then writes one averaged entry
 * per group and data type before the groups are copied, and remaps each primitive vertex to its
 * group number.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.processing.stages;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.stages.CPUStage;
import de.zendemex.mtsdk.plugin.gl.rendering.model.DataType;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Group;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Model;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Primitive;
import de.zendemex.mtsdk.plugin.gl.rendering.model.utils.ModelCopyMachine;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.ModelData;

import java.util.Arrays;
import java.util.HashMap;

public class ModelMergeVerticesStage extends CPUStage<ModelData, ModelData> {

	@Override
	protected ModelData process(ModelData input) throws StageException {
		Model model = input.getModel();
		DataType vertexDataType = model.getDataType(DataType.Type.VERTEX);

		// vertexIndexMap maps a position-data index to its merged vertex; vertexMap maps a source
		// vertex index to that vertex's new number.
		HashMap<Integer, Vertex> vertexIndexMap = new HashMap<>();
		HashMap<Integer, Integer> vertexMap = new HashMap<>();

		// Collect old vertices
		int vertexIndex = 0;
		for (Group g : model.getGroups()) {
			for (Primitive p : g.getPrimitives()) {
				int[] vertices = p.getVertices();
				for (int v : vertices) {
					int vertexDataIdx = model.getVertexData(v, vertexDataType.getIndex());

					Vertex d = vertexIndexMap.get(vertexDataIdx);
					if (d == null) {
						d = new Vertex(vertexIndex++);
						vertexIndexMap.put(vertexDataIdx, d);
					}

					// Grows the list by doubling. A vertex used by several primitives is appended
					// once per use, so the averages weigh it by usage.
					if (d.indices.length <= d.count) {
						d.indices = Arrays.copyOf(d.indices, 2 * d.indices.length);
					}
					d.indices[d.count++] = v;
					vertexMap.put(v, d.idx);
				}
			}
		}

		System.out.println("Vertex Count: " + vertexMap.size() + " reduced size " + vertexIndexMap.size());

		return new ModelData(input.getDebugName(), new VertexMerger(vertexIndexMap, vertexMap).copy(model));
	}

	private static class Vertex {
		int[] indices = new int[16];
		int count = 0;
		final int idx;

		public Vertex(int idx) {
			this.idx = idx;
		}
	}

	private static class VertexMerger extends ModelCopyMachine {
		final HashMap<Integer, Vertex> vertexIndexMap;
		final HashMap<Integer, Integer> vertexMap;

		public VertexMerger(HashMap<Integer, Vertex> vertexIndexMap, HashMap<Integer, Integer> vertexMap) {
			super(new ModelCopyFilter());

			this.vertexIndexMap = vertexIndexMap;
			this.vertexMap = vertexMap;
		}

		@Override
		protected void onBeforeCopyGroups(CopyState state) {
			// Compute new values
			double[] valuesSum = new double[16];
			double[] values = new double[16];

			for (Vertex v : vertexIndexMap.values()) {
				for (int d = 0; d < state.modelSrc.getDataTypeCount(); d++) {
					DataType dataType = state.modelSrc.getDataType(d);

					for (int i = 0; i < valuesSum.length; i++) {
						valuesSum[i] = 0;
					}

					for (int i = 0; i < v.count; i++) {
						int idx = v.indices[i];
						int dataIdx = state.modelSrc.getVertexData(idx, dataType.getIndex());
						state.modelSrc.getData(dataType.getIndex(), dataIdx, values);

						for (int j = 0; j < values.length; j++) {
							valuesSum[j] += values[j];
						}
					}

					for (int i = 0; i < valuesSum.length; i++) {
						// count is at least 1, because a Vertex is created only together with its
						// first occurrence.
						valuesSum[i] /= v.count;
					}

					state.modelDst.setData(dataType.getIndex(), v.idx, valuesSum);
					// Each merged vertex points, for every data type, to the data index equal to
					// its own number.
					state.modelDst.setVertexData(v.idx, dataType.getIndex(), v.idx);
				}
			}
		}

		@Override
		protected int copyVertex(CopyState state, int vertexSrcIdx) {
			return vertexMap.get(vertexSrcIdx);
		}
	}
}
