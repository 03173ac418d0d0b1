/*
 * Holds a direct byte buffer together with a 16-byte-aligned view of it, which is the only part
 * handed out to callers.
 */
package de.zendemex.jvideo;

import java.nio.ByteBuffer;

public class AudioBuffer
{
  private ByteBuffer unalignedBuffer;
  private ByteBuffer alignedBuffer;

  AudioBuffer(int size)
  {
    final int ALIGNMENT = 16;

    // The extra ALIGNMENT bytes give the helper room to start the view on a 16-byte boundary and
    // still leave size usable bytes.
    alignedBuffer = JVideo.createAlignedSubordinatedBuffer(
                     unalignedBuffer = ByteBuffer.allocateDirect(size + ALIGNMENT),
                     ALIGNMENT);
  }
  public ByteBuffer getBuffer()
  {
    return alignedBuffer;
  }
}
