/*
 * Applies the attached transforms to the GL state when a group of the regex-selected set is drawn,
 * in the order getTransforms returns them; groups outside the set are left untouched. The
 * transforms live in the attribute-object carrier and are fetched again on each call.
 */
package de.zendemex.mtsdk.plugin.gl.obj.extensions;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.plugin.gl.obj.observer.ObjRendererOnGroupDraw;
import de.zendemex.mtsdk.plugin.gl.transform.Transform;

public class ObjGroupSetTransform extends ObjGroupSet implements
		ObjRendererOnGroupDraw,
		MtAttributeObjectCarrier
{
	@Override
	public void onDrawGroup( final GL2 gl, final String groupId ) {
		if ( !isGroupInSet( groupId ) ) {
			return;
		}

		for ( final Transform transform : getTransforms() ) {
			transform.apply( gl );
		}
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

	@Override
	public String getXsdFileName() {
		return "extensions";
	}
}
