/*
 * Holds a planar YUV frame as three single-channel textures, one per plane, and converts it to RGB
 * in the fragment shader. onNewImageData derives the chroma plane size from the pixel format,
 * picks a full- or limited-range conversion, and uploads each plane through updateTexture. init
 * binds the three textures to the uTexY, uTexU and uTexV samplers, and getFragmentShaderFunction
 * emits the matching computeColor GLSL. dispose deletes all three textures and resets their ids,
 * so the next upload recreates them.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.video;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2ES3;
import com.jogamp.opengl.GLContext;

import de.zendemex.jvideo.PixelFormat;
import de.zendemex.jvideo.RawVideoFrame;
import de.zendemex.jvideo.util.Disposable;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;

import java.util.EnumSet;
import java.util.logging.Logger;

public class YUVVideoFrameBuffer extends VideoFrameBuffer implements Disposable {
	private static final Logger log = Logger.getLogger(YUVVideoFrameBuffer.class.getName());
	/**
	 * Set from the first uploaded frame and then kept. getFragmentShaderFunction needs a frame to
	 * have been uploaded first, since this field stays null until then.
	 */
	YuvConversionType conversionType;
	/**
	 * Texture ids start at 0 and are reset to -1 on dispose, and either value makes updateTexture
	 * create a new texture.
	 */
	int texY;
	int texU;
	int texV;
	/**
	 * Chroma subsampling factors, by which the U and V plane width and height are divided.
	 */
	int dividerX;
	int dividerY;
	boolean useFullRange;

	private static final EnumSet<PixelFormat> supportedPixelFormats = EnumSet.of(PixelFormat.AV_PIX_FMT_YUVJ420P, PixelFormat.AV_PIX_FMT_YUVJ422P, PixelFormat.AV_PIX_FMT_YUVJ444P, PixelFormat.AV_PIX_FMT_YUV420P, PixelFormat.AV_PIX_FMT_YUV410P, PixelFormat.AV_PIX_FMT_YUV411P, PixelFormat.AV_PIX_FMT_YUV422P, PixelFormat.AV_PIX_FMT_YUV444P);

	enum YuvConversionType {
		/**
		 * The coefficients are, in order: Y scale, V to red, U to green, V to green and U to blue.
		 * NORMAL and MSDN also subtract 1/16 from Y.
		 */
		NORMAL(1.164, 1.596, -0.392, -0.813, 2.017) {
			@Override
			public String getYOffsetTerm() {
				return "(-1.0/16.0)";
			}
		},
		MSDN(1.16862, 1.60392, -0.392, -0.815, 2.0235) {
			@Override
			public String getYOffsetTerm() {
				return "(-1.0/16.0)";
			}
		},
		JPEG_FULL_RANGE(1.0, 1.402, -0.34414, -0.71414, 1.772);

		private final double[] co;

		YuvConversionType(double... coefficients) {
			this.co = coefficients;
		}

		protected String getYOffsetTerm() {
			return "0.0";
		}

		/**
		 * Example with NORMAL: red is Y * 1.164 + V * 1.596.
		 */
		protected String getRedTerm() {
			return "Y * " + co[0] + " + V * " + co[1];
		}

		protected String getGreenTerm() {
			return "Y * " + co[0] + " + U * " + co[2] + " +  V * " + co[3];
		}

		protected String getBlueTerm() {
			return "Y * " + co[0] + " + U * " + co[4];
		}

		public String getFragmentShaderFunction() {
			// U and V are centred by subtracting 0.5, so a chroma sample of 0.5 adds no colour.
			// Alpha is fixed at 1.
			return "uniform sampler2D uTexY;\n" +
					"uniform sampler2D uTexU;\n" +
					"uniform sampler2D uTexV;\n" +
					"vec4 computeColor (vec2 texCoord)\n" +
					"{\n" +
					"	float Y = texture2D (uTexY, texCoord).r + " + getYOffsetTerm() + "; \n" +
					"	float U = texture2D (uTexU, texCoord).r - 0.5;\n" +
					"	float V = texture2D (uTexV, texCoord).r - 0.5;\n" +
					"	vec4 color = vec4(" + getRedTerm() + "," + getGreenTerm() + "," + getBlueTerm() + ", 1);" +
					"	return color;\n" +
					"}";
		}
	}

	public static boolean isPixelFormatSupported(PixelFormat pixelFormat) {
		return supportedPixelFormats.contains(pixelFormat);
	}

	@Override
	protected void onNewImageData(GL gl) {
		this.pixelFormat = this.frame.getPixelFormat();
		int div = 1;
		// Fall-through accumulates div. 410P, 420P and 444P get 4, 2 and 1 on both axes, so a
		// 1280×720 420P frame gets 640×360 chroma textures; 411P and 422P get 4 and 2 across
		// only. Any other format throws.
		switch (this.pixelFormat) {
			case AV_PIX_FMT_YUV410P:
				div *= 2;
			case AV_PIX_FMT_YUVJ420P:
			case AV_PIX_FMT_YUV420P:
				div *= 2;
			case AV_PIX_FMT_YUVJ444P:
			case AV_PIX_FMT_YUV444P:
				dividerX = div;
				dividerY = div;
				break;
			case AV_PIX_FMT_YUV411P:
				div *= 2;
			case AV_PIX_FMT_YUV422P:
			case AV_PIX_FMT_YUVJ422P:
				div *= 2;
				dividerX = div;
				dividerY = 1;
				break;
			default:
				throw new UnsupportedOperationException();
		}
		switch (this.pixelFormat) {
			case AV_PIX_FMT_YUVJ420P:
			case AV_PIX_FMT_YUVJ444P:
			case AV_PIX_FMT_YUVJ422P:
				useFullRange = true;
				break;
			default:
				useFullRange = false;
		}

		final YuvConversionType type = useFullRange ? YuvConversionType.JPEG_FULL_RANGE : YuvConversionType.NORMAL;
		// conversionType is only filled while it is still null, so a later switch between full and
		// limited range keeps the first frame's conversion.
		if (conversionType == null || conversionType == type) {
			if (conversionType == null) {
				conversionType = type;
			}
		}

		int width = this.frame.getWidth();
		int height = this.frame.getHeight();
		// The Y plane keeps full size, while U and V, at plane indices 1 and 2, use the divided
		// size.
		this.texY = updateTexture(gl, texY, width, height, frame, 0);
		this.texU = updateTexture(gl, texU, width / dividerX, height / dividerY, frame, 1);
		this.texV = updateTexture(gl, texV, width / dividerX, height / dividerY, frame, 2);
	}

	private int updateTexture(GL gl, int texId, int width, int height, RawVideoFrame frame, int index) {
		if (texId <= 0) {
			final int[] textures = new int[1];
			gl.glGenTextures(1, textures, 0);
			texId = textures[0];
			gl.glBindTexture(GL.GL_TEXTURE_2D, texId);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
		} else {
			gl.glBindTexture(GL.GL_TEXTURE_2D, texId);
		}

		// The line size counts samples, because each sample is one byte in GL_R8. A 640-wide plane
		// with line size 704 skips 64 padding bytes per row.
		int rowLength = frame.getYUVDataBuffer().getDataLineSize(index);
		// load wraps this exception in a RuntimeException after releasing the frame.
		if (rowLength < width) {
			throw new IllegalStateException("linesize has to be equal or greater than width, but " + rowLength + " < " + width);
		}
		gl.glPixelStorei(GL2ES3.GL_UNPACK_ROW_LENGTH, rowLength);
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL2ES3.GL_R8, width, height, 0, GL2ES3.GL_RED, GL.GL_UNSIGNED_BYTE, frame.getYUVDataBuffer().getData(index));
		gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
		return texId;
	}

	@Override
	public PixelFormat getPixelFormat() {
		return pixelFormat;
	}

	@Override
	public void dispose() {
		final GLContext context = getGlContext();
		final GL gl = context.getGL();
		final int[] textures = new int[]{texY, texU, texV};
		gl.glDeleteTextures(3, textures, 0);
		texY = -1;
		texU = -1;
		texV = -1;
	}

	@Override
	public void init(IRendererContext context, int width, int height) {
		// Each bindTexture call returns a unit index, which the matching sampler uniform is then
		// pointed at.
		final int idxY = context.bindTexture(texY);
		final int idxU = context.bindTexture(texU);
		final int idxV = context.bindTexture(texV);

		context.glUniform1i("uTexY", idxY);
		context.glUniform1i("uTexU", idxU);
		context.glUniform1i("uTexV", idxV);
	}

	@Override
	public String getFragmentShaderFunction() {
		return conversionType.getFragmentShaderFunction();
	}
}
