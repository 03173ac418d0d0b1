package de.zendemex.mtsdk.plugin.gl.rendering.model;

/**
 * Material values as an MTL file gives them. The colors are r, g, b arrays and stay null when the
 * file has no such line.
 */
public interface Material {

	String getId();

	double[] getAmbient();

	double[] getDiffuse();

	double[] getSpecular();

	double getNs();

	double getNi();

	double getD();
}
