/*
 * Variable action that reads a value through a container reference. The ref pattern is compiled
 * against the variables and resolved relative to the container, and the object it yields is
 * returned as a string. The result is empty when nothing resolves or the value is null.
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.core.util.ContainerRefUtils;
import de.zendemex.mtsdk.core.util.ContainerRefUtils.ContainerRef;
import de.zendemex.mtsdk.plugin.state.builder.variables.VariablePattern;
import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

import java.util.WeakHashMap;

public class SetFromRef extends VariableAction {

	private String ref;
	private VariablePattern refPattern;
	
	/**
	 * compiledRef and containerRef remember the last resolution, so repeated calls with the same
	 * compiled ref skip the cache.
	 */
	private String compiledRef;
	private ContainerRef containerRef;
	/**
	 * Failed lookups are cached as null entries too. containsKey tells a cached miss from an
	 * unseen ref, so a miss is not searched again while its key stays in the map.
	 */
	private final WeakHashMap<String, ContainerRef> containerRefCache = new WeakHashMap<String, ContainerRef>();

	public SetFromRef() {
		super();
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
		this.refPattern = new VariablePattern(ref);
	}

	@Override
	String apply(String value, VariableSet variables) {
		String newRef = refPattern.compile(variables);
		if (containerRef == null || !newRef.equals(compiledRef)) {
			containerRef = containerRefCache.get(newRef);
			if (containerRef == null && !containerRefCache.containsKey(newRef)) {
				containerRef = ContainerRefUtils.findRef(container, newRef, true, false);
				containerRefCache.put(newRef, containerRef);
			}
			compiledRef = newRef;
		}
		if (containerRef != null) {
			Object v = containerRef.invokeGet(Object.class);
			if (v != null) {
				return String.valueOf(v);
			}
		}
		return "";
	}

}
