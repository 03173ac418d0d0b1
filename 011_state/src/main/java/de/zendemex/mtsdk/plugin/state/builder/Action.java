/*
 * Base of the builder's actions: each subclass does its work in apply, using the variables it is
 * given, and the base reports the builder schema name.
 */
package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

public abstract class Action extends MtAttributeObjectBase  implements MtExtension {

	public abstract void apply(final VariableSet variables);

	@Override
	public String getXsdFileName() {
		return "builder";
	}

}
