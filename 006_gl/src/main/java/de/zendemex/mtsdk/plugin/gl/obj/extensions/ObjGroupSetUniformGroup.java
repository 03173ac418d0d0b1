/*
 * When a group of the regex-selected set is drawn, sends the attached uniforms to whichever shader
 * program is bound at that moment. Model-view matrix uniforms are refreshed from the current GL
 * state first.
 */
package de.zendemex.mtsdk.plugin.gl.obj.extensions;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.plugin.gl.obj.observer.ObjRendererOnGroupDraw;
import de.zendemex.mtsdk.plugin.gl.shader.ModelViewMatrixUniform;
import de.zendemex.mtsdk.plugin.gl.shader.Uniform;

public class ObjGroupSetUniformGroup extends ObjGroupSet implements
		ObjRendererOnGroupDraw,
		MtAttributeObjectCarrier
{
	private final int[] programId = new int[ 1 ];

	@Override
	public void onDrawGroup( final GL2 gl, final String groupId ) {
		if ( !isGroupInSet( groupId ) ) {
			return;
		}

		gl.glGetIntegerv( GL2.GL_CURRENT_PROGRAM, programId, 0 );
		// A program id of zero means no program is bound, so nothing is attached.
		if ( programId[ 0 ] != 0 ) {
			for ( final Uniform<?> u : getUniforms() ) {
				// update model view matrix uniform
				if ( u instanceof ModelViewMatrixUniform ) {
					( (ModelViewMatrixUniform) u ).updateMatrix( gl );
				}

				// The matrix update has to come before this call, so the uniform carries the
				// matrix in effect for this group.
				u.attachToProgram( gl, programId[ 0 ] );
			}
		}
	}

	public void addUniform( final Uniform<?> u ) {
		addAttributeObject( u );
	}

	public void removeUniform( final Uniform<?> u ) {
		removeAttributeObject( u );
	}

	public Uniform<?>[] getUniforms() {
		return getAttributeObjects( Uniform.class );
	}

	@Override
	public String getXsdFileName() {
		return "extensions";
	}
}
