/*
 * Holds up to three plane buffers with their line sizes for a YUV frame; update stores a plane by
 * index and the getters read it back, so any index outside 0 to 2 throws
 * ArrayIndexOutOfBoundsException.
 */
package de.zendemex.jvideo;

import java.nio.ByteBuffer;

public class DefaultYUVDataBuffer implements RawVideoFrame.YUVDataBuffer
{
  private final RawVideoFrame frame;
  /**
   * Entries stay null until update has set the plane at that index.
   */
  private ByteBuffer[] buffers = new ByteBuffer[3];
  int[] lineSizes = new int[3];

  public DefaultYUVDataBuffer(RawVideoFrame frame)
  {
    this.frame = frame;
  }

  public void update(int index, ByteBuffer buffer, int lineSize)
  {
    buffers[index]  = buffer;
    lineSizes[index] = lineSize;
  }

  @Override
  public ByteBuffer getData(int index)
  {
    return buffers[index];
  }

  @Override
  public int getDataLineSize(int index)
  {
    return lineSizes[index];
  }

}
