/*
 * Big-endian binary encoding helpers for streams. They cover fixed-width integers from 8 to 64
 * bits, floats and doubles as their IEEE bit patterns, and byte arrays and strings with a 32-bit
 * length prefix. readBytes reads exactly the prefixed number of bytes through a length-capped
 * view, and closing that view does not close the caller's stream. Private wrappers either cap
 * reads at a length or forward everything except close.
 */
package de.zendemex.mtsdk.core.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataCacheUtils {
  // 64 bit integer
  public static long readInt64(InputStream in) throws IOException {
    // Java evaluates the left operand first, so the first four bytes become the high half; masking
    // stops sign extension of the low half. Example: bytes 00 00 00 01 FF FF FF FF give
    // 0x1FFFFFFFF.
    return ((long)readInt32(in) & 0xFFFFFFFFL) << 32
        | ((long)readInt32(in) & 0xFFFFFFFFL);
  }
  
  // 32 bit integer
  public static int readInt32(InputStream in) throws IOException {
    // Example: bytes 01 02 03 04 give 0x01020304. A top byte of 0x80 or more makes the result
    // negative.
    return (in.read() & 0xff) << 24
        | (in.read() & 0xff) << 16
        | (in.read() & 0xff) << 8
        | (in.read() & 0xff);
  }
  
  // 24 bit integer
  public static int readInt24(InputStream in) throws IOException {
    return (in.read() & 0xff) << 16
        | (in.read() & 0xff) << 8
        | (in.read() & 0xff);
  }
  
  // 16 bit integer
  public static int readInt16(InputStream in) throws IOException {
    return (in.read() & 0xff) << 8
        | (in.read() & 0xff);
  }
  
  // 8 bit integer
  public static int readInt8(InputStream in) throws IOException {
    return (in.read() & 0xff);
  }
  
  // 64 bit integer
  public static void writeInt64(OutputStream out, long value) throws IOException {
    // High word first, matching readInt64.
    writeInt32(out, (int)((value >> 32) & 0x00000000FFFFFFFFL));
    writeInt32(out, (int)(value & 0x00000000FFFFFFFF));
  }
  
  // 32 bit integer
  public static void writeInt32(OutputStream out, int value) throws IOException {
    // Example: 0x01020304 writes 01 02 03 04; each write sends only the low 8 bits.
    out.write(value >> 24 & 0xff);
    out.write(value >> 16 & 0xff);
    out.write(value >> 8 & 0xff);
    out.write(value >> 0 & 0xff);
  }
  
  // 24 bit integer
  public static void writeInt24(OutputStream out, int value) throws IOException {
    out.write(value >> 16 & 0xff);
    out.write(value >> 8 & 0xff);
    out.write(value >> 0 & 0xff);
  }
  
  // 16 bit integer
  public static void writeInt16(OutputStream out, int value) throws IOException {
    out.write(value >> 8 & 0xff);
    out.write(value >> 0 & 0xff);
  }
  
  // 8 bit integer
  public static void writeInt8(OutputStream out, int value) throws IOException {
    out.write(value & 0xff);
  }
  
  public static byte[] readBytes(InputStream in) throws IOException {
    in = new DelegateInputStream(in, true);
    // Four-byte length prefix; a prefix of 0 yields an empty array.
    int capacity = readInt32(in);
    InputStream dataIn = new LengthLimitedInputStream(in, capacity);
    byte[] buffer = new byte[capacity];
    try {
      int idx = 0;
      // Reads in chunks of at most 1024 bytes until the limited stream reports end. Example: a
      // prefix of 3 followed by 3 bytes leaves idx at 3, and the next request gets -1.
      for (int read; (read = dataIn.read(buffer, idx, Math.min(1024, buffer.length - idx))) != -1; idx += read);
      // A stream that ends before the prefixed length is reached fails here instead of returning a
      // short array.
      if (idx != capacity) {
        throw new IllegalStateException("Expected capacity: " + capacity + " but got " + idx);
      }
    } finally {
      // This close does not reach the caller's stream, which stays usable for the next field.
      dataIn.close();
    }
    return buffer;
  }

  public static void writeBytes(OutputStream out, byte[] buffer) throws IOException {
    if (buffer != null) {
      writeBytes(out, buffer, 0, buffer.length);
    } else {
      writeBytes(out, null, 0, 0);
    }
  }

  /**
   * A null buffer writes only a zero prefix, which reads back as an empty array; offset and length
   * are ignored in that case.
   */
  public static void writeBytes(OutputStream out, byte[] buffer, int offset, int length) throws IOException {
    out = new DelegateOutputStream(out, true);
    if (buffer != null) {
      writeInt32(out, length);
      out.write(buffer, offset, length);
      out.flush();
    } else {
      writeInt32(out, 0);
    }
  }
  
  public static String readString(InputStream in) throws IOException {
    byte[] buffer = readBytes(in);
    // Empty and null strings both read back as null, since both are written with a zero prefix.
    // Bytes are decoded with the platform default charset, as writeString encodes them.
    return buffer != null && buffer.length > 0 ? new String(buffer) : null;
  }
  
  public static void writeString(OutputStream out, String str) throws IOException {
    if (str != null) {
      writeBytes(out, str.getBytes());
    } else {
      writeBytes(out, null);
    }
  }
  
  public static float readFloat(InputStream in) throws IOException {
    return Float.intBitsToFloat(readInt32(in));
  }
  
  public static void writeFloat(OutputStream out, float v) throws IOException {
    writeInt32(out, Float.floatToIntBits(v));
  }
  
  /**
   * Same high-then-low order as writeDouble; each half is masked before they are combined.
   */
  public static double readDouble(InputStream in) throws IOException {
    long upper = (readInt32(in) & 0xffffffffL) << 32;
    long lower = readInt32(in) & 0xffffffffL;
    return Double.longBitsToDouble(upper | lower);
  }
  
  public static void writeDouble(OutputStream out, double v) throws IOException {
    long bits = Double.doubleToLongBits(v);
    writeInt32(out, (int)((bits >> 32) & (long)0xffffffff));
    writeInt32(out, (int)(bits & (long)0xffffffff));
  }
  
  /**
   * Caps the total bytes served at length. Example: with length 3, a request for 1024 returns at
   * most 3 bytes, then -1.
   */
  private static class LengthLimitedInputStream extends InputStream {
    private final InputStream in;
    int bytesRead;
    final int length;
    
    public LengthLimitedInputStream(InputStream in, int length) {
      this.in = in;
      this.length = length;
    }
    
    @Override
    public int read() throws IOException {
      if (this.bytesRead >= this.length) {
        return -1;
      }
      
      try {
        return this.in.read();
      } finally {
        this.bytesRead++;
      }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      if (this.bytesRead >= this.length) {
        return -1;
      }
      
      int read = this.in.read(b, off, Math.min(this.length - this.bytesRead, len));
      if (read == -1) {
        return -1;
      }
      
      this.bytesRead += read;
      return read;
    }
  }

  /**
   * Forwards every call; close reaches the wrapped stream only when interceptClose is false.
   */
  private static class DelegateInputStream extends InputStream {
    private final InputStream in;
    private final boolean interceptClose;
    
    public DelegateInputStream(InputStream in, boolean interceptClose) {
      this.in = in;
      this.interceptClose = interceptClose;
    }

    @Override
    public int read() throws IOException {
      return this.in.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
      return this.in.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      return this.in.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
      return this.in.skip(n);
    }

    @Override
    public int available() throws IOException {
      return this.in.available();
    }

    @Override
    public void close() throws IOException {
      if (!this.interceptClose) {
        this.in.close();
      }
    }

    @Override
    public void mark(int readlimit) {
      this.in.mark(readlimit);
    }

    @Override
    public void reset() throws IOException {
      this.in.reset();
    }

    @Override
    public boolean markSupported() {
      return this.in.markSupported();
    }
  }
  
  /**
   * Output counterpart: writes and flush are forwarded, and close is dropped when interceptClose
   * is true.
   */
  private static class DelegateOutputStream extends OutputStream {
    private final OutputStream out;
    private final boolean interceptClose;
    
    public DelegateOutputStream(OutputStream out, boolean interceptClose) {
      this.out = out;
      this.interceptClose = interceptClose;
    }
    
    @Override
    public void write(int b) throws IOException {
      this.out.write(b);
    }
    
    @Override
    public void write(byte[] b) throws IOException {
      this.out.write(b);
    }
    
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
      this.out.write(b, off, len);
    }
    
    @Override
    public void flush() throws IOException {
      this.out.flush();
    }
    
    @Override
    public void close() throws IOException {
      if (!this.interceptClose) {
        this.out.close();
      }
    }
  }
}
