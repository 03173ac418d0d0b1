/*
 * Static helpers that read null-terminated strings and unsigned 2- or 4-byte integers from byte
 * arrays in either byte order, and that check decoded values, throwing IllegalStateException on a
 * mismatch or a missing terminator.
 */
package de.zendemex.mtsdk.util.imaging;

public class DecodingUtils
{
    public static enum Endianness
    {
        LITTLE_ENDIAN, BIG_ENDIAN
    }

    /**
     * Returns the bytes from pos up to the first zero byte before end, decoded with the platform
     * default charset; the terminator is not included.
     */
    public static String decodeString(byte[] data, int pos, int end)
    {
        for (int i = pos; i < end; i++)
        {
            if ((data[i] & 0xFF) == 0)
            {
                // Found terminator
                return new String(data, pos, i - pos);
            }
        }

        // no terminator found
        throw new IllegalStateException("String is not null-terminated.");
    }

    public static void checkEquals(int b, int value)
    {
        if (b != value)
            throw new IllegalStateException();
    }

    /**
     * Compares the byte as unsigned, so byte -1 equals 255.
     */
    public static void checkEquals(byte b, int value)
    {
        if ((b & 0xFF) != value)
            throw new IllegalStateException();
    }

    public static int decodeUnsignedShort(byte[] data, int pos, Endianness endianness)
    {
        return decodeUnsignedValue(data, pos, 2, endianness);
    }

    public static int decodeUnsignedInt(byte[] data, int pos, Endianness endianness)
    {
        return decodeUnsignedValue(data, pos, 4, endianness);
    }


    /**
     * Builds the value most significant byte first; for little endian it walks the bytes from the
     * last one back. Bytes 0x12 0x34 give 0x1234 big endian and 0x3412 little endian. Four bytes
     * whose first decoded byte is 0x80 or more produce a negative int.
     */
    public static int decodeUnsignedValue(byte[] data, int pos, int size, Endianness endianness)
    {
        int base = 0;

        switch (endianness)
        {
            case BIG_ENDIAN:
                for (int i = 0; i < size; i++)
                {
                    base <<= 8;
                    base += (data[pos + i] & 0xff);
                }
                break;

            case LITTLE_ENDIAN:
                for (int i = 0; i < size; i++)
                {
                    base <<= 8;
                    base += (data[pos + size - 1 - i] & 0xff);
                }
                break;

        }

        return base;
    }
}
