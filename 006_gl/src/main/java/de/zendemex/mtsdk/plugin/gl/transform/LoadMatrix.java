package de.zendemex.mtsdk.plugin.gl.transform;

import com.jogamp.opengl.GL2;

public class LoadMatrix extends Transform {
	private double[] matrix;
	private SaveMatrix refMatrix;
	
	/** Load a matrix using a predefined array */
	public void apply(GL2 gl) {
		// An explicit matrix wins over refMatrix. Either needs 16 values and replaces the current
		// matrix rather than multiplying it.
		if (matrix != null) gl.glLoadMatrixd(matrix, 0);
		else if (refMatrix != null && refMatrix.getMatrix() != null) gl.glLoadMatrixd(refMatrix.getMatrix(), 0);
	}
	
	/** Set the matrix values */
	public void setMatrix(double[] matrix) {
		this.matrix = matrix;
	}
	
	/** Set the reference matrix to read the matrix from */
	public void setRefMatrix(SaveMatrix m) {
		refMatrix = m;
	}
}
