package de.zendemex.mtsdk.mtos;

import com.jogamp.opengl.GL2;

import de.zendemex.jvideo.Media;
import de.zendemex.jvideo.Ratio;
import de.zendemex.jvideo.VideoStream;
import de.zendemex.jvideo.video.gl.PrimRenderer;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.util.GLUtils;
import de.zendemex.mtsdk.mtos.util.MtObjectListenerSet;
import de.zendemex.mtsdk.mtos.util.VideoListener;
import de.zendemex.mtsdk.util.gl.TextureToQuadDrawer;

public class Video extends AbstractMedia {
	private final MtObjectListenerSet<VideoListener> listenerSet = MtObjectListenerSet.getSingletonListenerSet();
	private final VideoTextureToQuadRenderer textureToQuadRenderer = new VideoTextureToQuadRenderer(TextureToQuadDrawer.ScaleMode.FIT_INSIDE);
	private boolean ignorePixelAspectRatio = false;
	
	/**
	 * Draws the video to the screen.
	 * 
	 * @param mtContainer
	 * @param canvas
	 */
	public void draw(MtContainer mtContainer, MtCanvas canvas) {
		// Nothing to draw when fully transparent.
		double effectiveAlpha = mtContainer.getEffectiveAlpha();
		if(effectiveAlpha == 0)
			return;
		
		double width = getWidth();
		double height = getHeight();
		// Sizes are 0 until the player is ready, so this also skips frames before the media is
		// initialized.
		if(width <= 0 || height <= 0)
			return;
		
		// The quad uses the container size unless that side is auto, then the aspect-corrected
		// video size. The texture size is always the corrected size.
		textureToQuadRenderer
			.setWidth(mtContainer.isWidthAuto() ? width : mtContainer.getWidth())
			.setHeight(mtContainer.isHeightAuto() ? height : mtContainer.getHeight())
			.setTextureWidth(width)
			.setTextureHeight(height);

		// beginGL must be matched by endGL, hence the finally.
		GL2 gl = canvas.beginGL().getGL2();
		
		try {
			mediaPlayer.prepare(canvas.getGLContext());
			
			// Blending is switched on only when the canvas doesn't keep it on and alpha is below
			// 1. It is switched off again so the state doesn't reach later draws.
			boolean needToEnableBlending = !MtCanvas.USE_PERMANENT_BLENDING && effectiveAlpha != 1;
			if(needToEnableBlending) {
				gl.glEnable(GL2.GL_BLEND);
				GLUtils.normalBlending(gl);
				
			}
			gl.glColor4d(1, 1, 1, effectiveAlpha);
			mediaPlayer.draw(gl, textureToQuadRenderer);
				
			if(needToEnableBlending)
				gl.glDisable(GL2.GL_BLEND);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			canvas.endGL();
		}
	}
	
	void fireDimensionAvailable() {
		if (project == null) {
			return;
		}
		// Delivered asynchronously.
		listenerSet.fireEventAsAsyncContainerVisitor(listenerSet.new MtObjectEvent() {
			@Override
			protected void fireTo(VideoListener listener) {
				listener.dimensionAvailable(Video.this);
			}
		}, false);

	}
	
	@Override
	protected void handleNewMediaInitialized() {
		fireDimensionAvailable();
	}
	
	
	/**
	 * Adds the given VideoListener to this object
	 * 
	 * @param listener
	 */
	public void addListener(VideoListener listener) {
		listenerSet.addListener(listener);
	}

	/**
	 * Removes the given VideoListener
	 * 
	 * @param listener
	 */
	public void removeListener(VideoListener listener) {
		listenerSet.removeListener(listener);
	}
	
	/**
	 * Calculates the correct, scaled video height if it is available.
	 * Otherwise return the height as reported by the
	 * video codec (unscaled).
	 * @return the current scaled video height in pixels
	 */
	public double getHeight() {
		double unmodifiedHeight = getUnmodifiedHeight();
		if (ignorePixelAspectRatio) {
			return unmodifiedHeight;
		}
		Ratio aspectRatio = getPixelAspectRatio();
		// Pixel aspect ratio only stretches, never shrinks. With 8:9 a height of 576 becomes 576 *
		// 9 / 8 = 648. The double operand keeps the division fractional.
		if (aspectRatio != null && aspectRatio.getDenominator() > aspectRatio.getNumerator()) {// aspect ratio below 1 -> stretch height
			return unmodifiedHeight * aspectRatio.getDenominator() / aspectRatio.getNumerator();
		} else {// aspect ratio >= 1 -> keep height
			return unmodifiedHeight;
		}
	}

	
	/**
	 * Calculates the correct, scaled video width if it is available.
	 * Otherwise return the width as reported by the
	 * video codec (unscaled).
	 * @return the video width in pixels
	 */
	public double getWidth() {
		double unmodifiedWidth = getUnmodifiedWidth();
		if (ignorePixelAspectRatio) {
			return unmodifiedWidth;
		}
		Ratio aspectRatio = getPixelAspectRatio();
		// With 16:15 a width of 720 becomes 720 * 16 / 15 = 768, and the height stays.
		if (aspectRatio != null && aspectRatio.getNumerator() > aspectRatio.getDenominator()) {
			return unmodifiedWidth * aspectRatio.getNumerator() / aspectRatio.getDenominator();
		} else {// aspect ratio <= 1 -> keep width
			return unmodifiedWidth;
		}
	}
	
	/**
	 * Returns the current video height as reported
	 * by the video codec not taking the pixel aspect
	 * ratio into account
	 * @return the current video height in pixels
	 */
	public int getUnmodifiedHeight() {
		return isReady() ? mediaPlayer.getHeight() : 0;
	}
	
	/**
	 * Returns the video width as reported by the video codec
	 * not taking the pixel aspect ratio into account
	 * @return the video width in pixels
	 */
	public int getUnmodifiedWidth() {
		return isReady() ? mediaPlayer.getWidth() : 0;
	}
	
	public String getScaleMode() {
		return textureToQuadRenderer.getScaleMode().getXMLName();
	}
	
	public void setScaleMode(String scaleMode) {
		textureToQuadRenderer.setScaleMode(TextureToQuadDrawer.ScaleMode.getFromXMLName(scaleMode));
	}
	
	public boolean isIgnorePixelAspectRatio() {
		return ignorePixelAspectRatio;
	}
	
	public void setIgnorePixelAspectRatio(boolean ignorePixelAspectRatio) {
		this.ignorePixelAspectRatio = ignorePixelAspectRatio;
	}
	
	/**
	 * Null when any link is missing or the numerator is 0, which keeps getHeight from dividing by
	 * zero.
	 */
	private Ratio getPixelAspectRatio() {
		if (null == mediaPlayer) {
			return null;
		}
		Media media = mediaPlayer.getMedia();
		if (media == null) {
			return null;
		}
		VideoStream videoStream = media.getVideoStream();
		if (videoStream == null) {
			return null;
		}
		Ratio sampleAspectRatio = videoStream.getSampleAspectRatio();
		if (sampleAspectRatio == null || sampleAspectRatio.getNumerator() == 0) {
			return null;
		}
		return sampleAspectRatio;
	}
	
	/**
	 * Ignores the flip flag and texture size passed by the player and draws with the sizes set in
	 * draw.
	 */
	private static class VideoTextureToQuadRenderer extends TextureToQuadDrawer implements PrimRenderer {

		public VideoTextureToQuadRenderer(ScaleMode scaleMode) {
			super(scaleMode);
		}

		@Override
		public void renderPrim(GL2 gl, boolean flipVertically, int textureWidth, int textureHeight) {
			draw(gl);
		}
		
	}
	
}
