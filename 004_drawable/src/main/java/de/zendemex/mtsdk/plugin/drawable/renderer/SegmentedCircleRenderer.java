/*
 * Builds a GLSL fragment shader that draws a ring split into coloured angular segments, with soft
 * edges at the ring's inner and outer border and at the gaps between neighbouring segments. The
 * shader text is generated once in the constructor, with one numbered set of uniforms per segment,
 * so the segment count is fixed from then on. init sets thickness, smoothness and every segment's
 * colour, angles and alpha as uniforms. updateSegment, updateThickness and updateSmoothness only
 * change Java-side state, which the shader sees the next time init sets the uniforms.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;
import de.zendemex.mtsdk.plugin.drawable.CircleSegment;

public class SegmentedCircleRenderer extends Renderer2D {

	/**
	 * Generated once in the constructor; its uniforms are numbered by segment index, so the source
	 * only matches an array of the original length.
	 */
	private String fragmentShader;
	/**
	 * Slots owned by the renderer; updateSegment copies values into them, and a slot's index
	 * decides its neighbours in the shader.
	 */
	private CircleSegment[] segments;
	/**
	 * Given in the same units as the width passed to init, which divides by that width before
	 * setting the uniform.
	 */
	private float thickness;
	private float smoothness;

	public SegmentedCircleRenderer(int segmentCount, float thickness, float smoothness) {
		super(0,0);
		this.thickness = thickness;
		this.smoothness = smoothness;
		this.segments = new CircleSegment[segmentCount];
		for(int i=0; i<segments.length; i++) {
			segments[i] = new CircleSegment();
		}
		buildFragmentShader();
	}


	
	
	/**
	 * Ring mask on a scale where 1 is the edge of the circle inscribed in the quad. Thickness is
	 * doubled because distances are doubled too: a thickness of 10 with width 200 becomes the
	 * uniform 0.05, so innerRadius is 0.9 and the ring covers the outer 10 of 100 units of radius.
	 * Inside the ring the product is 1, and it fades over the smoothness band at each edge.
	 */
	private String getShaderFunction_getCircleBorder() {
		String ret = "float getCircleBorder(float distanceToCenter, float thickness, float smoothness) {\n";
		ret += "float innerRadius = 1 - thickness * 2; \n";
		ret += "float outerRadius = 1; \n";
		ret += "float innerSmooth = smoothstep(innerRadius - smoothness, innerRadius, distanceToCenter); \n";
		ret += "float outerSmooth = smoothstep(outerRadius, outerRadius - smoothness, distanceToCenter); \n";
		ret += "return innerSmooth * outerSmooth; \n";
		ret += "}\n\n";
		return ret;
	}
	
	/**
	 * Signed angle from origin to the pixel via atan(det, dot), in degrees and shifted into [0,
	 * 360). With origin (1, 0), texCoords (0.5, 1.0) give 90.
	 */
	private String getShaderFunction_getPixelAngle() {
		String ret = "float getPixelAngle(vec2 centerToPixel, vec2 origin) {\n";
		ret += "vec2 originNormalized = normalize(origin); \n";
		ret += "vec2 centerToPixelNormalized = normalize(centerToPixel); \n";
		ret += "float dotP = dot(originNormalized, centerToPixelNormalized); \n";
		ret += "float det = originNormalized.x * centerToPixelNormalized.y - originNormalized.y * centerToPixelNormalized.x; \n";
		ret += "float angle = degrees(atan(det, dotP)); \n"; 
		ret += "return mod(angle + 360, 360); \n";
		ret += "}\n\n";
		return ret;
	}
	
	/**
	 * Feathers a segment edge toward its neighbour. The gap centre is the mean of the two border
	 * angles, and holeHalfWidth is the chord on the unit circle from that centre to this segment's
	 * border. The pixel is compared with the point on the gap-centre ray at the same radius, so
	 * the result is 0 near the gap centre and 1 beyond holeHalfWidth plus half the smoothness.
	 * Borders at 90 and 80 degrees give a centre of 85 and a half width of about 0.087.
	 */
	private String getShaderFunction_getBorderSmoothFactor() {
		String ret = "float getBorderSmoothFactor(float currentSegmentBorderAngle, float otherSegmentBorderAngle, "
				+ "vec2 centerToPixel, float smoothness, float distanceToCenter) {\n";
		ret += "float holeCenterAngle = (currentSegmentBorderAngle + otherSegmentBorderAngle) / 2; \n";
		ret += "holeCenterAngle = radians(mod(holeCenterAngle, 360)); \n";
		ret += "float currentSegmentAngle = radians(currentSegmentBorderAngle); \n";
		ret += "\n";
		ret += "vec2 holeCenter = vec2(cos(holeCenterAngle), sin(holeCenterAngle)); \n";
		ret += "vec2 segmentBorder = vec2(cos(currentSegmentAngle), sin(currentSegmentAngle)); \n";
		ret += "float holeHalfWidth = distance(holeCenter, segmentBorder); \n";
		ret += "\n";
		ret += "vec2 correspondingPixelOnHoleCenter = holeCenter * distanceToCenter; \n";
		ret += "float distanceToCorrespondingPixel = distance(correspondingPixelOnHoleCenter, centerToPixel * 2); \n";
		ret += "\n";
		ret += "return smoothstep(holeHalfWidth - smoothness / 2, holeHalfWidth + smoothness / 2, "
				+ "distanceToCorrespondingPixel); \n";
		ret += "}\n\n";
		return ret;
	}
	
	/**
	 * Helper functions come first because GLSL needs a function declared before computeColor calls
	 * it.
	 */
	private String getShaderFunctions() {
		return getShaderFunction_getCircleBorder() + getShaderFunction_getPixelAngle()
					+ getShaderFunction_getBorderSmoothFactor();
	}
	
	private void buildFragmentShader() {
		this.fragmentShader = getShaderFunctions();
		fragmentShader += "uniform float thickness; \n";
		fragmentShader += "uniform float smoothness; \n";
		fragmentShader += "uniform vec2 containerSize; \n\n";
		for(int i=0; i<this.segments.length; i++) {
			fragmentShader += "uniform vec4 color" + i + ";\n"
					+ "uniform float startAngle" + i + ";\n"
					+ "uniform float endAngle" + i + ";\n"
					+ "uniform float alpha" + i + ";\n\n";
		}
		fragmentShader += "\n\n\nvec4 computeColor(vec2 texCoords) {\n";
		fragmentShader += "float distanceToCenter = distance(texCoords, vec2(0.5, 0.5)) * 2; \n"
				+ "float circleBorder = getCircleBorder(distanceToCenter, thickness, smoothness); \n\n";
		fragmentShader += "vec2 centerToPixel = texCoords - vec2(0.5, 0.5); \n"
				+ "vec2 angleOrigin = vec2(1, 0); \n"
				+ "float angle = getPixelAngle(centerToPixel, angleOrigin); \n\n";
		fragmentShader += "vec4 color = vec4(0,0,0,0); \n"
				+ "float isBetweenAngles; \n"
				+ "vec4 smoothedColor; \n"
				+ "float startAngleThis, endAngleThis, endAnglePrevious, startAngleNext, alphaThis; \n"
				+ "vec4 colorThis; \n"
				+ "float smoothFactor; \n\n";
		for(int i=0; i<this.segments.length; i++) {
			// Neighbours are taken by array index, wrapping at both ends. Java's % keeps the sign
			// of the dividend, so length is added: for i = 0 and 4 segments, -1 % 4 is -1, and (-1
			// + 4) % 4 gives 3.
			int previousSegmentIndex = (( ( i - 1 ) % segments.length ) + segments.length ) % segments.length;
			int nextSegmentIndex = (i + 1) % segments.length;
			// Colour is premultiplied by the segment alpha. When a neighbour's border lies across
			// 0 degrees, it is shifted by 360 so the gap midpoint falls between the borders: a
			// segment starting at 10 after one ending at 350 uses -10, so the midpoint is 0.
			fragmentShader += "colorThis = color" + i + "; \n"
					+ "alphaThis = alpha" + i +"; \n"
					+ "colorThis.rgb *= alphaThis; \n"
					+ "startAngleThis = startAngle" + i + "; \n"
					+ "endAngleThis = endAngle" + i + "; \n"
					+ "endAnglePrevious = endAngle" + previousSegmentIndex + "; \n"
					+ "endAnglePrevious = mix(endAnglePrevious, endAnglePrevious - 360, float(startAngleThis < endAnglePrevious)); \n"
					+ "startAngleNext = startAngle" + nextSegmentIndex + "; \n"
					+ "startAngleNext = mix(startAngleNext, startAngleNext + 360, float(startAngleNext < endAngleThis)); \n\n";
			// A start angle above the end angle means the segment wraps through 0. Start 300 and
			// end 30 then cover 300 to 360 and 0 to 30. Later segments overwrite earlier ones
			// where they overlap.
			fragmentShader += "isBetweenAngles = float(angle >= startAngleThis && angle <= endAngleThis); \n"
					+ "isBetweenAngles = mix(isBetweenAngles, float(angle >= startAngleThis || angle <= endAngleThis), "
					+ "float(startAngleThis > endAngleThis)); \n"
					+ "color = mix(color, colorThis, isBetweenAngles); \n\n";
			// Both edges are feathered, and the result is applied only to pixels inside this
			// segment.
			fragmentShader += "smoothFactor = getBorderSmoothFactor(startAngleThis, endAnglePrevious, centerToPixel, smoothness, distanceToCenter);\n";
			fragmentShader += "smoothFactor *= getBorderSmoothFactor(endAngleThis, startAngleNext, centerToPixel, smoothness, distanceToCenter);\n";
			fragmentShader += "smoothedColor = color * smoothFactor; \n"
					+ "color = mix(color, smoothedColor, isBetweenAngles); \n"
					+ "\n";
		}
		// The ring mask cuts everything outside the ring.
		fragmentShader += "\n\nreturn color * circleBorder;\n}";
	}

	@Override
	public boolean isReady(GL2 gl) {
		// The shader is purely procedural, so there is no texture data to wait for.
		return true;
	}

	@Override
	public void init(IRendererContext context, int width, int height) {
		super.init(context, width, height);
		context.glUniform1f("thickness", thickness / width);
		context.glUniform1f("smoothness", smoothness / width);
		context.glUniform2f("containerSize", width, height);
		for(int i=0; i<segments.length; i++) {
			int color = segments[i].getColor();
			// The int holds 0xRRGGBB and the top byte is ignored; 0xFF8000 gives 1.0, about 0.502
			// and 0.0.
			float red = ((color >> 16) & 0xFF) / 255f;
			float green = ((color >> 8) & 0xFF) / 255f;
			float blue = (color & 0xFF) / 255f;
			float alpha = (float) segments[i].getAlpha();
			context.glUniform4f("color" + i, red, green, blue, alpha);
			context.glUniform1f("startAngle" + i, (float) segments[i].getStartAngle());
			context.glUniform1f("endAngle" + i, (float) segments[i].getEndAngle());
			context.glUniform1f("alpha" + i, (float) segments[i].getAlpha());
		}
	}

	@Override
	public String getFragmentShaderFunction() {
		return fragmentShader;
	}

	/**
	 * Index must be in [0, segment count), or an ArrayIndexOutOfBoundsException results.
	 */
	public void updateSegment(int i, CircleSegment segment) {
		segments[i].setColor(segment.getColor());
		segments[i].setAlpha(segment.getAlpha());
		segments[i].setStartAngle(segment.getStartAngle());
		segments[i].setEndAngle(segment.getEndAngle());
		segments[i].setId(segment.getId());
	}

	/**
	 * Takes effect only when init next sets the uniforms.
	 */
	public void updateThickness(float thickness) {
		this.thickness = thickness;
	}

	public void updateSmoothness(float smoothness) {
		this.smoothness = smoothness;
	}

}
