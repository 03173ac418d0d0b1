/*
 * Paints a radial gradient whose color depends on a fragment's distance from the texture center,
 * blending between a fixed number of color stops. The constructor fixes the stop count and
 * generates the GLSL once, with one colorN and posN uniform pair per stop. init then uploads each
 * stop's current values, so changes made through updateStep appear only after the next init.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;
import de.zendemex.mtsdk.plugin.drawable.GradientStep;

public class CircularGradientRenderer extends Renderer2D {

	private String fragmentShader;
	/**
	 * The array length must match the uniforms in the generated shader, and only the constructor
	 * assigns this field.
	 */
	private GradientStep[] steps;

	public CircularGradientRenderer(int stepCount) {
		super(0, 0);
		steps = new GradientStep[stepCount];
		for (int i = 0; i < steps.length; i++) {
			steps[i] = new GradientStep();
		}
		buildFragmentShader();
	}

	private void buildFragmentShader() {
		fragmentShader = "";

		for (int i = 0; i < steps.length; i++) {
			fragmentShader += "uniform vec4 color" + i + ";\n" +
					"uniform float pos" + i + ";\n";
		}

		// The radius is scaled so the center is 0 and the middle of each edge is 1, while the
		// corners reach about 1.41. The 10000 start distances mark a side that has no stop yet.
		fragmentShader += "vec4 computeColor(vec2 texCoords) {\n" +
				"float currentPos = distance(texCoords, vec2(0.5, 0.5)) * 2; \n" +
				"\n" +
				"float dist; \n" +
				"float lowerStepDist = 10000; \n" +
				"float upperStepDist = 10000; \n" +
				"float isLowerStep; \n" +
				"float isUpperStep; \n" +
				"vec4 lowerStepColor = vec4(1,1,1,1); \n" +
				"vec4 upperStepColor = vec4(1,1,1,1); \n" +
				"\n" +
				"";

		// calculate the lowest, closest steps
		for (int i = 0; i < steps.length; i++) {
			// Keeps the closest stop at or below the radius. Because the test is a strict <, the
			// first of several equally distant stops wins. A mix with a 0 or 1 factor selects a
			// value without branching.
			fragmentShader += "dist = abs(currentPos - pos" + i + "); \n" +
					"isLowerStep = float(pos" + i + " <= currentPos && dist < lowerStepDist); \n" +
					"lowerStepDist =  mix(lowerStepDist, dist, isLowerStep); \n" +
					"lowerStepColor =  mix(lowerStepColor, color" + i + ", isLowerStep); \n" +
					"\n" +
					"";
		}

		// calculate upper, closest steps
		for (int i = 0; i < steps.length; i++) {
			// Example with stops at 0.2 and 0.6 and a radius of 0.3: the distances 0.1 and 0.3
			// give a factor of 0.25, which smoothstep eases to about 0.156. Past the last stop,
			// the upper distance stays 10000, so the factor is about 0 and the lower color is
			// used. On a stop, both distances are 0 and the lower color is taken.
			fragmentShader += "dist = abs(currentPos - pos" + i + "); \n" +
					"isUpperStep = float(pos" + i + " >= currentPos && dist < upperStepDist); \n" +
					"upperStepDist =  mix(upperStepDist, dist, isUpperStep); \n" +
					"upperStepColor =  mix(upperStepColor, color" + i + ", isUpperStep); \n" +
					"\n" +
					"";
		}

		// calculate final color by mixing the lower and upper step colors
		fragmentShader += "float mixFactor = (lowerStepDist + upperStepDist) > 0.0 ? lowerStepDist / (lowerStepDist + upperStepDist) : 0.0; \n" +
				"mixFactor = smoothstep(0, 1, mixFactor); \n" +
				"vec4 mixedColor = mix(lowerStepColor, upperStepColor, mixFactor); \n" +
				"\n";


		// premultiply the color by alpha
		fragmentShader += "float alpha = mixedColor.a; \n" +
				"mixedColor = vec4(mixedColor.r * alpha, mixedColor.g * alpha, mixedColor.b * alpha, alpha); \n" +
				"return mixedColor;\n" +
				"}";
	}

	@Override
	public boolean isReady(GL2 gl) {
		return true;
	}

	@Override
	public void init(IRendererContext context, int width, int height) {
		super.init(context, width, height);

		for (int i = 0; i < steps.length; i++) {
			// The color is read as 0xRRGGBB. Bits above the low 24 are masked off, and alpha comes
			// from getAlpha instead.
			int color = steps[i].getColor();
			float red = ((color >> 16) & 0xff) / 255f;
			float green = ((color >> 8) & 0xff) / 255f;
			float blue = (color & 0xff) / 255f;
			float alpha = (float)steps[i].getAlpha();

			context.glUniform4f("color" + i, red, green, blue, alpha);
			context.glUniform1f("pos" + i, (float)steps[i].getPosition());
		}
	}

	@Override
	public String getFragmentShaderFunction() {
		return fragmentShader;
	}

	/**
	 * Copies the fields into the existing stop, so s itself is not kept. i must be below the
	 * constructor's stepCount, or the array access throws.
	 */
	public void updateStep(int i, GradientStep s) {
		steps[i].setColor(s.getColor());
		steps[i].setAlpha(s.getAlpha());
		steps[i].setPosition(s.getPosition());
		steps[i].setId(s.getId());
	}
}
