/*
 * Contract for a named generic attribute object that supplies a Renderer to draw it.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.drawable.renderer.Renderer;

public interface Drawable extends MtGenericAttributeObject {
	public Renderer getRenderer();

	public String getName();

	public void setName(String name);
}
