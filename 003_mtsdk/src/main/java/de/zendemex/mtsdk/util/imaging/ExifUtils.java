/*
 * Reads an Exif block from a byte range. It checks the "Exif" header, the byte-order marker and
 * the fixed value 42, then decodes IFD0 and, when their offset tags were seen, the Exif sub-IFD
 * and the interoperability IFD. Only the interoperability index, photometric interpretation and
 * color space are kept. They are stored in an ExifData object together with the byte order and IFD
 * offsets that the IFD walk shares. All offsets count from the byte-order marker six bytes after
 * offset, and malformed or truncated data throws IllegalStateException.
 */
package de.zendemex.mtsdk.util.imaging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ExifUtils
{
    private static final Logger log = Logger.getLogger(ExifUtils.class.getName());

    // Constants
    private static final int EXIF_FORMAT_UNSIGNED_BYTE = 1;
    private static final int EXIF_FORMAT_ASCII_STRING = 2;
    private static final int EXIF_FORMAT_UNSIGNED_SHORT = 3;
    private static final int EXIF_FORMAT_UNSIGNED_LONG = 4;
    private static final int EXIF_FORMAT_UNSIGNED_RATIONAL = 5;
    private static final int EXIF_FORMAT_SIGNED_BYTE = 6;
    private static final int EXIF_FORMAT_UNDEFINED = 7;
    private static final int EXIF_FORMAT_SIGNED_SHORT = 8;
    private static final int EXIF_FORMAT_SIGNED_LONG = 9;
    private static final int EXIF_FORMAT_SIGNED_RATIONAL = 10;
    private static final int EXIF_FORMAT_FLOAT = 11;
    private static final int EXIF_FORMAT_DOUBLE = 12;

    private static final int EXIF_TAG_INTEROP_INDEX = 0x0001;
    private static final int EXIF_TAG_PHOTOMETRIC_INTERPRETATION = 0x0106;
    private static final int EXIF_TAG_EXIF_OFFSET = 0x8769;
    private static final int EXIF_TAG_INTEROP_OFFSET = 0xA005;
    private static final int EXIF_TAG_COLOR_SPACE = 0xA001;


    /**
     * Public codes for values a caller may find in ExifData.photometricInterpretation.
     */
    public static final int PHOTOMETRIC_WHITE_IS_ZERO = 0;
    public static final int PHOTOMETRIC_BLACK_IS_ZERO = 1;
    public static final int PHOTOMETRIC_RGB = 2;
    public static final int PHOTOMETRIC_RGB_PALETTE = 3;
    public static final int PHOTOMETRIC_TRANSPARENCY_MASK = 4;
    public static final int PHOTOMETRIC_CMYK = 5;
    public static final int PHOTOMETRIC_YCbCr = 6;
    public static final int PHOTOMETRIC_CIELab = 8;
    public static final int PHOTOMETRIC_ICCLab = 9;
    public static final int PHOTOMETRIC_ITULab = 10;
    
    /**
     * Public codes for values a caller may find in ExifData.colorSpace.
     */
    public static final int COLORSPACE_sRGB = 0x01;
    public static final int COLORSPACE_AdobeRGB = 0x02;
    public static final int COLORSPACE_WideGamutRGB = 0xFFFD;
    public static final int COLORSPACE_ICCProfile = 0xFFFE;
    public static final int COLORSPACE_Uncalibrated = 0xFFFF;


    /**
     * Result of decodeExifData; the private fields carry parsing state from one IFD decode to the
     * next.
     */
    public static class ExifData
    {
        public  String interopIndex;

        // -1 means undefined
        public int photometricInterpretation = -1;
        public int colorSpace = -1;
 
        private DecodingUtils.Endianness endianness;

        /**
         * IFD offsets relative to the byte-order marker, each -1 until the matching header field
         * or tag is read.
         */
        private int offsetIFD0 = -1;
        private int offsetExif = -1;
        private int offsetInterop = -1;
    }

    public static ExifData decodeExifData(byte[] data, int offset, int end)
    {
        ExifData exifData = new ExifData();

        // Exif header (6), byte order (2), fixed value (2) and offset of 0th IFD (4)
        checkRange(data, offset, 14, end);

        // Decode Exif header
        if (data[offset] != 'E' ||
                data[offset + 1] != 'x' ||
                data[offset + 2] != 'i' ||
                data[offset + 3] != 'f' ||
                data[offset + 4] != 0x00 ||
                data[offset + 5] != 0x00)
            throw new IllegalStateException("Not a valid EXIF format");

        int pos = offset + 6;  // exif data

        int exif_start = pos;


        // Decode endianness
        switch (((data[pos] & 0xFF) << 8) + (data[pos + 1] & 0xFF))
        {
            case 0x4D4D: // "MM"
                // big endian ("Motorola")
                exifData.endianness = DecodingUtils.Endianness.BIG_ENDIAN;
                break;

            case 0x4949: // "II"
                // little endian ("Intel")
                exifData.endianness = DecodingUtils.Endianness.LITTLE_ENDIAN;
                break;

            default:
                throw new IllegalStateException();
        }

        pos += 2;

        // decode fixed 42 value
        DecodingUtils.checkEquals(DecodingUtils.decodeUnsignedShort(data, pos, exifData.endianness), 42);


        pos += 2;
        // Decode offset of 0th IFD
        exifData.offsetIFD0 = DecodingUtils.decodeUnsignedInt(data, pos, exifData.endianness);


        // When IFD0 lies at or past end, only the byte order and the IFD0 offset are known and no
        // tags are read.
        if (exif_start + exifData.offsetIFD0 >= end)
            return exifData;

        pos = exif_start + exifData.offsetIFD0;
        decodeIFD(data, pos, end, exifData);

        // The Exif IFD is decoded before the interoperability offset is checked, so an
        // interoperability offset found inside the Exif IFD is still followed.
        if (exifData.offsetExif != -1)
        {
            pos = exif_start + exifData.offsetExif;
            decodeIFD(data, pos, end, exifData);
        }

        if (exifData.offsetInterop != -1)
        {
            pos = exif_start + exifData.offsetInterop;
            decodeIFD(data, pos, end, exifData);
        }

        return exifData;
    }

    /**
     * Decode a given IFD
     *
     * @param data    the data stream
     * @param offset  start offset of the IFD
     * @param end     end offset
     * @param outData internal container object for all values decoded during the process
     */
    private static void decodeIFD(byte[] data, int offset, int end, ExifUtils.ExifData outData)
    {
        int pos = offset;
        checkRange(data, pos, 2, end);
        int numberOfEntries = DecodingUtils.decodeUnsignedShort(data, pos, outData.endianness);
        pos += 2;

        //DEBUG
        if (log.isLoggable(Level.FINE))
            log.fine("IFD Entries: " + numberOfEntries);


        // Each entry is tag (2), format (2), count (4) and value or value offset (4). After the
        // tag is read, pos + 2 is the count and pos + 6 the value field, and pos += 10 moves to
        // the next entry.
        for (int i = 0; i < numberOfEntries; i++)
        {
            // Each IFD entry consists of 12 bytes
            checkRange(data, pos, 12, end);
            int ifdTag = DecodingUtils.decodeUnsignedShort(data, pos, outData.endianness);
            pos += 2;

            //DEBUG
            if (log.isLoggable(Level.FINE))
                log.fine("EXIF Tag: " + Integer.toHexString(ifdTag));

            switch (ifdTag)
            {
                case EXIF_TAG_INTEROP_INDEX:
                    // The count is decoded but not used. The string is read straight from the
                    // value field up to its zero byte, searching as far as end or the array
                    // length.
                    DecodingUtils.decodeUnsignedInt(data, pos + 2, outData.endianness);

                    outData.interopIndex = DecodingUtils.decodeString(data, pos + 6, Math.min(end, data.length));
                    break;

                case ExifUtils.EXIF_TAG_PHOTOMETRIC_INTERPRETATION:
                    // A short value sits in the first two bytes of the four-byte value field in
                    // both byte orders, so it is read at pos + 6.
                    outData.photometricInterpretation = DecodingUtils.decodeUnsignedShort(data, pos + 6, outData.endianness);
                    break;

                case ExifUtils.EXIF_TAG_COLOR_SPACE:
                    outData.colorSpace = DecodingUtils.decodeUnsignedShort(data, pos + 6, outData.endianness);
                    break;


                case EXIF_TAG_EXIF_OFFSET:
                    // Sub-IFD offsets are only stored here; decodeExifData follows them after this
                    // IFD is done. Tags not listed are skipped.
                    outData.offsetExif = DecodingUtils.decodeUnsignedInt(data, pos + 6, outData.endianness);
                    break;

                case EXIF_TAG_INTEROP_OFFSET:
                    outData.offsetInterop = DecodingUtils.decodeUnsignedInt(data, pos + 6, outData.endianness);
                    break;

            }

            pos += 10;
        }
    }

    /**
     * Throws unless length bytes from pos lie within both end and the array. Comparing with end -
     * length avoids computing pos + length, which could overflow for a large pos.
     */
    private static void checkRange(byte[] data, int pos, int length, int end)
    {
        if (pos < 0 || pos > end - length || pos > data.length - length)
            throw new IllegalStateException("Exif data is truncated or malformed.");
    }

}
