package de.zendemex.mtsdk.plugin.physics;

import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;

import java.util.Arrays;

/**
 * The Polygon Shape possesses a Array of doubles, used as coordinates in the format [x1, y1, x2, y2, ...].
 * A trailing unpaired value is dropped.
 */
public class Polygon extends MtAttributeObjectBase implements MtExtension {
	private double[] vertices = new double[0];

	public double[] getVertices() {
		return vertices;
	}

	public void setVertices(double[] vertices) {
		// A trailing unpaired value is dropped, so 5 values keep 4. The array is copied. A null
		// argument throws NullPointerException.
		this.vertices = Arrays.copyOf(vertices, (vertices.length / 2) * 2);
	}

	@Override
	public String getXsdFileName() {
		return "physics";
	}
}
