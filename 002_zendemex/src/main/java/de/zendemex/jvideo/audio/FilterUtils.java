package de.zendemex.jvideo.audio;

import de.zendemex.jvideo.AudioStream;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Util methods for audio processing.
 */
public abstract class FilterUtils {
    /**
     * Static helpers only; the private constructor prevents instances.
     */
    private FilterUtils() {
    }

    /**
     * Resamples audio buffer to a desired length using the specified source samples.
     * Planar audio is not supported, this method returns false in that case.
     *
     * @param audioStream     The audio stream specification
     * @param srcBytes        Underlying data of source
     * @param dstBytes        Underlying data of destination
     * @param srcSampleCount  Number of samples in source
     * @param dstSampleCount  Number of samples in destination
     *
     * @return            If the resampling was successful
     */
    public static boolean resample(AudioStream audioStream, byte[] srcBytes, byte[] dstBytes, int srcSampleCount, int dstSampleCount) {
        if (audioStream.isSamplePlanar()) {
            return false;
        }

        int sampleSize = audioStream.getSampleSizeInBits() / 8;
        int channelCount = audioStream.getChannelCount();
        int frameSize = sampleSize * channelCount;

        // Maps destination frames onto source frames so the first and last align; 5 source and 9
        // destination frames give 0.5, and frame 8 reads source frame 4. Both counts are frames,
        // and dstSampleCount must exceed 1 or the divisor is zero.
        final float stretch = (float) (srcSampleCount - 1) / (float) (dstSampleCount - 1);

        //perform sample size and integer format dependent resampling.
        int idx = 0;
        // Signed data is handled for 1, 2 and 4 byte samples, with 4 bytes split into int and
        // float; any other size returns false.
        if (audioStream.isSampleSigned()) {
            if (sampleSize == 1) {
                //byte, interleaved
                for (int i = 0; i < dstSampleCount; ++i) {
                    float srcSampleIdxFloat = (i * stretch);
                    int srcSampleIdx = (int) srcSampleIdxFloat;
                    int srcSamplePos = srcSampleIdx * channelCount;
                    // The fractional part is the weight given to the next frame.
                    float alpha = srcSampleIdxFloat - srcSampleIdx;

                    for (int c = 0; c < channelCount; ++c) {
                        // Linear interpolation between sample a and b
                        byte v1 = srcBytes[srcSamplePos + c];
                        // The last source frame has no successor, so it is reused instead of
                        // reading past the end.
                        byte v2 = (srcSampleIdx < srcSampleCount - 1) ? srcBytes[srcSamplePos + channelCount + c] : v1;
                        // The cast truncates toward zero; 10 and 20 at alpha 0.25 give 12.5,
                        // stored as 12.
                        float value = v1 * (1 - alpha) + v2 * alpha;

                        dstBytes[idx++] = (byte) value;
                    }
                }
            } else if (sampleSize == 2) {
                //short, interleaved
                ShortBuffer srcBuffer = ByteBuffer.wrap(srcBytes, 0, srcSampleCount * frameSize).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                ShortBuffer dstBuffer = ByteBuffer.wrap(dstBytes, 0, dstSampleCount * frameSize).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                // The buffer views are little-endian and indexed in shorts, so positions count
                // samples, not bytes.
                for (int i = 0; i < dstSampleCount; ++i) {
                    float srcSampleIdxFloat = (i * stretch);
                    int srcSampleIdx = (int) srcSampleIdxFloat;
                    int srcSamplePos = srcSampleIdx * channelCount;
                    float alpha = srcSampleIdxFloat - srcSampleIdx;

                    for (int c = 0; c < channelCount; ++c) {
                        // Linear interpolation between sample a and b
                        short v1 = srcBuffer.get(srcSamplePos + c);
                        short v2 = (srcSampleIdx < srcSampleCount - 1) ? srcBuffer.get(srcSamplePos + channelCount + c) : v1;
                        float value = v1 * (1 - alpha) + v2 * alpha;

                        dstBuffer.put(idx++, (short) value);
                    }
                }
            } else if (sampleSize == 4) {
                //int or float, interleaved
                if (audioStream.isSampleInteger()) {
                    // Interpolation runs in float, which keeps only 24 significant bits of a
                    // 32-bit sample.
                    IntBuffer srcBuffer = ByteBuffer.wrap(srcBytes, 0, srcSampleCount * frameSize).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
                    IntBuffer dstBuffer = ByteBuffer.wrap(dstBytes, 0, dstSampleCount * frameSize).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
                    for (int i = 0; i < dstSampleCount; ++i) {
                        float srcSampleIdxFloat = (i * stretch);
                        int srcSampleIdx = (int) srcSampleIdxFloat;
                        int srcSamplePos = srcSampleIdx * channelCount;
                        float alpha = srcSampleIdxFloat - srcSampleIdx;

                        for (int c = 0; c < channelCount; ++c) {
                            // Linear interpolation between sample a and b
                            float v1 = srcBuffer.get(srcSamplePos + c);
                            float v2 = (srcSampleIdx < srcSampleCount - 1) ? srcBuffer.get(srcSamplePos + channelCount + c) : v1;
                            float value = v1 * (1 - alpha) + v2 * alpha;

                            dstBuffer.put(idx++, (int) value);
                        }
                    }
                } else {
                    FloatBuffer srcBuffer = ByteBuffer.wrap(srcBytes, 0, srcSampleCount * frameSize).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
                    FloatBuffer dstBuffer = ByteBuffer.wrap(dstBytes, 0, dstSampleCount * frameSize).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
                    for (int i = 0; i < dstSampleCount; ++i) {
                        float srcSampleIdxFloat = (i * stretch);
                        int srcSampleIdx = (int) srcSampleIdxFloat;
                        int srcSamplePos = srcSampleIdx * channelCount;
                        float alpha = srcSampleIdxFloat - srcSampleIdx;

                        for (int c = 0; c < channelCount; ++c) {
                            // Linear interpolation between sample a and b
                            float v1 = srcBuffer.get(srcSamplePos + c);
                            float v2 = (srcSampleIdx < srcSampleCount - 1) ? srcBuffer.get(srcSamplePos + channelCount + c) : v1;
                            float value = v1 * (1 - alpha) + v2 * alpha;

                            dstBuffer.put(idx++, value);
                        }
                    }
                }
            } else {
                return false;
            }
        } else {
            // Unsigned integer data of any size is assembled byte by byte; unsigned non-integer
            // data returns false.
            if (audioStream.isSampleInteger()) {
                //integer, interleaved
                for (int i = 0; i < dstSampleCount; ++i) {
                    float srcSampleIdxFloat = (i * stretch);
                    int srcSampleIdx = (int) srcSampleIdxFloat;
                    // Here positions are byte offsets, so frames step by frameSize.
                    int srcSamplePos = srcSampleIdx * frameSize;
                    float alpha = srcSampleIdxFloat - srcSampleIdx;

                    for (int c = 0; c < channelCount; ++c) {
                        // Linear interpolation between sample a and b
                        float v1 = combineLittleEndian(srcBytes, srcSamplePos + c * sampleSize, sampleSize);
                        float v2 = (srcSampleIdx < srcSampleCount - 1) ? combineLittleEndian(srcBytes, srcSamplePos + frameSize + c * sampleSize, sampleSize) : v1;
                        float value = v1 * (1 - alpha) + v2 * alpha;

                        writeLittleEndian(dstBytes, idx, sampleSize, (int) value);
                        idx += sampleSize;
                    }
                }
            } else {
                //unknown format
                return false;
            }
        }

        return true;
    }

    /**
     * Resamples audio buffer to a desired length using the specified source samples. Simply discards frames to fit
     * the destination frame count in linear fashion.
     *
     * @param srcBytes        Underlying data of source
     * @param dstBytes        Underlying data of destination
     * @param srcSampleCount  Number of samples in source
     * @param dstSampleCount  Number of samples in destination
     * @param frameSize       Size of single sample in bytes
     *
     * @return            If the resampling was successful
     */
    public static boolean resampleNearestNeighbor(byte[] srcBytes, byte[] dstBytes, int srcSampleCount, int dstSampleCount, int frameSize) {
        // Truncates instead of rounding; 10 source and 4 destination frames give stretch 3 and
        // copy frames 0, 3, 6 and 9. frameSize is bytes per frame, and each frame is copied whole.
        final float stretch = (float) (srcSampleCount - 1) / (float) (dstSampleCount - 1);

        int idx = 0;

        for (int i = 0; i < dstSampleCount; ++i) {
            int srcIdx = ((int) (i * stretch)) * frameSize;

            for (int s = 0; s < frameSize; ++s) {
                dstBytes[idx++] = srcBytes[srcIdx + s];
            }
        }

        return true;
    }

    /**
     * Least significant byte first, so bytes 0x34, 0x12 give 0x1234. Lengths below 4 always give a
     * non-negative result.
     */
    public static int combineLittleEndian(byte[] src, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value += (src[offset + i] & 0xFF) << (i * 8);
        }
        return value;
    }

    /**
     * Writes the lowest length bytes, least significant first; higher bits are dropped.
     */
    public static void writeLittleEndian(byte[] dst, int offset, int length, int value) {
        for (int i = 0; i < length; i++) {
            dst[offset + i] = (byte) ((value >> (i * 8)) & 0xFF);
        }
    }
}
