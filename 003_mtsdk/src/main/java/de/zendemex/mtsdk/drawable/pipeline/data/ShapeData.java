/*
 * Pipeline data wrapping one MtShape; hasData is true only once a shape is given through the
 * two-argument constructor or setShape.
 */
package de.zendemex.mtsdk.drawable.pipeline.data;

import de.zendemex.mtsdk.core.pipeline.Data;
import de.zendemex.mtsdk.core.scenegraph.model.MtShape;

public class ShapeData extends Data {

	private MtShape shape;

	public ShapeData(String debugName) {
		super(debugName);
	}

	public ShapeData(String debugName, MtShape shape) {
		super(debugName);
		this.shape = shape;
	}

	public MtShape getShape() {
		return shape;
	}

	public void setShape(MtShape shape) {
		this.shape = shape;
	}

	@Override
	public boolean hasData() {
		return shape != null;
	}

}
