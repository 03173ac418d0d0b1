/*
 * Rebuilds a model so that, in each group, all TRIANGLE primitives become one TRIANGLE_STRIP and
 * other primitives are copied as they are. The copy filter drops triangles, and copyGroup then
 * indexes each triangle by its directed edges. It scores each triangle by its neighbours of
 * matching winding, and walks from neighbour to neighbour, appending one vertex per joined
 * triangle. When no unused neighbour continues the strip, it takes the best-scoring remaining
 * triangle and bridges to it with repeated vertices.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.processing.stages;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.stages.CPUStage;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Group;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Primitive;
import de.zendemex.mtsdk.plugin.gl.rendering.model.impl.GroupImpl;
import de.zendemex.mtsdk.plugin.gl.rendering.model.impl.PrimitiveImpl;
import de.zendemex.mtsdk.plugin.gl.rendering.model.utils.ModelCopyMachine;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.ModelData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ModelCreateTriangleStripStage extends CPUStage<ModelData, ModelData> {

	@Override
	protected ModelData process(ModelData input) throws StageException {
		return new ModelData(input.getDebugName(), new TriangleStripCreator().copy(input.getModel()));
	}

	private static class TriangleStripCreator extends ModelCopyMachine {
		/**
		 * Sorts by descending edge score, so index 0 holds the triangle with the most neighbours.
		 */
		private static final Comparator<Triangle> TRIANGLE_COMPARATOR = new Comparator<Triangle>() {
			@Override
			public int compare(Triangle o1, Triangle o2) {
				return o2.edgeCount - o1.edgeCount;
			}
		};

		private static class Triangle {
			Primitive primitive;
			int edgeCount;

			public Triangle(Primitive primitive) {
				this.primitive = primitive;
			}
		}

		/**
		 * Maps a packed directed edge to the triangle containing it; rebuilt for each group, and a
		 * later triangle with the same directed edge replaces the earlier one.
		 */
		private HashMap<Long, Triangle> edges = new HashMap<>();
		private ArrayList<Triangle> triangles = new ArrayList<>();

		public TriangleStripCreator() {
			super(new ModelCopyFilter() {
				@Override
				public boolean includePrimitive(Primitive p) {
					return p.getType() != Primitive.Type.TRIANGLE;
				}
			});
		}

		@Override
		protected GroupImpl copyGroup(CopyState state, Group g) {
			GroupImpl groupDst = super.copyGroup(state, g);

			collectEdges(g);

			System.out.println("Computing triangle strip for " + triangles.size() + " triangles");
			if (triangles.isEmpty()) {
				return groupDst;
			}

			int[] vertices = new int[triangles.size() * 3];
			int vertexCount = 0;

			// First triangle
			Triangle t = triangles.iterator().next();
			triangles.remove(t);

			int v[] = t.primitive.getVertices();
			for (int i = 0; i < 3; i++) {
				vertices[vertexCount] = copyVertex(state, v[i]);
				vertexCount++;
			}

			// Set initial reference points
			int v1 = v[2];
			int v2 = v[1];

			// Statistics
			int triangleStripLinks = 0, triangleStripElements = 1;

			while (!triangles.isEmpty()) {
				// Resize array
				if (vertexCount + 6 >= vertices.length) {
					vertices = Arrays.copyOf(vertices, vertices.length * 2);
				}

				t = edges.get(pack(v1, v2));
				// The edge map still holds triangles already emitted, so those are rejected here.
				if (!triangles.contains(t)) {
					t = null;
				}

				// Link triangle strips
				if (t == null) {
					// Next overall best triangle
					triangleStripLinks++;
					Collections.sort(triangles, TRIANGLE_COMPARATOR);
					// Next triangle
					t = triangles.remove(0);

					v = t.primitive.getVertices();

					// Copy last vertex again (m1)
					vertices[vertexCount] = vertices[vertexCount - 1];
					vertexCount++;

					if (!isVertexOrderReversed(vertexCount)) {
						// copy first vertex (c1)
						vertices[vertexCount] = copyVertex(state, v[0]);
						vertexCount++;

						// copy first vertex again (m2)
						vertices[vertexCount] = vertices[vertexCount - 1];
						vertexCount++;

						// copy second vertex (d2)
						vertices[vertexCount] = copyVertex(state, v[1]);
						vertexCount++;

						v2 = v[1];
					} else {
						// copy second vertex (d2)
						vertices[vertexCount] = copyVertex(state, v[1]);
						vertexCount++;

						// copy second vertex again (m2)
						vertices[vertexCount] = vertices[vertexCount - 1];
						vertexCount++;

						// copy first vertex (c1)
						vertices[vertexCount] = copyVertex(state, v[0]);
						vertexCount++;

						v2 = v[0];
					}

					// copy third (last) vertex (b1,a2)
					vertices[vertexCount] = copyVertex(state, v[2]);
					vertexCount++;

					// Set reference points
					v1 = v[2];
				} else {
					// Next triangle with common edge
					triangleStripElements++;
					triangles.remove(t);

					v = t.primitive.getVertices();
					for (int i = 0; i < 3; i++) {
						// Finds the rotation that starts with the shared edge, so the remaining
						// vertex v3 is the one to append.
						if (v[i] == v1 && v[(i + 1) % 3] == v2) {
							// Copy vertices
							int v3 = v[(i + 2) % 3];
							vertices[vertexCount] = copyVertex(state, v3);
							vertexCount++;

							// v3 replaces v2 on reversed steps and v1 otherwise, so (v1, v2) stays
							// the edge the next triangle must contain. The triangle across the
							// edge the strip leaves behind loses one point of score.
							if (isVertexOrderReversed(vertexCount)) {
								decreaseEdgeCounter(v3, v2);

								// Update reference point
								v2 = v3;
							} else {
								decreaseEdgeCounter(v1, v3);
								// Update reference point
								v1 = v3;
							}
							break;
						}
					}
				}
			}

			// Add triangle strip primitive
			groupDst.addPrimitive(new PrimitiveImpl(Primitive.Type.TRIANGLE_STRIP, Arrays.copyOf(vertices, vertexCount)));
			System.out.println("Triangle strip with " + vertexCount + " vertices (Elements: " + triangleStripElements
					+ ", triangle strip links: " + triangleStripLinks + ")");

			return groupDst;
		}

		private void decreaseEdgeCounter(int v1, int v2) {
			Triangle t = edges.get(pack(v1, v2));
			if (t != null)
				t.edgeCount--;
		}

		/**
		 * True when vertexCount is even; in a strip, triangles ending at counts 4, 6, and so on
		 * are wound opposite to the first.
		 */
		private boolean isVertexOrderReversed(int vertexCount) {
			return (vertexCount - 3) % 2 == 1;
		}

		private void collectEdges(Group src) {
			edges.clear();
			triangles.clear();

			// Collect edges
			for (Primitive p : src.getPrimitives()) {
				if (p.getType() == Primitive.Type.TRIANGLE) {
					Triangle t = new Triangle(p);

					int[] vertices = p.getVertices();
					for (int i = 0; i < vertices.length; i++) {
						long edgeId = pack(vertices[i], vertices[(i + 1) % vertices.length]);
						edges.put(edgeId, t);
					}

					triangles.add(t);
				}
			}

			// Compute edge score per triangle
			for (Triangle t : triangles) {
				int[] vertices = t.primitive.getVertices();
				for (int i = 0; i < vertices.length; i++) {
					// The reversed edge finds a neighbour with matching winding, so a score ranges
					// from 0 to 3.
					long edgeId = pack(vertices[(i + 1) % vertices.length], vertices[i]);
					if (edges.containsKey(edgeId)) {
						t.edgeCount++;
					}
				}
			}
			Collections.sort(triangles, TRIANGLE_COMPARATOR);
		}

		/**
		 * Puts the first index in the high 32 bits; the masks stop a negative second index from
		 * sign-extending over the first. Example: pack(1, 2) is 0x0000000100000002.
		 */
		private long pack(int i1, int i2) {
			return (i1 & 0xFFFFFFFFL) << 32 | i2 & 0xFFFFFFFFL;
		}
	}
}
