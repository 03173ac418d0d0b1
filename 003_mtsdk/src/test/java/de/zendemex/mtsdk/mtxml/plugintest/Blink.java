package de.zendemex.mtsdk.mtxml.plugintest;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;

/**
 * A plugin attribute object, declared in plugintest.xsd, which the tests put beside the class.
 */
public class Blink extends MtAttributeObjectBase implements MtGenericAttributeObject, MtExtension {
	private double period = 1;

	public double getPeriod() {
		return period;
	}

	public void setPeriod(double period) {
		this.period = period;
	}

	@Override
	public String getXsdFileName() {
		return "plugintest";
	}
}
