/*
 * Wraps an OpenGL texture name together with its size and alpha flags, so pipeline stages can pass
 * a created texture along with the GL context that owns it. The id is set once in the constructor.
 * onDispose deletes the texture in that context and resets the id to NO_TEXTURE_ID, after which
 * hasData reports false.
 */
package de.zendemex.mtsdk.drawable.pipeline.data;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;

import de.zendemex.mtsdk.core.pipeline.GLData;

/**
 * Data holding a OpenGL texture id for usage in a OpenGL pipeline
 */
public class TextureData extends GLData {
	/**
	 * Sentinel meaning no texture is held; both hasData and onDispose test against it.
	 */
	public static final int NO_TEXTURE_ID = -1;

	private int mTextureId = NO_TEXTURE_ID;
	private final boolean hasAlphaChannel;
	private final boolean isAlphaPremultiplied;
	private final int width;
	private final int height;

	public TextureData(String debugName, int textureId, int width, int height, boolean hasAlphaChannel, boolean isAlphaPremultiplied, GLContext glContext) {
		super(debugName, glContext);
		this.mTextureId = textureId;
		this.width = width;
		this.height = height;
		this.hasAlphaChannel = hasAlphaChannel;
		this.isAlphaPremultiplied = isAlphaPremultiplied;
	}

	@Override
	protected void onDispose(GLContext glContext) {
		// Delete the texture, if there is one
		if (mTextureId != NO_TEXTURE_ID) {
			GL2 gl = glContext.getGL().getGL2();
			gl.glDeleteTextures(1, new int[] { mTextureId }, 0);
			// Resetting the id makes a second dispose skip the delete call and makes hasData
			// return false.
			mTextureId = NO_TEXTURE_ID;
		}
	}

	public int getTextureId() {
		return mTextureId;
	}

	public boolean hasAlphaChannel() {
		return hasAlphaChannel;
	}

	public boolean isAlphaPremultiplied() {
		return isAlphaPremultiplied;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public boolean hasData() {
		return mTextureId != NO_TEXTURE_ID;
	}

	@Override
	public String toString() {
		return "TextureData [debugName=" + getDebugName() + ", mTextureId=" + mTextureId + ", hasAlphaChannel=" + hasAlphaChannel + ", isAlphaPremultiplied="
				+ isAlphaPremultiplied + ", width=" + width + ", height=" + height + "]";
	}
}
