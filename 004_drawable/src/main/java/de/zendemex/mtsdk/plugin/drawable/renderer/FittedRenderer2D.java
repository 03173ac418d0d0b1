package de.zendemex.mtsdk.plugin.drawable.renderer;

import de.zendemex.mtsdk.drawable.renderer.MultiInputRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

import java.awt.geom.Rectangle2D;

/**
 * Renderer that fits the content into the target geometry of the model according to a fit mode.
 */
public class FittedRenderer2D extends MultiInputRenderer {

	///////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	///////////////////////////////////////////////////////////////////////////////////////////////

	/** Ways of fitting the content into the target geometry. */
	public enum FitMode {
		/** The content will be fully rendered into the plane. The aspect ratio will be changed such that the content may be small or big in one dimension or both.
		 * The content will have the same width and height as the model that will be used for rendering */
		DISTORT {
			// Fills the whole target; the content size is not used.
			@Override
			Rectangle2D.Float compute(int srcWidth, int srcHeight, int contentWidth, int contentHeight, Rectangle2D.Float in) {
				if (in == null) {
					in = new Rectangle2D.Float();
				}
				in.x = 0;
				in.y = 0;
				in.width = srcWidth;
				in.height = srcHeight;
				return in;
			}
		},
		/** The content will be rendered into the plane and keep the original aspect ratio. This means the content may be entirely inside of the model but does not have to 
		 * cover the full width or height. */
		INSIDE {
			@Override
			Rectangle2D.Float compute(int srcWidth, int srcHeight, int contentWidth, int contentHeight, Rectangle2D.Float in) {
				if (in == null) {
					in = new Rectangle2D.Float();
				}
				// INSIDE example: target 800x600 (1.333), content 1920x1080 (1.778). Width becomes
				// 800, height round(800 / 1.778) = 450, and y is 75. Adding 0.5 before the int
				// cast rounds positive values to the nearest pixel.
				float srcAspectRatio = ((float)srcWidth) / srcHeight;
				float contentAspectRatio = ((float)contentWidth) / contentHeight;
				if (contentAspectRatio > srcAspectRatio) {
					in.width = srcWidth;
					in.height = (int)((srcWidth / contentAspectRatio) + 0.5f);
				} else {
					in.width = (int)((srcHeight * contentAspectRatio) + 0.5f);
					in.height = srcHeight;
				}
				return center(in, srcWidth, srcHeight);
			}
		},
		/** The content will be rendered into the plane and keep the original aspect ratio. This means the content will always cover the full plane but may be cut either at the 
		 * left and right or at the top and bottom. */
		CROP {
			@Override
			Rectangle2D.Float compute(int srcWidth, int srcHeight, int contentWidth, int contentHeight, Rectangle2D.Float in) {
				if (in == null) {
					in = new Rectangle2D.Float();
				}
				float srcAspectRatio = ((float)srcWidth) / srcHeight;
				float contentAspectRatio = ((float)contentWidth) / contentHeight;
				if (contentAspectRatio > srcAspectRatio) {
					// CROP example with the same sizes: height 600, width round(600 * 1.778) =
					// 1067. Centring gives x = -133.5, so the negative offset cuts the sides.
					in.width = (int)((srcHeight * contentAspectRatio) + 0.5f);
					in.height = srcHeight;
				} else {
					in.width = srcWidth;
					in.height = (int)((srcWidth / contentAspectRatio) + 0.5f);
				}
				return center(in, srcWidth, srcHeight);
			}
		},
		/** The contents size will not be changed and the content will not be centered. */
		NONE {
			@Override
			Rectangle2D.Float compute(int srcWidth, int srcHeight, int contentWidth, int contentHeight, Rectangle2D.Float in) {
				if (in == null) {
					in = new Rectangle2D.Float();
				}
				in.x = 0;
				in.y = 0;
				in.width = contentWidth;
				in.height = contentHeight;
				return in;
			}
		},
		/** The contents size will not be changed and the content will be centered. */
		NONE_CENTERED {
			@Override
			Rectangle2D.Float compute(int srcWidth, int srcHeight, int contentWidth, int contentHeight, Rectangle2D.Float in) {
				if (in == null) {
					in = new Rectangle2D.Float();
				}
				// Integer division truncates, so an odd difference drops the half pixel. The
				// offset is negative when the content is larger than the target.
				in.x = (srcWidth - contentWidth) / 2;
				in.y = (srcHeight - contentHeight) / 2;
				in.width = contentWidth;
				in.height = contentHeight;
				return in;
			}
		};

		protected Rectangle2D.Float center(Rectangle2D.Float r, int width, int height) {
			// Float division here, so the offsets may fall on half pixels.
			r.x = (width - r.width) / 2;
			r.y = (height - r.height) / 2;
			return r;
		}

		/**
		 * When in is not null, it is overwritten and returned instead of allocating. Every mode
		 * sets all four fields.
		 */
		abstract Rectangle2D.Float compute(int srcWidth, int srcHeight, int contentWidth, int contentHeight, Rectangle2D.Float in);
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// MEMBERS
	///////////////////////////////////////////////////////////////////////////////////////////////

	private final Renderer2D renderer;
	private FitMode fitMode = FitMode.DISTORT;

	/**
	 * Reused across onInit calls; it stays null until the first onInit.
	 */
	private Rectangle2D.Float curRect;


	///////////////////////////////////////////////////////////////////////////////////////////////
	// INITIALIZATION
	///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Create a new fitted renderer that renders the specified renderer into the geometry.
	 * @param renderer the renderer to be fitted into the geometry.
	 */
	public FittedRenderer2D(Renderer2D renderer) {
		super(new Renderer2D[] { renderer });
		this.renderer = renderer;
	}

	@Override
	public void onInit(IRendererContext context, int width, int height) {
		// INSIDE leaves margins that the shader makes transparent, so blending is turned on.
		if (fitMode == FitMode.INSIDE) {
			context.enableBlending();
		}
		// width and height are the target; getWidth() and getHeight() are the content size.
		curRect = fitMode.compute(width, height, getWidth(), getHeight(), curRect);
		// uRect places the fitted rectangle in normalised target coordinates. The coordinate code
		// divides by zw so that the rectangle maps to 0 to 1 for the input.
		context.glUniform4f("uRect", curRect.x / width, curRect.y / height, curRect.width / width, curRect.height / height);
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// RENDERING
	///////////////////////////////////////////////////////////////////////////////////////////////

	protected boolean allowsCustomPartitions() {
		return false;
	}

	protected String getFragmentShaderMultiInputUniforms() {
		return "uniform vec4 uRect;";
	}

	protected String getFragmentShaderMultiInputCoordCode() {
		return "coords0 = (coords0.xy - uRect.xy) / uRect.zw;";
	}

	protected String getFragmentShaderMultiInputCode(int inputCount) {
		// Input samples outside 0 to 1 become transparent. The bounds are widened by fwidth so
		// pixels straddling the edge are kept.
		return "float dx = fwidth(coords0.x);" +
				"float dy = fwidth(coords0.y);" +
				"vec4 color = step(-dx, coords0.x) * step(-dy, coords0.y) * step(-dx, 1. - coords0.x) * step(-dy, 1. - coords0.y) * color0;";
	}

	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// ACCESSORS
	///////////////////////////////////////////////////////////////////////////////////////////////

	public FitMode getFitMode() {
		return fitMode;
	}

	public void setFitMode(FitMode fitMode) {
		// Takes effect at the next onInit.
		this.fitMode = fitMode;
	}
}
