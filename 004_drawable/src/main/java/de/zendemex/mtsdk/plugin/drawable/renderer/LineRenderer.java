/*
 * Draws an antialiased polyline whose point count is fixed at construction. buildFragmentShader
 * emits one uniform per point and unrolled code for each segment. init uploads the thickness,
 * smoothness, container size and the points stored by updatePoint. The shader measures each
 * fragment's distance to the nearest segment and turns it into a white, premultiplied coverage
 * value.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

public class LineRenderer extends Renderer2D {

	///////////////////////////////////////////////////////////////////////////////////////////////
	// MEMBERS
	///////////////////////////////////////////////////////////////////////////////////////////////

	private String fragmentShader;

	/**
	 * This count sizes both coordinate arrays and the generated uniforms, so it cannot change
	 * after construction.
	 */
	private int pointCount;
	private float[] pointsX;
	private float[] pointsY;

	private float thickness;
	private float smoothness;

	/**
	 * Create a new line renderer without input texture.
	 */
	public LineRenderer(int pointCount, float thickness, float smoothness) {
		super(0, 0);
		this.thickness = thickness;
		this.smoothness = smoothness;
		this.pointCount = pointCount;
		pointsX = new float[pointCount];
		pointsY = new float[pointCount];
		buildFragmentShader();
	}

	private void buildFragmentShader() {
		StringBuilder builder = new StringBuilder();

		builder.append("uniform float thickness; \n");
		builder.append("uniform float smoothness; \n");
		builder.append("uniform vec2 containerSize; \n");

		for (int i = 0; i < pointCount; i++) {
			builder.append("uniform vec2 p" + i + ";\n");
		}

		builder.append("vec4 computeColor(vec2 texCoords) {\n");

		builder.append("float squaredSegmentLength; \n");
		builder.append("float t; \n");
		builder.append("float dist; \n");
		builder.append("float minDist = 1.0 / 0.0; \n");
		builder.append("vec2 projection; \n");
		builder.append("vec2 aTexCoords; \n");
		// texCoords is scaled by the width and height given to init, so the points, thickness and
		// smoothness are all in those same units.
		builder.append("aTexCoords.x = texCoords.x * containerSize.x; \n");
		builder.append("aTexCoords.y = texCoords.y * containerSize.y; \n");

		// distance from the fragment to each segment, keeping the minimum
		for (int i = 0; i < pointCount - 1; i++) {
			String p1 = "p" + i;
			// Segments join only consecutive points, and i + 1 never reaches pointCount, so the
			// last point is not linked back to the first. With fewer than two points, no segment
			// code is emitted.
			String p2 = "p" + (i + 1) % pointCount;

			builder.append(String.format("squaredSegmentLength = pow(distance(%1$s, %2$s), 2.0); \n", p1, p2));
			// t is the projection of the fragment onto the segment, measured as a fraction of the
			// segment's length. Clamping it to the range 0 to 1 snaps to the nearest endpoint. A
			// zero-length segment uses t = 0, which gives the distance to p1.
			builder.append(String.format("t = squaredSegmentLength > 0.0 ? dot(aTexCoords - %1$s, %2$s - %1$s) / squaredSegmentLength : 0.0; \n", p1, p2));
			builder.append(String.format("t = clamp(t, 0, 1); \n", p1, p2));
			builder.append(String.format("projection = %1$s + t * (%2$s - %1$s); \n", p1, p2));
			builder.append(String.format("dist = distance(aTexCoords, projection); \n", p1, p2));
			builder.append(String.format("minDist = min(dist, minDist); \n", p1, p2));
		}

		// Example with thickness 4 and smoothness 2: the line is fully opaque within 1 unit of it,
		// transparent beyond 3 units, and 0.5 at 2 units.
		builder.append("float alpha = 1 - smoothstep(thickness / 2 - smoothness / 2, thickness / 2 + smoothness / 2, minDist);");
		// All four channels equal alpha, which gives white already premultiplied by its coverage.
		builder.append("return vec4(alpha);");
		builder.append("}");

		fragmentShader = builder.toString();
	}

	@Override
	public boolean isReady(GL2 gl) {
		return true;
	}

	@Override
	public void init(IRendererContext context, int width, int height) {
		super.init(context, width, height);
		// These uniforms are only sent here, so setters and updatePoint calls take effect at the
		// next init.
		context.glUniform1f("thickness", thickness);
		context.glUniform1f("smoothness", smoothness);
		context.glUniform2f("containerSize", width, height);

		for (int i = 0; i < pointCount; i++) {
			context.glUniform2f("p" + i, pointsX[i], pointsY[i]);
		}
	}

	@Override
	public String getFragmentShaderFunction() {
		return fragmentShader;
	}

	/**
	 * index must be below the constructor's pointCount, or the array store throws.
	 */
	public void updatePoint(int index, double x, double y) {
		pointsX[index] = (float)x;
		pointsY[index] = (float)y;
	}


	public float getThickness() {
		return thickness;
	}

	public void setThickness(float thickness) {
		this.thickness = thickness;
	}

	public float getSmoothness() {
		return smoothness;
	}

	public void setSmoothness(float smoothness) {
		this.smoothness = smoothness;
	}
}
