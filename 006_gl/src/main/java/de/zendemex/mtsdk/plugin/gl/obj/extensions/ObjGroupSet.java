/*
 * Keeps the set of group ids in the loaded model whose id fully matches a regular expression, for
 * subclasses that act only on those groups. onModelLoaded holds the model through a weak reference
 * and fills the set. setRegexp drops the compiled pattern and refills the set from that model if
 * it is still reachable. If setRegexp runs before any model is loaded, it only stores the regex,
 * and the set is filled on the next load.
 */
package de.zendemex.mtsdk.plugin.gl.obj.extensions;

import de.zendemex.mtsdk.plugin.gl.obj.ObjRendererExtension;
import de.zendemex.mtsdk.plugin.gl.obj.observer.ObjModelLoadedListener;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel.ObjGroup;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * Groups can be selected by a regular expression.
 * 
 * 
 */
public class ObjGroupSet extends ObjRendererExtension implements ObjModelLoadedListener {
	private WeakReference<ObjModel> modelRef;
	private final HashSet<String> groupIds = new HashSet<String>();
	private String[] groups;
	private String regex;
	private Pattern pattern;

	@Override
	public void onModelLoaded( final ObjModel model ) {
		modelRef = new WeakReference<ObjModel>( model );
		parseGroups( model );
	}

	private void initPattern() {
		if ( pattern == null ) {
			// Compiled lazily so that setRegexp only has to clear it; the next parse recompiles
			// from the new regex.
			pattern = Pattern.compile( regex );
		}
	}

	protected void parseGroups( final ObjModel model ) {
		initPattern();

		groupIds.clear();

		for ( final ObjGroup g : model.objGroups.getArray() ) {
			// matches() needs the whole id to match, so "wheel.*" selects "wheel_left" but not
			// "front_wheel".
			if ( pattern.matcher( g.id ).matches() ) {
				groupIds.add( g.id );
			}
		}
		groups = groupIds.toArray( new String[ groupIds.size() ] );
	}

	public String[] getGroups() {
		return groups;
	}

	public boolean isGroupInSet( final String id ) {
		return groupIds.contains( id );
	}

	public String getRegexp() {
		return regex;
	}

	public void setRegexp( final String regex ) {
		this.regex = regex;
		pattern = null;

		if ( modelRef != null ) {
			final ObjModel model = modelRef.get();
			if ( model != null ) {
				parseGroups( model );
			}
			else {
				System.err.println( "setRegExp could not update group set." );
			}
		}
	}

	public String getXsdFileName() {
		return "extensions";
	}
}
