/*
 * Picks the ids of model groups whose whole id matches a regular expression and keeps them for
 * quick lookup by the draw observers in subclasses. onModelLoaded stores the model and rebuilds
 * the selection. setRegexp stores the new expression, drops the compiled pattern and rebuilds only
 * if a model is already loaded. The pattern is compiled lazily, on the first rebuild after it was
 * cleared.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.extensions;

import de.zendemex.mtsdk.plugin.gl.rendering.ObserverExtension;
import de.zendemex.mtsdk.plugin.gl.rendering.model.utils.ModelStats;
import de.zendemex.mtsdk.plugin.gl.rendering.observer.ModelLoadedListener;

import java.util.HashSet;
import java.util.regex.Pattern;

public class GroupSet extends ObserverExtension implements ModelLoadedListener {
	private ModelStats model;
	private final HashSet<String> groupIds = new HashSet<String>();
	private String[] groups;
	private String regex;
	private Pattern pattern;

	@Override
	public void onModelLoaded(ModelStats model) {
		this.model = model;
		parseGroups(model);
	}

	private void initPattern() {
		if (pattern == null) {
			pattern = Pattern.compile(regex);
		}
	}

	protected void parseGroups(ModelStats model) {
		initPattern();
		groupIds.clear();
		for (ModelStats.ModelGroupStats group : model.getGroups()) {
			// matches() needs the entire id to match, so regex "wall.*" selects "wall_2" but
			// "wall" alone would not.
			if (pattern.matcher(group.getId()).matches()) {
				groupIds.add(group.getId());
			}
		}
		// groupIds is a set, so a repeated id appears once, and array order follows the HashSet
		// rather than the model; null until the first parse.
		groups = groupIds.toArray(new String[groupIds.size()]);
	}

	public String[] getGroups() {
		return groups;
	}

	public boolean isGroupInSet(String id) {
		return groupIds.contains(id);
	}

	public String getRegexp() {
		return regex;
	}

	public void setRegexp(String regex) {
		this.regex = regex;
		// Cleared so that initPattern compiles the new expression instead of reusing the old
		// pattern.
		pattern = null;
		if (model != null) {
			parseGroups(model);
		}
	}

	@Override
	public String getXsdFileName() {
		return "extensions";
	}
}
