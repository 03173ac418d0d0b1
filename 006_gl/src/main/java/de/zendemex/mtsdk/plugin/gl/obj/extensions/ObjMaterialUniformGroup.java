/*
 * Sends the attached uniforms to the bound shader program each time the material with the
 * configured id is drawn, and ignores all other materials. Unlike the group-based uniform
 * extension, it is keyed on a material id and does not refresh model-view matrix uniforms.
 */
package de.zendemex.mtsdk.plugin.gl.obj.extensions;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.plugin.gl.obj.ObjRendererExtension;
import de.zendemex.mtsdk.plugin.gl.obj.model.Material;
import de.zendemex.mtsdk.plugin.gl.obj.observer.ObjRendererOnMaterialDraw;
import de.zendemex.mtsdk.plugin.gl.shader.Uniform;

/**
 * Allows adding uniforms to a renderer which are sent to the active shader
 * program whenever the material with the given id is rendered.
 * 
 * 
 */
public class ObjMaterialUniformGroup extends ObjRendererExtension implements
		ObjRendererOnMaterialDraw,
		MtAttributeObjectCarrier
{
	/**
	 * This one-element buffer is reused for glGetIntegerv, so each draw avoids a new allocation.
	 */
	private final int[] programId = new int[ 1 ];
	private String materialId;

	@Override
	public void onDrawMaterial( final GL2 gl, final Material material ) {
		if ( !materialId.equals( material.getId() ) ) {
			return;
		}

		gl.glGetIntegerv( GL2.GL_CURRENT_PROGRAM, programId, 0 );
		// A program id of zero means no shader is bound, and in that case the uniforms are skipped
		// rather than attached.
		if ( programId[ 0 ] != 0 ) {
			for ( final Uniform<?> u : getUniforms() ) {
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

	public String getMaterialId() {
		return this.materialId;
	}

	public void setMaterialId( final String materialId ) {
		this.materialId = materialId;
	}

	public String getXsdFileName() {
		return "extensions";
	}
}
