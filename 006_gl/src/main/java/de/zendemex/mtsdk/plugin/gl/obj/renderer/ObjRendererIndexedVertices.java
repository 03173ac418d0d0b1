/*
 * Uploads an OBJ model's vertex positions into a vertex buffer and its faces, split into
 * triangles, into an element index buffer, both held by one vertex array object, then draws
 * selected groups with glDrawElements. onInit builds the buffers once and records where each
 * group's indices start and how many there are. onDraw reads that table to draw with as few calls
 * as possible. onDispose frees the GL objects and clears the table so onInit can run again. onInit
 * must run on the GL context before onDraw.
 */
package de.zendemex.mtsdk.plugin.gl.obj.renderer;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.plugin.gl.ErrorUtils;
import de.zendemex.mtsdk.plugin.gl.obj.Renderer;
import de.zendemex.mtsdk.plugin.gl.obj.RendererObserver;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;

public class ObjRendererIndexedVertices extends Renderer {

    private final ObjModel model;

    /**
     * GL object names; zero means not created, which onInit and onDispose use as the initialized
     * flag.
     */
    private int vertexArray;
    private int vboBuffer;
    private int indexBuffer;

    /**
     * Maps a group id to its range in the index buffer, counted in indices, not bytes.
     */
    private final HashMap<String, GroupData> groupData = new HashMap<String, GroupData>();

    /**
     * Creates a new {@link Renderer} for the given {@link ObjModel}.
     *
     * @param model
     */
    public ObjRendererIndexedVertices(final ObjModel model) {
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

        //create array buffer for the vertices
        gl.glGenBuffers(1, buffer, 0);
        vboBuffer = buffer[0];
        gl.glBindBuffer(GL2.GL_ARRAY_BUFFER, vboBuffer);
        gl.glEnableVertexAttribArray(0);
        // Attribute 0 reads three tightly packed floats per vertex from the buffer bound just
        // above; the pointer is tied to that buffer, so the data can still be uploaded afterwards.
        gl.glVertexAttribPointer(0, 3, GL2.GL_FLOAT, false, 0, 0L);

        //write vertices to vbo
        final int vertexCount = model.vertices.size();
        float[] data = new float[3 * vertexCount];
        int idx = 0;
        for (int i = 0; i < vertexCount; i++) {
        	ObjModel.IndexedVec3d v = model.vertices.get(i);
        	data[idx++] = (float) v.x;
        	data[idx++] = (float) v.y;
        	data[idx++] = (float) v.z;
        }
    	gl.glBufferData(GL2.GL_ARRAY_BUFFER, data.length*Buffers.SIZEOF_FLOAT, FloatBuffer.wrap(data), GL2.GL_STATIC_DRAW);
    	data = null;

        //create index buffer
        gl.glGenBuffers(1, buffer, 0);
        indexBuffer = buffer[0];
        // Binding the element buffer while the vertex array is bound stores it in that array, so
        // onDraw only has to rebind the vertex array.
        gl.glBindBuffer(GL2.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);

        //calculate index count
        int triangleCount = 0;
        for (ObjModel.ObjGroup g : model.objGroups.getArray()) {
        	for (ObjModel.ObjFace f : g.faces) {
            	if (f.count == 3) {
            		triangleCount++;
            	} else if (f.count == 4) {
            		triangleCount += 2;
            	} else if (f.count > 4) {
            		triangleCount += f.count - 2;
            	}
        	}
        }

        //write indices to index buffer
        int[] indexData = new int[3*triangleCount];
        idx = 0;
        // Triangulates each face as a fan around corner 0: a five-corner face yields (0,1,2),
        // (0,2,3), (0,3,4), and a quad yields the same two triangles as the count-4 branch.
        for (ObjModel.ObjGroup g : model.objGroups.getArray()) {
        	final int startIdx = idx;
        	for (ObjModel.ObjFace f : g.faces) {
            	if (f.count == 3) {
            		indexData[idx++] = f.vertices[0].index;
            		indexData[idx++] = f.vertices[1].index;
            		indexData[idx++] = f.vertices[2].index;
            	} else if (f.count == 4) {
            		indexData[idx++] = f.vertices[0].index;
            		indexData[idx++] = f.vertices[1].index;
            		indexData[idx++] = f.vertices[2].index;
            		indexData[idx++] = f.vertices[0].index;
            		indexData[idx++] = f.vertices[2].index;
            		indexData[idx++] = f.vertices[3].index;
            	} else if (f.count > 4) {
            		for (int i = 2; i < f.count; i++) {
                		indexData[idx++] = f.vertices[0].index;
                		indexData[idx++] = f.vertices[i-1].index;
                		indexData[idx++] = f.vertices[i].index;

            		}
            	}
        	}
            // All of one group's indices are written back to back, so its range is startIdx for
            // idx-startIdx entries.
            groupData.put(g.id, new GroupData(startIdx, idx-startIdx));
        }
        gl.glBufferData(GL2.GL_ELEMENT_ARRAY_BUFFER, indexData.length*Buffers.SIZEOF_INT, IntBuffer.wrap(indexData), GL2.GL_STATIC_DRAW);
        indexData = null;

        System.out.println("Uploaded data... (Triangles: " + triangleCount + ", Indices: " + idx + ")");

    	// Unbinding keeps later GL calls from changing this vertex array's state.
    	gl.glBindVertexArray(0);
        ErrorUtils.checkError(gl, "ObjRenderer init failed");
    }

    @Override
    public void onDraw(final GL2 gl, final RendererObserver observer) {
    	gl.glBindVertexArray(vertexArray);

        // Joins consecutive drawable groups into one call spanning from the first one's start to
        // the last one's end; a hidden group flushes the pending range. E.g. A(0,30) and B(30,12)
        // drawable with C hidden gives one call of 42 indices at offset 0.
        int startIdx = -1;
        int endIdx = 0;
        for (ObjModel.ObjGroup group : model.objGroups) {
            if (observer.isGroupDrawable(group.id)) {
            	GroupData d = groupData.get(group.id);
            	if (startIdx == -1) startIdx = d.indexStart;
            	endIdx = d.indexStart + d.indexLength;
            } else {
            	if (startIdx != -1) {
            		//offset into the index buffer is given in bytes
            		gl.glDrawElements(GL2.GL_TRIANGLES, endIdx-startIdx, GL2.GL_UNSIGNED_INT, startIdx * 4L);
            		startIdx = endIdx = -1;
            	}
            }
        }
        // Flushes a range that is still open because the last group was drawable.
        if (startIdx != -1) {
    		gl.glDrawElements(GL2.GL_TRIANGLES, endIdx-startIdx, GL2.GL_UNSIGNED_INT, startIdx * 4L);
        }

        //Reset state for next "draw alls"
    	gl.glBindVertexArray(0);
        ErrorUtils.checkError(gl, "ObjRenderer draw failed");
    }

    /**
     * Start and length of one group's triangles in the index buffer, in indices.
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

			buffer[0] = indexBuffer;
			indexBuffer = 0;
			gl.glDeleteBuffers(1, buffer, 0);
        }
        gl.glBindVertexArray(0);

        // The vertex array is deleted after its buffers, and zeroing the fields lets onInit
        // rebuild everything.
        buffer[0] = vertexArray;
        vertexArray = 0;
        gl.glDeleteVertexArrays(1, buffer, 0);
        groupData.clear();
    }

}
