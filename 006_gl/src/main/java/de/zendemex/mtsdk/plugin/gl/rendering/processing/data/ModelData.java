/*
 * Wraps a Model so pipeline stages can pass it along, and so the cache can store and restore it
 * through the model's own serialize and deserialize methods. hasData tells whether a model is
 * present.
 */
package de.zendemex.mtsdk.plugin.gl.rendering.processing.data;

import de.zendemex.mtsdk.drawable.pipeline.data.CachableData;
import de.zendemex.mtsdk.plugin.gl.rendering.model.Model;
import de.zendemex.mtsdk.plugin.gl.rendering.model.impl.ModelImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ModelData extends CachableData {
	private Model model;

	public ModelData(String debugName) {
		super(debugName);
	}

	public ModelData(String debugName, Model model) {
		super(debugName);

		this.model = model;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	public Model getModel() {
		return this.model;
	}

	@Override
	public boolean hasData() {
		return this.model != null;
	}

	/**
	 * The new model is assigned only after deserialize returns, so a failed read throws and leaves
	 * the earlier model in place.
	 */
	public void readFromCache(InputStream in) throws IOException {
		Model model = new ModelImpl();
		long time = System.currentTimeMillis();
		model.deserialize(in);
		this.model = model;
		
		System.out.println("Deserializing: " + getDebugName() +" took " + (System.currentTimeMillis()-time) + "ms");
	}

	/**
	 * Needs a model, as hasData reports; with none set, this throws NullPointerException.
	 */
	public void writeToCache(OutputStream out) throws IOException {
		model.serialize(out);
	}
}
