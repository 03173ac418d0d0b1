/*
 * Turns decoded indexed, greyscale and YUV image data into OpenGL textures through
 * TextureUtils.createTexture and wraps them in a renderer, or a chain of wrapping renderers, for
 * drawing. Each method returns a RendererData holding the image's debug name, the finished
 * renderer and the GL context that owns the textures, so the caller's context must be current
 * while these methods run. The texture ids belong to the returned renderer.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages.utils;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.pipeline.data.GreyscaleImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.IndexedImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.RendererData;
import de.zendemex.mtsdk.drawable.pipeline.data.YUVImageData;
import de.zendemex.mtsdk.drawable.renderer.IndexedTextureRenderer;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.TextureRenderer;
import de.zendemex.mtsdk.drawable.renderer.YUVTextureRenderer;
import de.zendemex.mtsdk.drawable.renderer.function.ChannelMixRenderer;
import de.zendemex.mtsdk.drawable.renderer.function.ComposeRenderer;

import java.nio.ByteBuffer;

public class RendererUtils
{

	/**
	 * Uploads the colour map as an RGBA texture that is mapSize texels wide and one texel high,
	 * and the index data as a single-channel width x height texture.
	 */
	public static RendererData createRendererDataFromIndexedImage(GL2 gl, IndexedImageData data){
		int indexTextureId = TextureUtils.createTexture(gl, ByteBuffer.wrap(data.getBufferMap()), GL.GL_RGBA, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, data.getMapSize(), 1);
		// createTexture leaves linear filtering on, so both textures are switched to nearest
		// filtering. This keeps index values and map entries from being blended between
		// neighbours; the IndexedTextureRenderer shader does its own interpolation after the
		// lookup.
		gl.glBindTexture(GL2.GL_TEXTURE_2D, indexTextureId);
		gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
		gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
		// Unbinds the texture so that later texture calls cannot change its parameters.
		gl.glBindTexture(GL2.GL_TEXTURE_2D, 0);
		
		int dataTextureId = TextureUtils.createTexture(gl, ByteBuffer.wrap(data.getBufferData()), GL2.GL_RED, GL2.GL_RED, GL.GL_UNSIGNED_BYTE, data.getWidth(), data.getHeight());

		gl.glBindTexture(GL2.GL_TEXTURE_2D, dataTextureId);
		gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
		gl.glTexParameteri(GL2.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
		gl.glBindTexture(GL2.GL_TEXTURE_2D, 0);

		return new RendererData(data.getDebugName(), new IndexedTextureRenderer(dataTextureId, indexTextureId, data.isHasAlpha(), data.isAlphaPremultiplied(), data.getWidth(), data.getHeight()), gl.getContext());
	}
	
	public static RendererData createRendererDataFromGreyscaleImage(GL2 gl, GreyscaleImageData data){
		Renderer2D renderer;
		if(data.hasAlpha()){
			// Combines the grey and alpha buffers into one byte array, which is uploaded as a
			// two-component RG8 texture of width x height.
			byte[] buffer = ImageUtils.interleaveArrays(data.getBufferGrey(), data.getBufferAlpha());
			int textureId = TextureUtils.createTexture(gl, ByteBuffer.wrap(buffer), GL2.GL_RG8, GL2.GL_RG, GL.GL_UNSIGNED_BYTE, data.getWidth(), data.getHeight());
			renderer = new TextureRenderer(textureId, data.getWidth(), data.getHeight(), true, data.isAlphaPremultiplied());
			renderer = new ChannelMixRenderer("rrrg", renderer);
		}else {
			// With no alpha buffer, only the grey channel is uploaded as an R8 texture, and the
			// mix pattern rrr1 supplies the fourth component as a constant.
			int textureId = TextureUtils.createTexture(gl, ByteBuffer.wrap(data.getBufferGrey()), GL2.GL_R8, GL2.GL_RED, GL.GL_UNSIGNED_BYTE, data.getWidth(), data.getHeight());
			renderer = new TextureRenderer(textureId, data.getWidth(), data.getHeight(), true, true);
			renderer = new ChannelMixRenderer("rrr1", renderer);
		}
		return new RendererData(data.getDebugName(), renderer, gl.getContext());
	}


	/**
	 * The Y plane is uploaded at full size and U and V at the chroma size. For example, a
	 * 1920x1080 frame with 960x540 chroma planes gets one 1920x1080 texture and two 960x540
	 * textures.
	 */
	public static RendererData createRendererDataFromYUVImage(GL2 gl, YUVImageData data){
		int width = data.getWidth();
		int height = data.getHeight();
		int widthChroma = data.getWidthChroma();
		int heightChroma = data.getHeightChroma();


		Renderer2D renderer = new YUVTextureRenderer(
				TextureUtils.createTexture(gl, ByteBuffer.wrap(data.getBufferY()), GL2.GL_R8, GL2.GL_RED, GL.GL_UNSIGNED_BYTE, width, height),
				TextureUtils.createTexture(gl, ByteBuffer.wrap(data.getBufferU()), GL2.GL_R8, GL2.GL_RED, GL.GL_UNSIGNED_BYTE, widthChroma, heightChroma),
				TextureUtils.createTexture(gl, ByteBuffer.wrap(data.getBufferV()), GL2.GL_R8, GL2.GL_RED, GL.GL_UNSIGNED_BYTE, widthChroma, heightChroma),
				width, height, data.getYuvConversion());

		// An alpha plane is uploaded as its own R8 texture at luma size and multiplied onto the
		// YUV result. With premultiplied alpha, the pattern 111r leaves the colour factors at one
		// and masks only alpha. Otherwise rrrr multiplies colour by the mask as well.
		if(data.hasAlpha()){
			int alphaTextureId = TextureUtils.createTexture(gl, ByteBuffer.wrap(data.getBufferAlpha()), GL2.GL_R8, GL2.GL_RED, GL.GL_UNSIGNED_BYTE, data.getWidth(), data.getHeight());
			Renderer2D alphaRenderer = new TextureRenderer(alphaTextureId, data.getWidth(), data.getHeight(), true, true);
			if(data.isAlphaPremultiplied())
				alphaRenderer = new ChannelMixRenderer("111r", alphaRenderer);
			else
				alphaRenderer = new ChannelMixRenderer("rrrr", alphaRenderer);
			renderer = new ComposeRenderer(ComposeRenderer.PorterDuffMode.MULTIPLY, renderer, alphaRenderer);
		}

		return new RendererData(data.getDebugName(), renderer, gl.getContext());
	}

}
