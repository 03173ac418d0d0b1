package de.zendemex.mtsdk.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

/**
 * a renderer to draw solid color shapes. A similar renderer can be created by extending
 * {@link Renderer2D} and providing your own getFragmentShaderFunction implementation.
 */
public class ColorRenderer extends Renderer2D {

	private final static String FRAGMENT_SHADER_FUNCTION =
			"uniform vec4 uColor;" +

			"vec4 computeColor(vec2 texCoords) {" +
					"return uColor;" +
			"}";

	/**
	 * Premultiplied color, default opaque white. getColor returns this live array.
	 */
	private final float[] color = new float[] {1, 1, 1, 1};

	public ColorRenderer(){
		super(0, 0);
	}

	@Override
	public boolean isReady(GL2 gl) {
		return true;
	}


	@Override
	public void init(IRendererContext gl, int partitionWidth, int partitionHeight) {
		super.init(gl, partitionWidth, partitionHeight);

		// The uniform is set from the array on every init, so setColor takes effect at the next
		// init.
		gl.glUniform4f("uColor", color[0], color[1], color[2], color[3]);
	}

	/**
	 * set the color of the shape
	 *
	 * @param r the red channel of the color (between 0 and 1)
	 * @param g the green channel of the color (between 0 and 1)
	 * @param b the blue channel of the color (between 0 and 1)
	 * @param a the alpha channel of the color (between 0 and 1)
	 */
	public void setColor(float r, float g, float b, float a){
		// Example: setColor(1, 0, 0, 0.5) stores (0.5, 0, 0, 0.5).
		color[0] = r * a;
		color[1] = g * a;
		color[2] = b * a;
		color[3] = a;
	}

	/**
	 * get the color of this shape
	 *
	 * @return float array containing the color components in the order red,green,blue,alpha
	 */
	public float[] getColor(){
		return color;
	}

	@Override
	public String getFragmentShaderFunction() {
		return FRAGMENT_SHADER_FUNCTION;
	}

}
