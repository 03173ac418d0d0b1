/*
 * Builds a distance field from samples through Edtaa4, and converts a 16-bit distance field to
 * bytes and back. write stores either absolute values, as full shorts or high bytes only, or
 * deltas, with each pixel relative to its left neighbour and each row start relative to the
 * previous row start. read decodes the same four layouts from a stream into a new ShortBuffer. The
 * relative byte layout quantizes deltas behind a six-byte header of minimum, maximum and first
 * value. Any returned buffer is rewound.
 */
package de.zendemex.mtsdk.core.graphics.distance_field;

import de.zendemex.mtsdk.core.graphics.SampleReader;
import de.zendemex.mtsdk.core.graphics.SampleWriter;
import de.zendemex.mtsdk.core.graphics.distance_field.edt.Edtaa4;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class DistanceField {

    /**
     * Size of each stored sample: one byte or two.
     */
    public static enum DataType {
        BYTE, SHORT;
    }

    /**
     * Whether samples are stored as they are or as deltas from a neighbour.
     */
    public static enum DataValue {
        ABSOLUTE, RELATIVE
    }

    public static void create(SampleReader reader, SampleWriter writer) {
        Edtaa4.performEdtDouble(reader, writer);
    }

    /**
     * The source is read from its current position and left consumed, while the output is sized
     * from its capacity.
     */
    public static ByteBuffer write(ShortBuffer distanceField, int distanceFieldWidth, int distanceFieldHeight, DataType outDataType, DataValue outDataValue) {
        ByteBuffer buffer = null;
        if (outDataValue == DataValue.ABSOLUTE) {
            switch (outDataType) {
                case BYTE:
                    buffer = ByteBuffer.allocate(distanceField.capacity());
                    while (distanceField.hasRemaining()) {
                        short value = distanceField.get();
                        // Keeps the high byte only: 0x1234 becomes 0x12, which read restores as
                        // 0x1200.
                        buffer.put((byte) ((value >> 8) & 0xff));
                    }
                    break;
                case SHORT:
                    buffer = ByteBuffer.allocate(distanceField.capacity() * 2);
                    ShortBuffer targetBuffer = buffer.asShortBuffer();
                    targetBuffer.put(distanceField);
                    break;
            }
        } else if (outDataValue == DataValue.RELATIVE) {
            if (outDataType == DataType.SHORT) {
                buffer = ByteBuffer.allocate(distanceField.capacity() * 2);
                ShortBuffer targetBuffer = buffer.asShortBuffer();
                short lineStartRef = 0;
                short ref = 0;
                int idx = 0;
                while (distanceField.hasRemaining()) {
                    short src = distanceField.get();
                    short dst;
                    // Example with width 3 and rows 10,12,11 and 20,...: output is 10,2,-1, then
                    // 20-10 = 10 at the next row start.
                    if ((idx % distanceFieldWidth) == 0) {
                        dst = (short) (src - lineStartRef);
                        lineStartRef = src;
                        ref = src;
                    } else {
                        dst = (short) (src - ref);
                        ref = src;
                    }
                    idx++;
                    targetBuffer.put(dst);
                }
            }
            else if (outDataType == DataType.BYTE) {
                short lineStartRef = 0;
                short ref = 0;
                short minDst = Short.MAX_VALUE;
                short maxDst = Short.MIN_VALUE;
                int idx = 0;

                // first pass: determine required range
                while (distanceField.hasRemaining()) {
                    short src = distanceField.get();
                    short dst;
                    if ((idx % distanceFieldWidth) == 0) {
                        dst = (short) (src - lineStartRef);
                        lineStartRef = src;
                        ref = src;
                    } else {
                        dst = (short) (src - ref);
                        ref = src;
                    }
                    if (idx > 0) { // first pixel is skipped since it is written as absolute reference
                        if (dst < minDst)
                            minDst = dst;
                        if (dst > maxDst)
                            maxDst = dst;
                    }
                    idx++;
                }
                // The second pass measures deltas against quantized references, which can fall
                // outside the extremes found here.
                minDst -= 256; // catch left out relative values
                maxDst += 256;

                // second pass: output to byte buffer
                short range = (short) (maxDst - minDst);
                // Example: a widened min of -300 and max of 212 give range 512 and a step of 2.
                short rangePerByte = (short) (range / 256);
                distanceField.rewind();
                buffer = ByteBuffer.allocate(distanceField.capacity() - 1 + 6); // skip first pixel, add 6 for min, max and first reference
                // The first pixel goes only into the header, so encoding resumes at index 1.
                ref = distanceField.get();
                lineStartRef = ref;
                idx = 1;
                // Header fields are written high byte first, in the order read parses them.
                buffer.put((byte) ((minDst >> 8) & 0xff));
                buffer.put((byte) (minDst & 0xff));
                buffer.put((byte) ((maxDst >> 8) & 0xff));
                buffer.put((byte) (maxDst & 0xff));
                buffer.put((byte) ((ref >> 8) & 0xff));
                buffer.put((byte) (ref & 0xff));
                while (distanceField.hasRemaining()) {
                    boolean lineStart = (idx % distanceFieldWidth) == 0;
                    short src = distanceField.get();
                    short dst = 0;
                    if (lineStart) {
                        dst = (short) (src - lineStartRef);
                        // Row starts are measured from the previous row's start, and ref is reset
                        // to it so the update below rebuilds this row's start.
                        ref = lineStartRef;
                    } else {
                        dst = (short) (src - ref);
                    }
                    // Example: dst 10 with min -300 and step 2 gives 310/2 = 155 by integer
                    // division, then 155.5-128 = 27.5, stored as 27.
                    byte value = (byte) ((dst - minDst) / rangePerByte + 0.5 - 128); // signed. logical is (byte)(dst/rangePerByte-128)
                    // ref follows what read will reconstruct rather than the exact source, so
                    // quantization error is not carried into the next delta; continuing the
                    // example, ref grows by -300+155*2 = 10.
                    ref = (short) (ref + minDst + (128 + value) * rangePerByte);
                    if(lineStart)
                        lineStartRef = ref;
                    idx++;
                    buffer.put(value);
                }
            }
        }
        if (buffer != null)
            buffer.rewind();
        return buffer;
    }

    /**
     * Reads until the stream ends; put throws if the stream holds more than width*height samples,
     * and fewer samples leave the tail zero.
     */
    public static ShortBuffer read(InputStream dataStream, int distanceFieldWidth, int distanceFieldHeight, DataType inDataType, DataValue inDataValue) throws IOException {
        ShortBuffer buffer = ShortBuffer.allocate(distanceFieldWidth * distanceFieldHeight);
        int data;
        if (inDataValue == DataValue.ABSOLUTE) {
            if (inDataType == DataType.SHORT) {
                while ((data = dataStream.read()) != -1) {
                    // Two bytes form one short, high byte first; if the second is missing, read
                    // returns -1, which masks to 0xff.
                    buffer.put((short) ((((data & 0xff) << 8) | (dataStream.read() & 0xff))));
                }
            } else if (inDataType == DataType.BYTE) {
                while ((data = dataStream.read()) != -1) {
                    // Only the high byte is restored; the low byte is zero.
                    buffer.put((short) ((data & 0xff) << 8));
                }
            }
        } else if (inDataValue == DataValue.RELATIVE) {
            if (inDataType == DataType.SHORT) {
                short lineStartRef = 0;
                short ref = 0;
                int idx = 0;
                while ((data = dataStream.read()) != -1) {
                    short offset = (short) ((((data & 0xff) << 8) | (dataStream.read() & 0xff)));
                    // Mirrors the encoder: row starts add to the previous row start, other pixels
                    // to the left neighbour.
                    if ((idx % distanceFieldWidth) == 0) {
                        ref = (short) (lineStartRef + offset);
                        lineStartRef = ref;
                    } else {
                        ref = (short) (ref + offset);
                    }
                    idx++;
                    buffer.put(ref);
                }
            }
            else if (inDataType == DataType.BYTE) {
                // Header parsed in the order write emits it: minimum, maximum, then the first
                // pixel.
                short minDst = (short) ((((dataStream.read() & 0xff) << 8) | (dataStream.read() & 0xff)));
                short maxDst = (short) ((((dataStream.read() & 0xff) << 8) | (dataStream.read() & 0xff)));
                short range = (short) (maxDst - minDst);
                short rangePerByte = (short) (range / 256);
                short lineStartRef = (short) ((((dataStream.read() & 0xff) << 8) | (dataStream.read() & 0xff)));
                buffer.put(lineStartRef);
                short ref = lineStartRef;
                int idx = 1;
                while ((data = dataStream.read()) != -1) {
                    boolean lineStart = (idx % distanceFieldWidth) == 0;
                    if (lineStart) {
                        ref = lineStartRef;
                    }
                    // Example: byte 27 with min -300 and step 2 gives -300 + 155*2 = 10.
                    short offset = (short) (minDst + (128 + (byte) data) * rangePerByte); // signed. logical is (byte)data*rangePerByte+minDst
                    short value = (short) (ref + offset);
                    if (lineStart)
                        lineStartRef = value;
                    ref = value;
                    idx++;

                    buffer.put(value);
                }
            }
        }
        if (buffer != null)
            buffer.rewind();
        return buffer;
    }

}
