/*
 * Applies the attached transforms to the GL state only when the one group whose id equals the
 * configured group id is drawn.
 */
package de.zendemex.mtsdk.plugin.gl.obj.extensions;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.plugin.gl.obj.ObjRendererExtension;
import de.zendemex.mtsdk.plugin.gl.obj.observer.ObjRendererOnGroupDraw;
import de.zendemex.mtsdk.plugin.gl.transform.Transform;

public class ObjGroupTransform extends ObjRendererExtension implements
		ObjRendererOnGroupDraw,
		MtAttributeObjectCarrier
{
	private String groupId;

	@Override
	public void onDrawGroup( final GL2 gl, final String groupId ) {
		// equals is called on the passed id, so an unset group id matches no group instead of
		// failing.
		if ( !groupId.equals( this.groupId ) ) {
			return;
		}

		// Transforms come from the attribute-object carrier on every call, so changes take effect
		// on the next draw.
		for ( final Transform transform : getTransforms() ) {
			transform.apply( gl );
		}
	}

	public String getGroupId() {
		return this.groupId;
	}

	public void setGroupId( final String groupId ) {
		this.groupId = groupId;
	}

	public void addTransform( final Transform transform ) {
		addAttributeObject( transform );
	}

	public void removeTransform( final Transform transform ) {
		removeAttributeObject( transform );
	}

	public Transform[] getTransforms() {
		return getAttributeObjects( Transform.class );
	}

	public String getXsdFileName() {
		return "extensions";
	}
}
