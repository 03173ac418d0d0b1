package de.zendemex.mtsdk.rhino;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * An abstract base class for defining a object which implements the Function interface efficiently using a
 * MinimalSealedScriptable.
 * 
 * @see MinimalSealedScriptable
 * @see org.mozilla.javascript.Function
 * 
 */
public abstract class AbstractMinimalFunction extends MinimalSealedScriptable implements Function {

	@Override
	public Scriptable construct(final Context cx, final Scriptable scope, final Object[] args) {
		return this;
	}

}
