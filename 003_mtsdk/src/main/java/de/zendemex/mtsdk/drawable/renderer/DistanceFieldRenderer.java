/*
 * Draws a distance field texture, such as glyphs, as a greyscale coverage value. init derives
 * uScale from how much the partition stretches the texture and from the x-axis scale of the canvas
 * matrix, so the softened edge band keeps a similar width on screen.
 */
package de.zendemex.mtsdk.drawable.renderer;

import de.zendemex.mtsdk.core.canvas.FloatMatrix;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

/**
 * a renderer for basic text and distance field textures
 */
public class DistanceFieldRenderer extends TextureRenderer {

	/**
	 * A red value of 0.5 gives tval 0 and cov 0.5; 1.0 gives tval -1 and full coverage. The band
	 * half-width is 0.025 * uScale.
	 */
	private final static String FRAGMENT_SHADER_FUNCTION =
			"uniform sampler2D uTexture;" +
			"uniform float uScale;" +

			"vec4 computeColor(vec2 texCoords) {" +
					"float tval = 2.0 * ((1.0 - texture2D(uTexture, texCoords.xy).r) - 0.5);" +
					"float s = 0.025 * uScale;" +
					"float cov = 1.0 - smoothstep(-s, s , tval);" +
					"return vec4(cov, cov, cov, cov);" +
			"}";

	
	public DistanceFieldRenderer(int textureId, int textureWidth, int texureHeight){
		super(textureId, textureWidth, texureHeight, true, true);
	}

	@Override
	public void init(IRendererContext gl, int partitionWidth, int partitionHeight) {
		super.init(gl, partitionWidth, partitionHeight);

		FloatMatrix mat = gl.getCanvas().getMatrix();
		float scaleX = 1;
		float scaleY = 0;
		if(mat != null){
			scaleX = mat.get(0, 0);
			scaleY = mat.get(1, 0);
		}
		double scale = Math.sqrt(scaleX * scaleX + scaleY * scaleY);

		// Example: a 100x50 texture in a 200x100 partition with matrix scale 1 gives max(2, 2) * 1
		// = 2, so uScale is 0.5.
		gl.glUniform1f("uScale", 1f / (float) (Math.max((float) partitionWidth / getWidth(),
				(float) partitionHeight / getHeight()) * scale));
	}

	@Override
	public String getFragmentShaderFunction() {
		return FRAGMENT_SHADER_FUNCTION;
	}

}
