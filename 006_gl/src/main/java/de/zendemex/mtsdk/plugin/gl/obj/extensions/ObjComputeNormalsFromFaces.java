/*
 * Gives each face of at least three vertices one flat unit normal and writes it into every vertex
 * slot of the face and into the model's shared normal list. A slot that already holds a normal
 * keeps that normal's list index and its list entry is overwritten in place. An empty slot gets a
 * new entry appended at the end of the list, so each normal's index matches its position in the
 * list.
 */
package de.zendemex.mtsdk.plugin.gl.obj.extensions;

import de.zendemex.mtsdk.plugin.gl.obj.ObjRendererExtension;
import de.zendemex.mtsdk.plugin.gl.obj.observer.ObjModelTransform;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel.IndexedVec3d;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel.ObjFace;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel.ObjGroup;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel.Vec3d;

/**
 * Generates normals by the cross product of the first and last edge from a
 * face.
 * 
 */
public class ObjComputeNormalsFromFaces extends ObjRendererExtension implements ObjModelTransform {
	@Override
	public void transformModel( final ObjModel model ) {
		for ( final ObjGroup g : model.objGroups.getArray() ) {

			for ( final ObjFace face : g.faces ) {
				if ( face.count < 3 ) {
					continue;
				}

				final IndexedVec3d v1 = face.vertices[ 0 ];
				final IndexedVec3d v2 = face.vertices[ 1 ];
				final IndexedVec3d v3 = face.vertices[ face.count - 1 ];

				final Vec3d n1 = new Vec3d( v2.x - v1.x, v2.y - v1.y, v2.z - v1.z );
				final Vec3d n2 = new Vec3d( v3.x - v1.x, v3.y - v1.y, v3.z - v1.z );

				// Cross product of the two edges; for v1=(0,0,0), v2=(1,0,0) and last=(0,1,0) the
				// edges are (1,0,0) and (0,1,0), which gives (0,0,1).
				Vec3d n = new Vec3d(
						n1.y * n2.z - n1.z * n2.y,
						n1.z * n2.x - n1.x * n2.z,
						n1.x * n2.y - n1.y * n2.x );

				final double length = Math.sqrt( n.x * n.x + n.y * n.y + n.z * n.z );

				// Collinear or repeated vertices give a zero vector, which cannot be normalized,
				// so such faces keep their current normals.
				if ( length == 0 ) {
					continue;
				}

				n = new Vec3d( n.x / length, n.y / length, n.z / length );

				if ( face.normals == null ) {
					face.normals = new IndexedVec3d[ face.count ];
				}

				for ( int i = 0; i < face.count; i++ ) {
					final int index = face.normals[ i ] != null ? face.normals[ i ].index : model.normals.size();
					final IndexedVec3d fn = new IndexedVec3d( index, n.x, n.y, n.z );

					if ( fn.index < model.normals.size() ) {
						model.normals.set( fn.index, fn );
					}
					else {
						model.normals.add( fn );
					}

					face.normals[ i ] = fn;
				}
			}
		}
	}

	public String getXsdFileName() {
		return "extensions";
	}
}
