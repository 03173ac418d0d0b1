/*
 * String property of the state plugin. Values are stored unchanged and default to the empty
 * string. When a transition ends, the referenced target is set to the current text.
 */
package de.zendemex.mtsdk.plugin.state;

import de.zendemex.mtsdk.core.util.ContainerRefUtils.ContainerRef;

public class Text extends AbstractProperty<String> {

	private class StringTransition extends PropertyTransition {
				
		public StringTransition(final ContainerRef ref) {
			super(ref);
		}

		@Override
		protected void endTransition() {
			// The base end step runs first, and only then does the target receive the text.
			super.endTransition();
			ref.invokeSet(Text.this.getValue());
		}
		
	}

	@Override
	protected PropertyTransition createPropertyTransition(final ContainerRef ref) {
		return new StringTransition(ref);
	}
	
	@Override
	protected String fromString(final String value) {
		return value;
	}

	public void setValue(final String value) {
		setValueImpl(value);
	}
	
	public String getValue() {
		return getValueImpl();
	}
	
	@Override
	void setDefaultValue() {
		setValueImpl("");
	}
	
}
