/*
 * Enables the attached options before each group of the regex-selected set is drawn and disables
 * them after drawing. The options are read from the attribute-object carrier on every call, so
 * adding or removing one takes effect on the next group drawn.
 */
package de.zendemex.mtsdk.plugin.gl.obj.extensions;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.scenegraph.model.MtAttributeObjectCarrier;
import de.zendemex.mtsdk.plugin.gl.obj.observer.ObjRendererOnBeforeAndAfterGroupDraw;
import de.zendemex.mtsdk.plugin.gl.option.Option;

public class ObjGroupSetOption extends ObjGroupSet implements
		ObjRendererOnBeforeAndAfterGroupDraw,
		MtAttributeObjectCarrier
{

	@Override
	public boolean onBeforeDrawGroup( final GL2 gl, final String groupId ) {
		if ( !isGroupInSet( groupId ) ) {
			return false;
		}

		for ( final Option opt : getOptions() ) {
			opt.enable( gl );
		}

		return true;
	}

	@Override
	public void onAfterDrawGroup( final GL2 gl, final String groupId ) {
		// There is no set check here, so disable runs for every group id passed in.
		for ( final Option opt : getOptions() ) {
			opt.disable( gl );
		}
	}

	public void addOption( final Option option ) {
		addAttributeObject( option );
	}

	public void removeOption( final Option option ) {
		removeAttributeObject( option );
	}

	public Option[] getOptions() {
		return getAttributeObjects( Option.class );
	}

	@Override
	public String getXsdFileName() {
		return "extensions";
	}
}
