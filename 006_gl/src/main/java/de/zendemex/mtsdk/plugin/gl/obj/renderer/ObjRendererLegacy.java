/*
 * Compiles each group of an OBJ model into its own fixed-function display list of immediate-mode
 * calls and replays the lists of the groups the observer accepts. onInit fills the group-to-list
 * map once. onDraw wraps each accepted group's list in the observer's before and after callbacks.
 * onDispose deletes the lists and empties the map so onInit can rebuild them.
 */
package de.zendemex.mtsdk.plugin.gl.obj.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.plugin.gl.obj.Renderer;
import de.zendemex.mtsdk.plugin.gl.obj.RendererObserver;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ObjRendererLegacy extends Renderer {

    private final ObjModel model;

    /**
     * Group id to display list name; an empty map means not initialized.
     */
    private final HashMap<String, Integer> displayLists = new HashMap<String, Integer>();
    

    /**
     * Creates a new {@link Renderer} for the given {@link ObjModel}.
     *
     * @param model
     */
    public ObjRendererLegacy(final ObjModel model) {
        super(model);
        this.model = model;

    }

    @Override
    public void onInit(final GL2 gl) {
    	//already initialized?
    	if (!displayLists.isEmpty()) {
            return;
        }

        for (ObjModel.ObjGroup group : model.objGroups.getArray()) {
        	initGroup(gl, group);
        }
    }

    private void initGroup(final GL2 gl, final ObjModel.ObjGroup group) {
        int objDisplayList = gl.glGenLists(1);

        // Sorts the group's own face list in place, most corners first, so faces of the same kind
        // sit together and need fewer glBegin/glEnd pairs.
        Collections.sort(group.faces, new Comparator<ObjModel.ObjFace>() {

			@Override
			public int compare(ObjModel.ObjFace o1, ObjModel.ObjFace o2) {
				return o2.count - o1.count;
			}
		});

        int mode = 0;
        gl.glNewList(objDisplayList, GL2.GL_COMPILE);

        for (ObjModel.ObjFace face : group.faces) {
        	int nextMode;
            switch (face.count) {
            case 3:
            	nextMode = GL2.GL_TRIANGLES;
                break;
            case 4:
            	nextMode = GL2.GL_QUADS;
            	break;
            default:
            	nextMode = GL2.GL_POLYGON;
            	break;
            }

            // Starts a new primitive when the kind changes, and for every polygon, because one
            // GL_POLYGON block draws a single polygon; triangles and quads can share one block.
            if (mode != nextMode || mode == GL2.GL_POLYGON) {
            	if (mode != 0) {
            		gl.glEnd();
            	}
            	gl.glBegin(nextMode);
            	mode = nextMode;
            }

            drawFace(gl, face);
        }
        if (mode != 0) {
        	gl.glEnd();
        }

        gl.glEndList();
        displayLists.put(group.id, objDisplayList);
    }

	private void drawFace(GL2 gl, ObjModel.ObjFace face) {
		// Texture coordinate and normal are only resent when they differ from the previous
		// corner's, since GL keeps the current value for later vertices; both are set before
		// glVertex3d so that vertex picks them up.
		ObjModel.IndexedVec3d activeNormal = null;
        ObjModel.IndexedVec2d activeTexCoord = null;

		for (int i = 0; i < face.count; i++) {
			ObjModel.IndexedVec3d vertex = face.vertices != null ? face.vertices[i] : null;
			ObjModel.IndexedVec3d normal = face.normals != null ? face.normals[i] : null;
			ObjModel.IndexedVec2d texCoord = face.texCoords != null ? face.texCoords[i] : null;

			//texture coords
			if (texCoord != null && !texCoord.equals(activeTexCoord)) {
				gl.glTexCoord2d(texCoord.x, texCoord.y);
				activeTexCoord = texCoord;
			}

			//normal
			if (normal != null && !normal.equals(activeNormal)) {
				gl.glNormal3d(normal.x, normal.y, normal.z);
				activeNormal = normal;
			}

			//vertex
			gl.glVertex3d(vertex.x, vertex.y, vertex.z);
		}
	}

    @Override
    public void onDraw(final GL2 gl, final RendererObserver observer) {
        for (ObjModel.ObjGroup group : model.objGroups) {
            if (observer.isGroupDrawable(group.id)) {
                observer.onBeforeDrawGroup(gl, group.id);
                gl.glCallList(displayLists.get(group.id));
                observer.onAfterDrawGroup(gl, group.id);
            }
        }
    }

    @Override
    public void onDispose(final GL2 gl) {
        // Each group has one list, so each name is deleted with a range of 1.
        for (int displayList : displayLists.values()) {
        	gl.glDeleteLists(displayList, 1);
        }
    	displayLists.clear();
    }

}
