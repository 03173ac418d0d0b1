/*
 * Trigger driven by action messages. onAttach registers it with the project for messages matching
 * the configured type, source and hint. Each received message is copied into a variable map under
 * the keys "type", "source" and "hint" and passed to trigger. onDetach removes the registration.
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.actions.ActionMessageReceiver;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;

import java.util.HashMap;
import java.util.Map;

public class ActionMessageTrigger extends Trigger implements ActionMessageReceiver, MtIdTranslationAware {

	private String type;
	private String source;
	private String hint;
	
	/**
	 * Reused for every message, so trigger receives the same map instance each time, with its
	 * three entries overwritten.
	 */
	private final Map<String, String> variables = new HashMap<String, String>();
	
	public ActionMessageTrigger() {
		super();
	}
	
	@Override
	public void handleMessage(ActionMessage message) {
		variables.put("type", message.type);
		variables.put("source", message.source);
		variables.put("hint", message.hint);
		this.trigger(variables);
	}
	
	@Override
	public void onAttach(final MtProject project) {
		super.onAttach(project);
		// The filter is built from the field values at this moment, so changing them after attach
		// does not alter this registration.
		project.registerReceiver(this, new ActionMessage[] { new ActionMessage(type, source, hint) });
	}

	@Override
	public void onDetach(final MtProject project) {
		super.onDetach(project);
		project.unregisterReceiver(this);
	}

	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public String getSource() {
		return source;
	}

	public void setSource(final String source) {
		this.source = source;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(final String hint) {
		this.hint = hint;
	}
	
	@Override
	public String toString() {
		return "ActionMessageTrigger [type=" + type + ", source=" + source
				+ ", hint=" + hint + "]";
	}

	@Override
	public void translateIds(MtIdTranslator idTranslator) {
		setSource(idTranslator.getTranslatedId(source));		
		setHint(idTranslator.getTranslatedId(hint));
	}

}
