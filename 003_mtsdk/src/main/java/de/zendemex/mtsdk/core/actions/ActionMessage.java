package de.zendemex.mtsdk.core.actions;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.script.MtScope;
import de.zendemex.mtsdk.core.util.ParameterStringBuilder;
import de.zendemex.mtsdk.util.ScopeAccessorDirectory;

/**
 * This class represents a message that distributes an event of some kind (e.g. a drag start, an
 * animation start etc.) or a command to do some action in form of a text string over the
 * application. A {@link ActionMessage} consists of a type, a source (typically the id of a
 * container) and a hint. Source and hint are never null; a missing value is the empty string.
 * It is the task of some receiver to check the type to interpret the action message.
 */
public final class ActionMessage implements MtScope.MtExtensibleScope {

	// Type of the message, see ActionMessageType
	public final String type;

	// Source of the message, typically the id of the source container
    public final String source;

	public final String hint;

	/**
	 * Filled lazily by hashCode. The three fields it is computed from are final, so the cached
	 * value never goes stale.
	 */
	private Integer hash = null;
	private MtScope nextScope = null;

	/**
	 * The containers are reachable only through the getters and the script scope. equals, hashCode
	 * and matches ignore them, so messages with equal strings but different containers are equal.
	 */
	private MtContainer sourceContainer;
	private MtContainer hintContainer;

	/**
	 * Create an action message from a type and a source container. The source is set to the id
	 * of the container, the hint will be the empty string.
	 * @param type the type of the action message
	 * @param source the source container
	 */
	public ActionMessage(String type, MtContainer source) {
		// Resolves to the (String, MtContainer, String) constructor, so the source becomes the
		// container's id, or "" for a null container.
		this(type, source, "");
	}

	/**
	 * Create an action message from strings. The hint will be the empty string.
	 * @param type the type of the action message as string
	 * @param source the container node id of the source
	 */
	public ActionMessage(String type, String source) {
		// Resolves to the (String, String, String) constructor, so no containers are kept.
		this(type, source, "");
	}

    private static final String nullToEmpty(String value) {
        return value != null ? value : "";
    }

	/**
	 * Create an action message from type, source, and the reference to the source container and a
	 * hint text. Source and hint can be null.
	 * @param type the type of the action message
	 * @param sourceContainer the source container
	 * @param source the container node id of the source
	 * @param hintContainer the hint container
	 * @param hint the hint text
	 */
    public ActionMessage(final String type, final MtContainer sourceContainer, final String source, final MtContainer hintContainer, final String hint) {
		// The type must not be null, but this is checked only when assertions are enabled.
		// hashCode, equals and matches dereference it.
		assert type != null;
		this.type = type;
		// Source and hint are normalised to "", so later code calls equals and isEmpty on them
		// without null checks. A null part and an empty part then mean the same wildcard in
		// matches.
		this.source = nullToEmpty(source);
		this.sourceContainer = sourceContainer;
		this.hint = nullToEmpty(hint);
		this.hintContainer = hintContainer;
	}

	/**
	 * Create an action message from type, source, and a hint text. The source container id will be
	 * set as source in this action message. The hint can be null.
	 * @param type the type of the action message
	 * @param sourceContainer the source container
	 * @param hint the hint text
	 */
	public ActionMessage(final String type, final MtContainer sourceContainer, final String hint) {
		this(type, sourceContainer, getIdOrNull(sourceContainer), null, hint);
	}

	/**
	 * Create an action message from type, source, and a hint container. The source container id will be set as
	 * source and the hint container id as hint in this action message. Both containers can be null.
	 * @param type the type of the action message
	 * @param sourceContainer the source container
	 * @param hintContainer the hint container that can be null
	 */
	public ActionMessage(final String type, final MtContainer sourceContainer, final MtContainer hintContainer) {
		this(type, sourceContainer, getIdOrNull(sourceContainer), hintContainer, getIdOrNull(hintContainer));
	}

	public ActionMessage(final String type, final String source, final MtContainer hintContainer) {
		this(type, null, source, hintContainer, getIdOrNull(hintContainer));
	}

	public ActionMessage(final String type, final String source, final String hint) {
		this(type, null, source, null, hint);
	}

    private static String getIdOrNull(MtContainer c) {
        return c == null ? null : c.getId();
    }

	// Lazy initialization of hash code
	@Override
	public int hashCode() {
		if (hash == null) {
			// This is the sum of the three string hashes and agrees with equals, which compares
			// exactly these fields. Example: type "A" (hash 65) with empty source and hint (hash 0
			// each) gives 65. Int overflow wraps.
			hash = type.hashCode() + source.hashCode() + hint.hashCode();
		}
		return hash;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof ActionMessage) {
			return type.equals(((ActionMessage) obj).type)
					&& source.equals(((ActionMessage) obj).source) && hint.equals(((ActionMessage) obj).hint);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return new ParameterStringBuilder(this)
            .setOmitEmptyStrings(true)
            .add("type", type.toString())
            .add("source", source)
            .add("hint", hint)
            .toString();
	}

	public String getType() {
		return type;
	}

	public String getSource() {
		return source;
	}

	public MtContainer getSourceContainer() {
		return sourceContainer;
	}

	public String getHint() {
		return hint;
	}

	public MtContainer getHintContainer() {
		return hintContainer;
	}

    /**
     * Check whether this action message matches an other {@link ActionMessage}.
     * If the other message type is "" or the same type the type is equal.
     * If the other source is "" or the same source the source is equal.
     * If the other hint is "" or the same hint the hint is equal.
     * If all three (type, source, hint) are equal the action message matches
     * the other one.
     * @param actionMessage the message used as pattern
     */
    public boolean matches(final ActionMessage actionMessage) {
        // Empty parts of the argument act as wildcards, so the relation is not symmetric. The
        // pattern (ACTION_TAP, "", "") matches (ACTION_TAP, "b1", "x"), but not the other way
        // round. Parts of this message are never wildcards.
        return      (actionMessage.type.equals("")   || actionMessage.type.equals(type))
                &&  (actionMessage.source.isEmpty()  || actionMessage.source.equals(source))
                &&  (actionMessage.hint.isEmpty()    || actionMessage.hint.equals(hint));
    }
	// /////////////////////////////////////////////////////////////////////////
	// Javascript Scope Interface
	@Override
	public MtScope getNextScope() {
		return nextScope;
	}

	@Override
	public void setNextScope(final MtScope theNextScope) {
		this.nextScope = theNextScope;
	}

	/**
	 * get(String) resolves only the names registered here. Any other name yields MtScope.NOT_FOUND
	 * instead of null.
	 */
	private static final ScopeAccessorDirectory<Object, ActionMessage > SCOPE_ACCESSOR_DIRECTORY = new ScopeAccessorDirectory<>();
	static {
		SCOPE_ACCESSOR_DIRECTORY.addUniquely("type",new ScopeAccessorDirectory.Accessor<Object,ActionMessage>() {
				@Override
				public Object get(final ActionMessage scope) {
					return scope.type;
				}
			});
		SCOPE_ACCESSOR_DIRECTORY.addUniquely("hint",new ScopeAccessorDirectory.Accessor<Object,ActionMessage>() {
				@Override
				public Object get(final ActionMessage scope) {
					return scope.hint;
				}
			});
		SCOPE_ACCESSOR_DIRECTORY.addUniquely("source",new ScopeAccessorDirectory.Accessor<Object, ActionMessage>() {
				@Override
				public Object get(final ActionMessage scope) {
					return scope.source;
				}
			});
		SCOPE_ACCESSOR_DIRECTORY.addUniquely("sourceContainer",new ScopeAccessorDirectory.Accessor<Object, ActionMessage>() {
				@Override
				public Object get(final ActionMessage scope) {
					return scope.sourceContainer;
				}
			});
		SCOPE_ACCESSOR_DIRECTORY.addUniquely("hintContainer",new ScopeAccessorDirectory.Accessor<Object, ActionMessage>() {
				@Override
				public Object get(final ActionMessage scope) {
					return scope.hintContainer;
				}
			});
	}

	@Override
	public Object get(final String name) {
		return SCOPE_ACCESSOR_DIRECTORY.get(name,this,MtScope.NOT_FOUND);
	}
}
