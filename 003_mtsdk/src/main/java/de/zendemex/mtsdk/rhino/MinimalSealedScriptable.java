/*
 * Implements Rhino's Scriptable with no own properties, keeping only the prototype and parent
 * scope, for subclasses to answer selected lookups.
 */
package de.zendemex.mtsdk.rhino;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A {@link Scriptable} without own properties: every lookup finds nothing and writes and deletes
 * are silently ignored (sealed). Subclasses override the lookups they answer.
 */
public abstract class MinimalSealedScriptable implements Scriptable {

	private Scriptable prototype;
	private Scriptable parentScope;

	@Override
	public String getClassName() {
		return getClass().getSimpleName();
	}

	@Override
	public Object get(String name, Scriptable start) {
		// NOT_FOUND, not null, marks the property as absent, so Rhino's property lookup moves on
		// to the prototype.
		return NOT_FOUND;
	}

	@Override
	public Object get(int index, Scriptable start) {
		return NOT_FOUND;
	}

	@Override
	public boolean has(String name, Scriptable start) {
		return false;
	}

	@Override
	public boolean has(int index, Scriptable start) {
		return false;
	}

	/**
	 * Writes are dropped, so after an assignment a read still finds nothing.
	 */
	@Override
	public void put(String name, Scriptable start, Object value) {
	}

	@Override
	public void put(int index, Scriptable start, Object value) {
	}

	@Override
	public void delete(String name) {
	}

	@Override
	public void delete(int index) {
	}

	@Override
	public Scriptable getPrototype() {
		return prototype;
	}

	@Override
	public void setPrototype(Scriptable prototype) {
		this.prototype = prototype;
	}

	@Override
	public Scriptable getParentScope() {
		return parentScope;
	}

	@Override
	public void setParentScope(Scriptable parent) {
		this.parentScope = parent;
	}

	/**
	 * No ids, so for-in enumeration sees no own keys.
	 */
	@Override
	public Object[] getIds() {
		return new Object[0];
	}

	@Override
	public Object getDefaultValue(Class<?> hint) {
		// Rhino's standard conversion looks up toString and valueOf through the prototype chain.
		return ScriptableObject.getDefaultValue(this, hint);
	}

	@Override
	public boolean hasInstance(Scriptable instance) {
		// instanceof with this object on the right is false.
		return false;
	}
}
