/*
 * Uploads a Model into OpenGL buffer objects and draws it with glDrawElements, one index buffer
 * per group. init fills a position buffer and a normal buffer, each with three floats per model
 * vertex, then splits every group's primitives into triangles in an unsigned int index buffer.
 * draw binds positions to attribute 0 and normals to attribute 1, then issues one triangle draw
 * per group; an optional RendererObserver can skip groups or wrap each draw. dispose deletes the
 * buffers and clears groupData, the field init checks, so init must run before draw and can run
 * again only after dispose.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.renderer;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.plugin.gl.ErrorUtils;
import de.zendemex.mtsdk.plugin.gl.rendering.model.DataType;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Group;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Model;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Primitive;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Index-Arrays rendering
 */
public class RendererIndexedVertices extends Renderer3D {
	
	//model data
	private int vertexBuffer = 0;

	/**
	 * Normal buffer handle; it stays 0 when the model has no normal data, and then attribute 1 is
	 * not enabled while drawing.
	 */
	private int normalBuffer = 0;

	private int indexBuffer = 0;
	
	/**
	 * One entry per model group, in model order; non-null means init has run, and dispose resets
	 * it to null.
	 */
	private GroupData[] groupData;
	

	@Override
	public void init(GL2 gl, Model model) {
		
		// A second init keeps the existing buffers instead of creating new ones; only dispose
		// allows initialization again.
		if (groupData != null) { // already initialized
			return;
		}

		DataType vertexDataType = model.getDataType(DataType.Type.VERTEX);
		if(vertexDataType != null) {
			vertexBuffer = createArrayBuffer(gl, model, vertexDataType);
		}
		
		DataType normalDataType = model.getDataType(DataType.Type.NORMAL);
		if(normalDataType != null) {
			normalBuffer = createArrayBuffer(gl, model, normalDataType);
		}
		
		createGroupIndexArray(gl, model);
		
		ErrorUtils.checkError(gl, "RendererIndexedVertices init failed");
		 
	}
	

	/**
	 * Counts each group's triangles first so the index array has the right size, then writes three
	 * indices per triangle, fanning from the first vertex: a quad a,b,c,d gives (a,b,c),(a,c,d),
	 * and a five-vertex polygon gives (v0,v1,v2),(v0,v2,v3),(v0,v3,v4), which is 9 indices.
	 */
	private void createGroupIndexArray(GL2 gl, Model model) {
		
		int[] buffer = new int[1];

		int groupIdx = 0;
		groupData = new GroupData[model.getGroups().length];
		
		for(Group g: model.getGroups()) {
			
			int triangleCount = 0;
			for (Primitive p : g.getPrimitives()) {
				
				if(p.getType() == Primitive.Type.TRIANGLE) {
					triangleCount++;
					
				}else if(p.getType() == Primitive.Type.QUAD) {
					triangleCount += 2; // quad = 2 triangles
				}else if(p.getType() == Primitive.Type.POLYGON) {
					triangleCount += p.getVertexCount() - 2; // polygon with n vertices = n-2 triangles
				}else if(p.getVertexCount() >= 3) {
					triangleCount += p.getVertexCount() - 2; // other types are written by vertex count below
				}
			}

			// Each group gets its own element buffer, which is bound here so the glBufferData call
			// below fills it.
			gl.glGenBuffers(1, buffer, 0);
			int groupIndexBuffer = buffer[0];
			gl.glBindBuffer(GL2.GL_ELEMENT_ARRAY_BUFFER, groupIndexBuffer);
			
			int[] indexData = new int[3 * triangleCount];
			int idx = 0;
			
			for (Primitive f : g.getPrimitives()) {
				int[] vertices = f.getVertices();
				
				if (f.getVertexCount() == 3) {
					indexData[idx++] = vertices[0];
					indexData[idx++] = vertices[1];
					indexData[idx++] = vertices[2];
				} else if (f.getVertexCount() == 4) {
					
					// triangle 1
					indexData[idx++] = vertices[0];
					indexData[idx++] = vertices[1];
					indexData[idx++] = vertices[2];

					// triangle 2
					indexData[idx++] = vertices[0];
					indexData[idx++] = vertices[2];
					indexData[idx++] = vertices[3];
				}else if(f.getVertexCount() > 4) {
					// polygon: naive triangulation 
					for(int i = 2; i < f.getVertexCount(); i++) {
						indexData[idx++] = vertices[0];
						indexData[idx++] = vertices[i - 1];
						indexData[idx++] = vertices[i];
					}
				}
			}
			gl.glBufferData(GL2.GL_ELEMENT_ARRAY_BUFFER, indexData.length * Buffers.SIZEOF_INT, IntBuffer.wrap(indexData), GL2.GL_STATIC_DRAW);
			// idx is the number of indices written, and draw passes it as the glDrawElements
			// count.
			groupData[groupIdx++] = new GroupData(g.getId(), groupIndexBuffer, idx);
		}
		
	}

	/**
	 * For each model vertex, looks up that vertex's entry for this data type, reads three double
	 * values and narrows them to float, so 100 vertices give 300 floats or 1200 bytes. Returns the
	 * new handle and leaves GL_ARRAY_BUFFER unbound.
	 */
	private static int createArrayBuffer(GL2 gl, Model model, DataType dataType) {
		
		int[] buffer = new int[1];
		
		gl.glGenBuffers(1, buffer, 0);
		gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, buffer[0]);
		
		int vertexCount = model.getVertexCount();
		
		float[] data = new float[3 * vertexCount];
		int idx = 0;
		
		double[] values = new double[3];
		for(int i = 0; i < vertexCount; i++) {
			int vertexDataIdx = model.getVertexData(i, dataType.getIndex());
			model.getData(dataType.getIndex(), vertexDataIdx, values);
			data[idx++] = (float) values[0];
			data[idx++] = (float) values[1];
			data[idx++] = (float) values[2];			
		}
		
		gl.glBufferData(GL2.GL_ARRAY_BUFFER, data.length * Buffers.SIZEOF_FLOAT, FloatBuffer.wrap(data), GL2.GL_STATIC_DRAW);
		gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, 0);
		
		System.out.println("Created array buffer with " + vertexCount + " elements, size: " + idx + " " + data.length);
		
		return buffer[0];
	}
	


	@Override
	public void draw(GL2 gl, RendererObserver observer) {
		drawGroupIndexArray(gl, observer);
	}

	
	private void drawGroupIndexArray(GL2 gl, RendererObserver observer) {
		
		if (vertexBuffer != 0) {
			gl.glEnableVertexAttribArray(0);
			gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, vertexBuffer);
			// Stride and offset are 0 because the buffer holds tightly packed x,y,z floats, in the
			// layout createArrayBuffer writes.
			gl.glVertexAttribPointer(0, 3, GL2.GL_FLOAT, false, 0, 0L);
		}

		if (normalBuffer != 0) {
			gl.glEnableVertexAttribArray(1);
			gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, normalBuffer);
			gl.glVertexAttribPointer(1, 3, GL2.GL_FLOAT, false, 0, 0L);
		}
		
		for(GroupData group: groupData) {
			// Without an observer every group is drawn; with one, isGroupDrawable decides, and the
			// callbacks surround only the groups that are drawn.
			if(observer == null || observer.isGroupDrawable(group.id)) {
				// glDrawElements reads its indices from this bound buffer, starting at offset 0.
				gl.glBindBuffer(GL2.GL_ELEMENT_ARRAY_BUFFER, group.indexBuffer);
				
				if(observer != null) {
					observer.onBeforeDrawGroup(gl, group.id);
				}
				// draw using index array
				gl.glDrawElements(GL2.GL_TRIANGLES, group.indexSize, GL2.GL_UNSIGNED_INT, 0L);
				if(observer != null) {
					observer.onAfterDrawGroup(gl, group.id);
				}
			}			
		}
		
		// unbind buffers, disable arrays
		gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, 0);
		
		gl.glDisableVertexAttribArray(1);	
		
		gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, 0);
		
		gl.glDisableVertexAttribArray(0);
		
		ErrorUtils.checkError(gl, "RendererIndexedVertices draw failed");
		
	}
	
	private static class GroupData {
		
		final String id;

		int indexBuffer;

		int indexSize;


		GroupData(String id, int indexBuffer, int indexSize) {
			super();
			this.id = id;
			this.indexBuffer = indexBuffer;
			this.indexSize = indexSize;
		}
		
	}
	
	/**
	 * Zeroes each handle before deleting it, so a repeated dispose deletes nothing; setting
	 * groupData to null lets init build new buffers.
	 */
	public void dispose(GL2 gl) {

		int[] buffer = new int[1];

		if (normalBuffer != 0) {
			buffer[0] = normalBuffer;
			normalBuffer = 0;
			gl.glDeleteBuffers(1, buffer, 0);
		}

		if (vertexBuffer != 0) {
			buffer[0] = vertexBuffer;
			vertexBuffer = 0;
			gl.glDeleteBuffers(1, buffer, 0);
		}

		if (indexBuffer != 0) {
			buffer[0] = indexBuffer;
			indexBuffer = 0;
			gl.glDeleteBuffers(1, buffer, 0);
		}

		if (groupData != null) {
			for (GroupData group : groupData) {
				if (group != null && group.indexBuffer != 0) {
					buffer[0] = group.indexBuffer;
					group.indexBuffer = 0;
					gl.glDeleteBuffers(1, buffer, 0);
				}
			}
		}

		groupData = null;

	}
}
