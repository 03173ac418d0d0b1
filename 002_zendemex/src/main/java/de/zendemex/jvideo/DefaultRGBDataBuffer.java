/*
 * Views a frame's packed RGB pixels, three bytes per pixel stored in a ByteBuffer with a per-row
 * stride, and copies them into BufferedImages built with the same byte layout. update() must
 * supply the current buffer, size and line size before writeToCompatibleImage reads them; the
 * frame supplies the width and height.
 */
package de.zendemex.jvideo;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.nio.ByteBuffer;

public class DefaultRGBDataBuffer implements RawVideoFrame.RGBDataBuffer
{
  /**
   * Fixed value that getAlignment reports; nothing else in this class reads it.
   */
  private static final int DEFAULT_RGB_DATA_ALIGNMENT = 8;

  private final RawVideoFrame frame;
  private ByteBuffer buffer;
  /**
   * Distance between the starts of consecutive rows in the buffer, used as a byte stride in the
   * row-by-row copy.
   */
  private int lineSize;
  private int bufferSize;

  public DefaultRGBDataBuffer(RawVideoFrame videoFrame)
  {
    this.frame = videoFrame;
  }

  /**
   * Stores the values exactly as given and does not check them against the frame size.
   */
  public void update(ByteBuffer buffer, int bufferSize, int lineSize)
  {
    this.buffer = buffer;
    this.bufferSize = bufferSize;
    this.lineSize = lineSize;
  }

  @Override
  public BufferedImage createCompatibleImage()
  {
    ColorModel colorModel = new
     ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
                          false, // hasAlpha
                          false, // isAlphaPremultiplied
                          Transparency.OPAQUE,
                          DataBuffer.TYPE_BYTE);

    int width    = frame.getWidth();
    int height  = frame.getHeight();

    // Image rows are tightly packed with R, G and B at offsets 0, 1 and 2; for example, a width of
    // 640 gives 1920 bytes per row.
    int scanlineStride = 3 * width;
    int[] bandOffsets = {0, 1, 2};
    PixelInterleavedSampleModel pixelInterleavedSampleModel =
                      new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,
                          width,
                          height,
                          3, // pixstride
                          scanlineStride,
                          bandOffsets);

    // With a null origin the raster sits at (0, 0) and gets its own zero-filled byte array sized
    // for the sample model.
    WritableRaster raster = Raster.createWritableRaster(pixelInterleavedSampleModel, null);

    // The false flag marks the raster as not alpha-premultiplied, which matches the opaque colour
    // model.
    return new BufferedImage(colorModel, raster, false, null);
  }

  /**
   * @exception IllegalArgumentException if the image is not byte based
   */
  @Override
  public void writeToCompatibleImage(BufferedImage image)
  {
    DataBuffer dataBuffer = image.getRaster().getDataBuffer();
    // The cast to DataBufferByte below needs byte samples, so other data types are rejected here
    // before it runs.
    if (dataBuffer.getDataType() != DataBuffer.TYPE_BYTE)
    {
      throw new IllegalArgumentException();
    }

    int width      = frame.getWidth();
    int height    = frame.getHeight();
    int widthTimes3 = width * 3;
    byte[] data = ((DataBufferByte)dataBuffer).getData();

    if (lineSize == width)
    {
      // In this case one bulk get copies data.length bytes into the image, starting from the
      // buffer's current position.
      buffer.get(data);
    }
    else
    {
      int offset = 0;
      // Each row moves the buffer to y * lineSize and copies only width * 3 bytes, so any padding
      // at the end of a row is skipped; for example, with width 100 and lineSize 304, row 2 is
      // read from byte 608 into data at offset 600.
      for (int y = 0; y < height; y++)
      {
        buffer.position(y * lineSize);
        buffer.get(data, offset, widthTimes3);
        offset += widthTimes3;
      }
    }
  }

  @Override
  public ByteBuffer getBuffer()
  {
    return buffer;
  }

  @Override
  public int getLineSize()
  {
    return lineSize;
  }

  @Override
  public int getAlignment()
  {
    return DEFAULT_RGB_DATA_ALIGNMENT;
  }

  @Override
  public int getRGBBufferSize()
  {
    return bufferSize;
  }

}
