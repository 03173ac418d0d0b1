/*
 * Action that sends an action message when applied. Type, source and hint are each held as a
 * VariablePattern built by its setter. apply compiles the three against the current variables and
 * hands the message to the project for distribution.
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.plugin.state.builder.variables.VariablePattern;
import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

public class ActionMessageAction extends Action
	implements MtIdTranslationAware {

	private String type;
	private String source;
	private String hint;
	private VariablePattern typePattern;
	private VariablePattern sourcePattern;
	private VariablePattern hintPattern;
	
	@Override
	public void apply(final VariableSet variables) {
		// A field whose setter was never called contributes an empty string instead of null.
		project.distributeMessage(new ActionMessage(
				typePattern != null ? typePattern.compile(variables) : "",
				sourcePattern != null ? sourcePattern.compile(variables) : "",
				hintPattern != null ? hintPattern.compile(variables) : ""
		));
	}

	public String getType() {
		return type;
	}

	/**
	 * Each setter rebuilds its pattern, so the raw string and the pattern stay in step.
	 */
	public void setType(final String type) {
		this.type = type;
		this.typePattern = new VariablePattern(type);
	}

	public String getSource() {
		return source;
	}

	public void setSource(final String source) {
		this.source = source;
		this.sourcePattern = new VariablePattern(source);
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
		this.hintPattern = new VariablePattern(hint);
	}
	
	@Override
	public String toString() {
		return "ActionMessageAction [type=" + type + ", source=" + source
				+ ", hint=" + hint + "]";
	}

	@Override
	public void translateIds(MtIdTranslator idTranslator) {
		setSource(idTranslator.getTranslatedId(source));
	}

}
