package de.zendemex.jvideo.video.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureData;
import com.jogamp.opengl.util.texture.TextureIO;

import de.zendemex.jvideo.RawVideoFrame;

/**
 * maintains a texture with t-mapped video frames
 * <p>
 * Abstract class for {@link RGBTextureVideoFrameBuffer} and {@link YUVTextureVideoFrameBuffer}.
 * Maintaining texture Data and associated texture.
 * Provides facilities to update texture.
 *
 */

abstract class AbstractFrameTexture {

  private final String name;
  protected TextureData textureData = null;
  protected Texture texture = null;
  private TextureUpdater textureUpdater;

  protected AbstractFrameTexture(String name, TextureUpdater textureUpdater) {
    this.textureUpdater = textureUpdater;
    this.name = name;
  }

  /**
   * binds the associated texture
   *
   * @param gl
   * @return
   * @throws GLException
   */
  public Texture bind(GL gl) throws GLException {
    // texture stays null until createTextureAccordingToFrame has run, either directly or through
    // updateTextureData, and it is null again after dispose.
    if (texture == null) {
      throw new IllegalStateException("call load at least once after each update " +
          "before binding");
    }
    texture.bind(gl);
    return texture;
  }

  /**
   * take the width and height from given {@link RawVideoFrame}
   * If the texture was allready created with a different size it will be destroyed and recreated
   *
   * @param gl
   * @param frame
   */
  public void createTextureAccordingToFrame(GL gl, RawVideoFrame frame) {
    // The size comes from the overridable getters, so a subclass can ask for a texture larger than
    // the visible frame.
    int width = getWidthByFrame(frame);
    int height = getHeightByFrame(frame);

    //create the textureData according to the frame
    if (textureData == null) {
      createTextureData(width, height);
    } else {
      //check if buffersize has changed - if yes recreate the texture
      if (textureData.getHeight() != height || textureData.getWidth() != width) {
        textureData.destroy();
        textureData = null;
        createTextureData(width, height);
      }
    }

    //create texture with opengl
    createTextureFromTextureData(gl);
  }

  /**
   * recreates {@link TextureData}
   *
   * @param width
   * @param height
   */
  protected abstract void createTextureData(int width, int height);

  /**
   * calculate the height which this Buffer should support via the given {@link RawVideoFrame}
   * associated with this buffer.
   * This is theoretically possible via VideoFrame.getHeight().
   * But some image can have a virtual height which is greater than the image height.
   * In this case this method must be overwritten.
   * Affected image formats should be: UYVY422
   *
   * @param frame the frame associated with this buffer.
   * @return
   */
  protected int getHeightByFrame(RawVideoFrame frame) {
    return frame.getHeight();
  }

  /**
   * calculate the width which this Buffer should support via the given {@link RawVideoFrame}
   * associated with this buffer.
   * This is theoretically possible via VideoFrame.getWidth().
   * But some image can have a virtual width which is greater than the image width.
   * In this case this method must be overwritten.
   * Affected image formats should be: UYVY422
   *
   * @param frame the frame associated with this buffer.
   * @return
   */
  protected int getWidthByFrame(RawVideoFrame frame) {
    return frame.getWidth();
  }

  /**
   * creates a new texture with given texture data
   *
   * @param gl
   */
  private void createTextureFromTextureData(GL gl) {
    // Any earlier GL texture is destroyed first, so each call replaces the texture rather than
    // stacking a second one.
    disposeTexture(gl);
    texture = TextureIO.newTexture(gl, textureData);
  }

  /**
   * updates the texture data with values of given {@link RawVideoFrame}
   * and creates/recreates the texture if needed
   *
   * @param gl
   * @param frame
   */
  public void updateTextureData(GL gl, RawVideoFrame frame) {
    // A texture is created when one part is missing (on the first update, or after dispose) or when
    // the frame size differs from the texture data. Otherwise the existing texture is handed to the
    // updater as it is.
    if (texture == null || textureData == null
        || textureData.getWidth() != getWidthByFrame(frame)
        || textureData.getHeight() != getHeightByFrame(frame)) {
      createTextureAccordingToFrame(gl, frame);
    }
    textureUpdater.updateTexture(gl, frame, this);
  }

  /**
   * The texture is released first because it needs gl. After this, the next updateTextureData
   * builds both parts again.
   */
  public void dispose(GL gl) {
    disposeTexture(gl);
    disposeTextureData();
  }

  private void disposeTextureData() {
    if (textureData != null) {
      textureData.destroy();
      textureData = null;
    }
  }

  private void disposeTexture(GL gl) {
    if (texture != null) {
      texture.destroy(gl);
      texture = null;
    }
  }

  protected TextureUpdater getTextureUpdater() {
    return textureUpdater;
  }

  protected void setTextureUpdater(TextureUpdater textureUpdater) {
    this.textureUpdater = textureUpdater;
  }

  public abstract int getPixelStride();

  @Override
  public String toString() {
    // Without a name this falls back to Object.toString.
    return name != null ? getClass().getSimpleName() + "(" + name + ")" : super.toString();
  }

  public String getName() {
    return name;
  }

}
