/*
 * Uploads an OBJ model's faces as a non-indexed triangle list into one vertex buffer held by a
 * vertex array object, with one entry per triangle corner and its normal interleaved when normals
 * exist, then draws selected groups with glDrawArrays. onInit first sizes the array and records
 * each group's first vertex and vertex count, then fills it in the same group and face order.
 * onDraw merges consecutive drawable groups into single calls. onDispose frees the GL objects so
 * onInit can run again.
 */
package de.zendemex.mtsdk.plugin.gl.obj.renderer;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.plugin.gl.ErrorUtils;
import de.zendemex.mtsdk.plugin.gl.obj.Renderer;
import de.zendemex.mtsdk.plugin.gl.obj.RendererObserver;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel;

import java.nio.FloatBuffer;
import java.util.HashMap;

public class ObjRendererVBO extends Renderer {

    private final ObjModel model;

    /**
     * GL object names; zero means not created, which onInit and onDispose use as the initialized
     * flag.
     */
    private int vertexArray;
    private int vboBuffer;

    /**
     * Maps a group id to its range of vertices in the buffer.
     */
    private final HashMap<String, GroupData> groupData = new HashMap<String, GroupData>();

    /**
     * Creates a new {@link Renderer} for the given {@link ObjModel}.
     *
     * @param model
     */
    public ObjRendererVBO(final ObjModel model) {
        super(model);
        this.model = model;

    }

    @Override
    public void onInit(final GL2 gl) {
    	//already initialized?
    	if (vertexArray != 0) {
            return;
        }

    	//create vertex array
    	final int[] buffer = new int[1];
        gl.glGenVertexArrays(1, buffer, 0);
        vertexArray = buffer[0];
        gl.glBindVertexArray(vertexArray);

        //create array buffer for vertices and normals
        gl.glGenBuffers(1, buffer, 0);
        vboBuffer = buffer[0];
        gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, vboBuffer);
        // With normals, each vertex is its position followed by its normal.
        final int stride = model.normals.isEmpty() ? 0 : 6 * Buffers.SIZEOF_FLOAT;
        gl.glEnableVertexAttribArray(0);
        gl.glVertexAttribPointer(0, 3, GL2.GL_FLOAT, false, stride, 0L);

        gl.glEnableVertexAttribArray(1);
        // The normal attribute starts half a stride in, 12 bytes after the position when the
        // stride is 24; without normals the stride and this offset are both 0.
        gl.glVertexAttribPointer(1, 3, GL2.GL_FLOAT, false, stride, stride / 2);

        //calculate array size and vertex range of each group
        int arraySize = 0;
        int vertexIdx = 0;
        int vertexCount = 0;
        for (ObjModel.ObjGroup g : model.objGroups) {
        	final int vertexStartIdx = vertexIdx;
        	for (ObjModel.ObjFace f : g.faces) {
            	if (f.count == 3) {
            		vertexCount = 3;
            	} else if (f.count == 4) {
            		vertexCount = 6;
            	} else if (f.count > 4) {
            		vertexCount = 3*(f.count - 2);
            	} else {
            		// Faces with fewer than three corners are skipped here and also write nothing
            		// in the second pass.
            		continue;
            	}

            	if (f.normals != null) {
    	        	arraySize += 2 * 3 * vertexCount;
            	} else {
            		arraySize += 3 * vertexCount;
            	}

            	vertexIdx += vertexCount;
        	}
            // Despite the field names, these are vertex positions, because glDrawArrays takes a
            // first vertex and a count.
            groupData.put(g.id, new GroupData(vertexStartIdx, vertexIdx-vertexStartIdx));
        }

        //write vertices to vbo
        float[] data = new float[arraySize];
        // The second pass must walk groups and faces in the same order as the first, or the
        // recorded ranges would not match the written data.
        int idx = 0;
        for (ObjModel.ObjGroup g : model.objGroups) {
        	for (ObjModel.ObjFace f : g.faces) {
        		if (f.count == 3) {
	        		idx = writeVertex(data, idx, f, 0);
	        		idx = writeVertex(data, idx, f, 1);
	        		idx = writeVertex(data, idx, f, 2);
            	} else if (f.count == 4) {
	        		idx = writeVertex(data, idx, f, 0);
	        		idx = writeVertex(data, idx, f, 1);
	        		idx = writeVertex(data, idx, f, 2);

	        		idx = writeVertex(data, idx, f, 0);
	        		idx = writeVertex(data, idx, f, 2);
	        		idx = writeVertex(data, idx, f, 3);
            	} else if (f.count > 4) {
            		// Fan around corner 0, matching the 3*(count-2) vertices counted above: five
            		// corners give 9 vertex entries.
            		for (int i = 2; i < f.count; i++) {
    	        		idx = writeVertex(data, idx, f, 0);
    	        		idx = writeVertex(data, idx, f, i-1);
    	        		idx = writeVertex(data, idx, f, i);
            		}
            	}
        	}
        }
    	gl.glBufferData(GL2.GL_ARRAY_BUFFER, data.length*Buffers.SIZEOF_FLOAT, FloatBuffer.wrap(data), GL2.GL_STATIC_DRAW);
    	data = null;

    	gl.glBindVertexArray(0);
        ErrorUtils.checkError(gl, "ObjRenderer init failed");
    }

	/**
	 * Appends corner i's position and, if the face has normals, its normal, then returns the next
	 * free slot, which is 3 or 6 floats further on.
	 */
	private int writeVertex(float[] data, int idx, ObjModel.ObjFace f, int i) {
		ObjModel.IndexedVec3d v = f.vertices[i];
		data[idx++] = (float) v.x;
    	data[idx++] = (float) v.y;
    	data[idx++] = (float) v.z;
    	if (f.normals != null) {
    		ObjModel.IndexedVec3d n = f.normals[i];
    		data[idx++] = (float) n.x;
    		data[idx++] = (float) n.y;
    		data[idx++] = (float) n.z;
    	}
		return idx;
	}

    @Override
    public void onDraw(final GL2 gl, final RendererObserver observer) {
    	gl.glBindVertexArray(vertexArray);

        // Joins consecutive drawable groups into one call; a hidden group flushes the pending
        // range. E.g. groups covering vertices 0-36 and 36-60, both drawable, give one call of 60
        // vertices starting at 0.
        int startIdx = -1;
        int endIdx = 0;
        for (ObjModel.ObjGroup group : model.objGroups) {
            if (observer.isGroupDrawable(group.id)) {
            	GroupData d = groupData.get(group.id);
            	if (startIdx == -1) startIdx = d.indexStart;
            	endIdx = d.indexStart + d.indexLength;
            } else {
            	if (startIdx != -1) {
            		gl.glDrawArrays(GL2.GL_TRIANGLES, startIdx, endIdx-startIdx);
            		startIdx = endIdx = -1;
            	}
            }
        }
        // Flushes a range that is still open because the last group was drawable.
        if (startIdx != -1) {
    		gl.glDrawArrays(GL2.GL_TRIANGLES, startIdx, endIdx-startIdx);
        }

        //Reset state for next "draw alls"
    	gl.glBindVertexArray(0);
        ErrorUtils.checkError(gl, "ObjRenderer draw failed");
    }

    /**
     * First vertex and vertex count of one group in the buffer.
     */
    private static class GroupData {
    	int indexStart, indexLength;

    	GroupData(int indexStart, int indexLength) {
    		this.indexStart = indexStart;
    		this.indexLength = indexLength;
    	}

    	@Override
    	public String toString() {
    		return GroupData.class.getSimpleName() + " (" + indexStart + ", " + indexLength + ")";
    	}
    }

    @Override
    public void onDispose(final GL2 gl) {
    	if (vertexArray == 0) {
    		return;
    	}

        final int[] buffer = new int[1];
    	gl.glBindVertexArray(vertexArray);
        {
			buffer[0] = vboBuffer;
			vboBuffer = 0;
			gl.glDeleteBuffers(1, buffer, 0);
        }
        gl.glBindVertexArray(0);

        // The vertex array is deleted after its buffer, and zeroing the fields lets onInit rebuild
        // everything.
        buffer[0] = vertexArray;
        vertexArray = 0;
        gl.glDeleteVertexArrays(1, buffer, 0);
        groupData.clear();
    }

}
