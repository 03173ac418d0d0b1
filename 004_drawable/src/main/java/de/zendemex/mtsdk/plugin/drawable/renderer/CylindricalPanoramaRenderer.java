package de.zendemex.mtsdk.plugin.drawable.renderer;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

/**
 * Maps the single input around a cylinder and shows a perspective window of it. x spans the view
 * and z = 1 / (2 * PI) acts as the viewing distance. The angle then picks the horizontal texture
 * coordinate. fract wraps it, so the panorama repeats seamlessly.
 */
public class CylindricalPanoramaRenderer extends MultiInputRenderer {

	///////////////////
	// ATTRIBUTES
	///////////////////

	/** Position of the cylindrical panorama. */
	private float position = 0;


	///////////////////
	// CONSTRUCTORS
	///////////////////

	/**
	 * Create a new cylindrical panorama renderer.
	 *
	 * @param renderer
	 *            the renderer applied to the panorama
	 */
	public CylindricalPanoramaRenderer(Renderer2D renderer) {
		super(new Renderer2D[] { renderer });
	}


	///////////////////
	// RENDERING
	///////////////////

	protected boolean allowsCustomPartitions() {
		return false;
	}

	protected String getFragmentShaderMultiInputUniforms() {
		return "uniform sampler2D uTexture;" + "uniform float uPosition;" + "uniform float uRelWidth;";
	}

	protected String getFragmentShaderMultiInputCoordCode() {
		return "const float PI = 3.141592653589793;" + "float x = uRelWidth * (-0.5 + coords0.x);"
				+ "float z = 1. / (2. * PI);" + "float angle = atan(x, z);"
				+ "float y = (coords0.y - 0.5) * z / sqrt(x * x + z * z);" + "float tx = uPosition + angle / (2. * PI);"
				+ "float ty = 0.5 + y;" + "tx = fract(tx);" + "coords0 = vec2(tx, ty);";
	}

	protected String getFragmentShaderMultiInputCode(int inputCount) {
		return "vec4 color = color0;";
	}

	@Override
	public void onInit(IRendererContext context, int width, int height) {

		// Compute the relative width of the panorama
		float absWidth = (float) getHeight() * width / height;
		// Width of the view, scaled to getHeight(), as a fraction of getWidth(). With getWidth
		// 4000, getHeight 1000 and a view of 800x600, absWidth is 1333.3 and relWidth is 0.333.
		float relWidth = absWidth / getWidth();

		// Set relative width uniform
		context.glUniform1f("uRelWidth", relWidth);

		// Set position uniform
		context.glUniform1f("uPosition", position);
	}


	///////////////////
	// ACCESSORS
	///////////////////

	/**
	 * Get the position in the panorama.
	 *
	 * @return the position in the panorama
	 */
	public float getPosition() {
		return position;
	}

	/**
	 * Set the position in the panorama.
	 * <p>
	 * The position is a value between {@code 0} (beginning of the panorama) and
	 * {@code 1} (end of panorama).
	 *
	 * @param position
	 *            the position in the panorama
	 */
	public void setPosition(float position) {
		// Uploaded at the next init. Values outside 0 to 1 wrap because the shader applies fract.
		this.position = position;
	}
}
