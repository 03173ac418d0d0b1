/*
 * Replaces per-face normals with smooth vertex normals in three passes. The first pass sums the
 * first normal of every face that has normals into a per-vertex slot and counts it. The second
 * turns each sum into a unit average, and the third writes that average into every normal slot of
 * those faces. Faces without normals neither contribute nor change. The new normals get index -1
 * and are not added to the model's normal list.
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
 * Compute vertex normals by averaging the first normal of every face that
 * shares a vertex.
 * <p>
 * The maximum angle (45 degrees) is computed but not applied to the
 * averaging.
 * 
 */
public class ObjSmoothNormalTransformSimple extends ObjRendererExtension implements ObjModelTransform {

	private final float maxAngle = 45;

	@Override
	public void transformModel( final ObjModel model ) {
		// 45 degrees becomes π/4 radians, whose cosine is about 0.7071.
		final double angle = ( maxAngle / 180.0 ) * Math.PI;
		final double angleCos = Math.cos( angle );

		// Indexed by vertex index; vertices touched by no face with normals stay null with a count
		// of zero.
		final Vec3d[] vertexNormal = new Vec3d[ model.vertices.size() ];
		final int[] vertexNormalCount = new int[ model.vertices.size() ];

		for ( final ObjGroup g : model.objGroups.getArray() ) {
			// for every triangle in the group
			for ( final ObjFace f : g.faces ) {
				if ( f.normals != null ) {
					// Only slot 0 is read, so a face with different normals per vertex contributes
					// just its first one.
					final Vec3d normal = f.normals[ 0 ];

					for ( int i = 0; i < f.count; i++ ) {
						if ( vertexNormal[ f.vertices[ i ].index ] == null ) {
							vertexNormal[ f.vertices[ i ].index ] = new Vec3d(
									normal.x,
									normal.y,
									normal.z );
						}
						else {
							vertexNormal[ f.vertices[ i ].index ] = new Vec3d(
									vertexNormal[ f.vertices[ i ].index ].x + normal.x,
									vertexNormal[ f.vertices[ i ].index ].y + normal.y,
									vertexNormal[ f.vertices[ i ].index ].z + normal.z );
						}

						vertexNormalCount[ f.vertices[ i ].index ]++;
					}

				}
			}
		}

		for ( int i = 0; i < vertexNormal.length; i++ ) {
			if ( vertexNormalCount[ i ] > 0 ) {

				// Example: normals (0,0,1) and (1,0,0) sum to (1,0,1); dividing by 2 gives
				// (0.5,0,0.5), whose length is about 0.7071, so the result is about
				// (0.7071,0,0.7071).
				double x = vertexNormal[ i ].x / vertexNormalCount[ i ];
				double y = vertexNormal[ i ].y / vertexNormalCount[ i ];
				double z = vertexNormal[ i ].z / vertexNormalCount[ i ];

				final double length = Math.sqrt( x * x + y * y + z * z );

				x = x / length;
				y = y / length;
				z = z / length;

				vertexNormal[ i ] = new Vec3d( x, y, z );

			}
		}

		for ( final ObjGroup g : model.objGroups.getArray() ) {
			for ( final ObjFace f : g.faces ) {
				if ( f.normals != null ) {
					for ( int i = 0; i < f.count; i++ ) {
						// Every vertex reached here was counted in the first pass, so its averaged
						// normal exists.
						f.normals[ i ] = normalize(
								vertexNormal[ f.vertices[ i ].index ].x,
								vertexNormal[ f.vertices[ i ].index ].y,
								vertexNormal[ f.vertices[ i ].index ].z );
					}
				}
			}
		}
	}

	private static IndexedVec3d normalize( final double x, final double y, final double z ) {
		final double n = Math.sqrt( x * x + y * y + z * z );
		return new IndexedVec3d( -1, x / n, y / n, z / n );
	}

	/**
	 * Computes the dot product of two vectors.
	 */
	private static double dot( final Vec3d first, final Vec3d second ) {
		return first.x * second.x + first.y * second.y + first.z * second.z;
	}

	/**
	 * Packs two vertex indices into one long, the first one in the upper 32
	 * bits.
	 */
	private static long pack( final int high, final int low ) {
		// Masking keeps negative ints from sign-extending into the upper half: pack(1, -1) is
		// 0x00000001FFFFFFFF.
		return ( ( high & 0xFFFFFFFFL ) << 32 | ( low & 0xFFFFFFFFL ) );
	}

	@Override
	public String getScopeName() {
		return "smoothNormalTransform";
	}

	public String getXsdFileName() {
		return "extensions";
	}
}
