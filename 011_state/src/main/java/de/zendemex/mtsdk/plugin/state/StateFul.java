/*
 * Base for scene extensions that switch on and off as a named state changes. The state and
 * previous-state setters compile regular expressions, isApplicableForPreviousState and
 * isApplicableForState test candidate state strings against them, and setActive drives the
 * startTransition, isRunning and stopTransition hooks that subclasses implement. When
 * regexpGroupChanged is set, the two tests share regexpGroup, the first capture group of the last
 * matched state, so a state applies only when that group differs from the one before it.
 */
package de.zendemex.mtsdk.plugin.state;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class StateFul extends MtAttributeObjectBase  implements MtExtension, MtScriptable {

	private String id;
	/**
	 * Both patterns start as "*", for which the setters leave the compiled pattern null.
	 */
	private String prevState = "*";
	private String state = "*";
	private String unless = "";
	private boolean active = false;
	/**
	 * Null while state is "*", which makes isApplicableForState return false.
	 */
	private Pattern regexp;
	private Pattern regexpPrev;
	private Pattern unlessRegexp;
	/**
	 * First capture group of the most recent match; isApplicableForState compares against it when
	 * regexpGroupChanged is set and then overwrites it.
	 */
	protected String regexpGroup;
	private boolean regexpGroupChanged = false;
	private boolean alwaysStartTransition = false;
		
	public StateFul() {
		super();
	}
	
	protected abstract void startTransition();
	
	protected abstract boolean isRunning();
	
	protected abstract void stopTransition();
	
	public String getState() {
		return state;
	}

	/**
	 * An invalid expression is rethrown unchecked, so a bad state value fails at this setter
	 * rather than at match time.
	 */
	public void setState(final String state) {
		this.state = state;
		try {
			if (!"*".equals(state)) {
				this.regexp = Pattern.compile(state);
			} else {
				this.regexp = null;
			}
		} catch (final PatternSyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	public String getPrevState() {
		return prevState;
	}

	/**
	 * Unlike state, a "*" previous state accepts any previous state in
	 * isApplicableForPreviousState.
	 */
	public void setPrevState(final String prevState) {
		this.prevState = prevState;
		try {
			if (!"*".equals(prevState)) {
				this.regexpPrev = Pattern.compile(prevState);
			} else {
				this.regexpPrev = null;
			}
		} catch (final PatternSyntaxException e) {
			throw new RuntimeException(e);
		}
	}
	
	public String getUnless() {
		return unless;
	}

	public void setUnless(final String unless) {
		this.unless = unless;
		try {
			// An empty string compiles nothing and clears unlessRegexp.
			if (!unless.isEmpty()) {
				this.unlessRegexp = Pattern.compile(unless);
			} else {
				this.unlessRegexp = null;
			}
		} catch (final PatternSyntaxException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Setting the same value again does nothing, except that an already active instance restarts
	 * its transition when alwaysStartTransition is set; deactivating stops only a transition that
	 * isRunning reports.
	 */
	public final void setActive(final boolean active) {
		if (this.active == active) {
			if (this.active && alwaysStartTransition) {
				startTransition();
			}
			return;
		}
		this.active = active;
		if (active) {
			startTransition();
		} else if (isRunning()) {
			stopTransition();
		}
	}

	protected boolean isActive() {
		return active;
	}
	
	public boolean isAlwaysStartTransition() {
		return alwaysStartTransition;
	}

	public void setAlwaysStartTransition(final boolean alwaysStartTransition) {
		this.alwaysStartTransition = alwaysStartTransition;
	}
	
	public boolean isRegexpGroupChanged() {
		return regexpGroupChanged;
	}

	public void setRegexpGroupChanged(final boolean regexpGroupChanged) {
		this.regexpGroupChanged = regexpGroupChanged;
	}

	@Override
	public String getXsdFileName() {
		return "state";
	}

	/**
	 * A null previous state is accepted, and so is any previous state when the previous-state
	 * pattern is "*". In that case, with regexpGroupChanged, the state pattern is matched against
	 * the previous state only to seed regexpGroup: state "page(\d+)" and previous "page1" store
	 * "1".
	 */
	boolean isApplicableForPreviousState(final String prevState) {
		if (null == prevState) {
			return true;
		}
		if (regexpPrev == null) {
			if (regexpGroupChanged && regexp != null) {
				final Matcher m = regexp.matcher(prevState);
				if (m.groupCount() >= 1 && m.matches()) {
					this.regexpGroup = m.group(1);
				}
			}
			return true;
		}
		final Matcher m = regexpPrev.matcher(prevState);
		if (!m.matches()) {
			return false;
		}
		if (regexpGroupChanged && m.groupCount() >= 1) {
			this.regexpGroup = m.group(1);
		}
		return true;
	}

	/**
	 * Needs a full match of the state pattern and no full match of the unless pattern. With
	 * regexpGroupChanged, group 1 must also differ from regexpGroup: after "page1" seeded "1",
	 * "page2" applies and "page1" does not. regexpGroup is updated on any match, even one then
	 * rejected by unless.
	 */
	boolean isApplicableForState(final String state) {
		if (regexp != null) {
			final Matcher m = regexp.matcher(state);
			if (m.matches()) {
				boolean applicable = true;
				if (regexpGroupChanged) {
					applicable &= (regexpGroup == null || !regexpGroup.equals(m.group(1)));
				}
				if (m.groupCount() >= 1) {
					this.regexpGroup = m.group(1);
				}
				applicable &= null == unlessRegexp || !unlessRegexp.matcher(state).matches(); 
				return applicable;
			}
			return false;
		}
		return false;
	}
	
	protected Object getStateClass() {
		return this.getClass();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	@Override
	public String getScopeName() {
		return id;
	}	

}
