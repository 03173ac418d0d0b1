/*
 * Compiles each model group into an OpenGL display list of immediate-mode calls and replays those
 * lists when drawing. init builds one list per group, joining consecutive primitives into
 * glBegin/glEnd batches and emitting the available normal, texture coordinate and position for
 * each vertex. draw calls the lists in model order; an optional RendererObserver can skip groups
 * or wrap each call. dispose deletes the lists.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.plugin.gl.rendering.model.DataType;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Group;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Model;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Primitive;

/**
 * Renderer using deprecated methods
 */
public class RendererLegacy extends Renderer3D {

	
	/**
	 * Reused for every value read from the model, so no array is created per vertex; texture
	 * coordinates use only the first two entries.
	 */
	private double[] tmpValues = new double[3]; // cache
	
	private GroupData[] groupData;
	
	@Override
	public void init(GL2 gl, Model model) {
		
		DataType dataTypeVertex = model.getDataType(DataType.Type.VERTEX);
		DataType dataTypeNormal = model.getDataType(DataType.Type.NORMAL);
		DataType dataTypeTexture = model.getDataType(DataType.Type.TEXTURE);
		
		groupData = new GroupData[model.getGroups().length];
		
		for(int i = 0; i < model.getGroups().length; i++) {
			// Normal and texture come before vertex because glVertex emits the vertex with the
			// current normal and texture coordinate, so those must be set first.
			groupData[i] = createGroup(gl, model, model.getGroups()[i], dataTypeNormal, dataTypeTexture, dataTypeVertex);
		}

	}
	
	//create display list for a group
	private GroupData createGroup(GL2 gl, Model model, Group group, DataType... dataTypes) {

		int objDisplayList = gl.glGenLists(1);

		// 0 means no glBegin is open yet; otherwise it holds the mode of the open batch.
		int mode = 0;
		
		gl.glNewList(objDisplayList, GL2.GL_COMPILE);

		for (Primitive primitive : group.getPrimitives()) {
			
			int nextMode;
			
			switch (primitive.getType()){
			
				case TRIANGLE_STRIP:
					nextMode = GL2.GL_TRIANGLE_STRIP;
				break;
				case TRIANGLE_FAN:
					nextMode = GL2.GL_TRIANGLE_FAN;
				break;
				case TRIANGLE:
					nextMode = GL2.GL_TRIANGLES;
				break;
				case QUAD:
					nextMode = GL2.GL_QUADS;
				break;
				default:
					nextMode = GL2.GL_POLYGON;
				break;
			}

			// Triangles or quads that follow each other share one glBegin batch, but each strip,
			// fan or polygon is its own shape and gets its own glBegin/glEnd even when the mode
			// repeats; two triangles followed by a fan give glBegin(TRIANGLES), two faces, glEnd,
			// glBegin(TRIANGLE_FAN).
			if(mode != nextMode || requiresEndCall(mode) ) {
				if(mode != 0) { // close the previous primitive batch, if any
					gl.glEnd();
				}
				gl.glBegin(nextMode);
				mode = nextMode;
			}
			
			drawFace(gl, model, primitive, dataTypes);
		}
		
	
		if(mode != 0) { //last mode
			gl.glEnd();
		}
			
		gl.glEndList();
				
		return new GroupData(group.getId(), objDisplayList);
	}
	
	private boolean requiresEndCall(int mode) {
		return mode == GL2.GL_TRIANGLE_FAN || mode == GL2.GL_TRIANGLE_STRIP || mode == GL2.GL_POLYGON;
	}
	
	/**
	 * Skips data types the model lacks (null) and types this vertex has no entry for; the
	 * precision picks the double, float or int GL call, casting the values read.
	 */
	private void drawFace(GL2 gl, Model model, Primitive primitive, DataType[] dataTypes){
		
		int[] vertices = primitive.getVertices();
		
		for (int i = 0; i < vertices.length; i++) {
			
			int vertex = vertices[i];
			
			for (DataType t : dataTypes) {
				
				if(t == null) {
					continue;
				}
				
				if (model.hasVertexData(vertex, t.getIndex())) {
					
					model.getData(t.getIndex(), model.getVertexData(vertex, t.getIndex()), tmpValues);
					
					if (t.getType() == DataType.Type.VERTEX) {

						if (t.getPrecision() == DataType.Precision.DOUBLE) {
							gl.glVertex3d(tmpValues[0], tmpValues[1], tmpValues[2]);
						} else if (t.getPrecision() == DataType.Precision.FLOAT) {
							gl.glVertex3f((float) tmpValues[0], (float) tmpValues[1], (float) tmpValues[2]);
						} else if (t.getPrecision() == DataType.Precision.INTEGER) {
							gl.glVertex3i((int) tmpValues[0], (int) tmpValues[1], (int) tmpValues[2]);
						}

					} else if (t.getType() == DataType.Type.TEXTURE) {

						if (t.getPrecision() == DataType.Precision.DOUBLE) {
							gl.glTexCoord2d(tmpValues[0], tmpValues[1]);
						} else if (t.getPrecision() == DataType.Precision.FLOAT) {
							gl.glTexCoord2f((float) tmpValues[0], (float) tmpValues[1]);
						} else if (t.getPrecision() == DataType.Precision.INTEGER) {
							gl.glTexCoord2i((int) tmpValues[0], (int) tmpValues[1]);
						}

					} else if (t.getType() == DataType.Type.NORMAL) {

						if (t.getPrecision() == DataType.Precision.DOUBLE) {
							gl.glNormal3d(tmpValues[0], tmpValues[1], tmpValues[2]);
						} else if (t.getPrecision() == DataType.Precision.FLOAT) {
							gl.glNormal3f((float) tmpValues[0], (float) tmpValues[1], (float) tmpValues[2]);
						} else if (t.getPrecision() == DataType.Precision.INTEGER) {
							gl.glNormal3i((int) tmpValues[0], (int) tmpValues[1], (int) tmpValues[2]);
						}
						
					}
				}
			}
		}
	}
	
	@Override
	public void draw(GL2 gl, RendererObserver observer) {

		// A group that the observer's isGroupDrawable rejects is skipped without any callbacks.
		for(GroupData g: groupData) {
			if(observer != null) {
				if(observer.isGroupDrawable(g.id)) {		
					observer.onBeforeDrawGroup(gl, g.id);
					gl.glCallList(g.displayList);
					observer.onAfterDrawGroup(gl, g.id);
				}
			}else {
				gl.glCallList(g.displayList);
			}
		}
	}

	/**
	 * Expects a prior init, because it loops over groupData.
	 */
	public void dispose(GL2 gl) {

		for(GroupData g: groupData) {		
			gl.glDeleteLists(g.displayList, 1);
		}
		
		groupData = null;
	}

	
	private static class GroupData {
		
		String id;
		
		int displayList;

		public GroupData(String id, int displayList) {
			super();
			this.id = id;
			this.displayList = displayList;
		}
		
	}
}
