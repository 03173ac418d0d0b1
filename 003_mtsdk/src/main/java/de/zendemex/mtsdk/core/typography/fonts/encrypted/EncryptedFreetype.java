/*
 * Extends the native font wrapper so fonts can be loaded from files in a versioned XOR format, by
 * overriding the loader's readFile hook to strip that format and pass plain font bytes on. A
 * version-1 file is one version byte, then a 1024-byte random key, then every font byte XORed with
 * the key repeated cyclically. The provider writes and reads this layout through one shared loop.
 * The static helpers and main convert plain font files on disk into this format and are not used
 * while loading.
 */
package de.zendemex.mtsdk.core.typography.fonts.encrypted;

import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography.fonts.freetype.Freetype;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class EncryptedFreetype extends Freetype {

    public EncryptedFreetype() throws FontException {
    }

    @Override
    protected ByteBuffer readFile(String path) throws FileNotFoundException, IOException {
        // super returns null when no file exists at the path; that null passes straight through,
        // so the memory load in Freetype reports failure.
        ByteBuffer buffer = super.readFile(path);
        if (buffer == null) {
            return null;
        }
        // Rewinds so that the version-1 provider's relative reads start at the version byte.
        buffer.rewind();
        return decrypt(buffer);
    }

    private ByteBuffer decrypt(ByteBuffer buffer) {
        // Absolute get(0) peeks at the version byte without moving the position; any version other
        // than 1 yields null, which makes the memory load fail.
        switch (buffer.get(0)) {
            case 1:
                return new EncryptDecryptProviderV1().decrypt(buffer);
            default:
                return null;
        }
    }

    private ByteBuffer encrypt(ByteBuffer buffer) {
        return new EncryptDecryptProviderV1().encrypt(buffer);
    }

    public static class EncryptDecryptProviderV1 implements EncryptDecryptProvider {

        @Override
        public ByteBuffer encrypt(ByteBuffer buffer) {
            // Output holds the version byte, the 1024-byte key and one byte per input byte, so a
            // 2000-byte font gives 3025 bytes.
            ByteBuffer out = ByteBuffer.allocate(buffer.capacity() + 1 + 1024);
            out.put((byte) 1);
            byte[] hash = new byte[1024];
            for (int i = 0; i < hash.length; i++) {
                // Math.random times 255, truncated to int, gives each key byte a value from 0 to
                // 254.
                hash[i] = (byte) (int) (Math.random() * 255);
                out.put(hash[i]);
            }

            process(buffer, out, hash);
            // Both buffers are rewound so the caller can read the output from the version byte and
            // reuse the input.
            buffer.rewind();
            out.rewind();
            return out;
        }

        @Override
        public ByteBuffer decrypt(ByteBuffer buffer) {
            // The relative get consumes the version byte, so the key loop below starts at offset
            // 1.
            if ((buffer.get() & 0xff) != 1) {
                return null;
            }
            // read hash
            byte[] hash = new byte[1024];
            for (int i = 0; i < hash.length; i++) {
                hash[i] = buffer.get();
            }
            // Sizes the result as the inverse of encrypt: 3025 bytes in give a 2000-byte result,
            // in a heap buffer that Freetype copies into a direct one before the native load.
            ByteBuffer out = ByteBuffer.allocate(buffer.capacity() - 1 - 1024);
            process(buffer, out, hash);
            out.rewind();
            return out;
        }

        /**
         * Input byte n is XORed with key byte n mod 1024, so byte 1024 reuses key[0]; because XOR
         * undoes itself, encrypt and decrypt share this loop.
         */
        private void process(ByteBuffer in, ByteBuffer out, byte[] hash) {
            int idx = 0;
            while (in.hasRemaining()) {
                out.put((byte) ((in.get() & 0xff) ^ (hash[idx] & 0xff)));
                idx = (idx + 1) % hash.length;
            }
        }
    }

    /**
     * Lets each format version supply both directions; the version-1 provider is the only
     * implementation here.
     */
    public static interface EncryptDecryptProvider {

        ByteBuffer encrypt(ByteBuffer buffer);

        ByteBuffer decrypt(ByteBuffer buffer);
    }

    private static ByteBuffer readFile(File file) throws IOException {
        // Allocates a heap buffer sized from the file length in one step; the file is then copied
        // in 1024-byte chunks, and the buffer is rewound before it is returned.
        ByteBuffer buffer = ByteBuffer.allocate((int) file.length());

        byte[] b = new byte[1024];
        FileInputStream in = new FileInputStream(file);
        int read;
        while ((read = in.read(b)) != -1) {
            buffer.put(b, 0, read);
        }
        in.close();
        buffer.rewind();
        return buffer;
    }

    private static void writeFile(File file, ByteBuffer buffer) throws IOException {
        byte[] b = new byte[1024];
        FileOutputStream out = new FileOutputStream(file);
        while (buffer.hasRemaining()) {
            int len = Math.min(b.length, buffer.remaining());
            buffer.get(b, 0, len);
            out.write(b, 0, len);
        }
        out.close();
        // Rewinds after writing so the buffer can be read again from the start.
        buffer.rewind();
    }

    private static void encrypt(File src, File dst) throws IOException {
        ByteBuffer buffer = readFile(src);
        buffer = new EncryptDecryptProviderV1().encrypt(buffer);
        writeFile(dst, buffer);
    }

    private static void decrypt(File src, File dst) throws IOException {
        ByteBuffer buffer = readFile(src);
        buffer = new EncryptDecryptProviderV1().decrypt(buffer);
        writeFile(dst, buffer);
    }

    public static void main(String[] args) throws IOException {
        // Converts four font files into files with the .x extension in the same folder; each call
        // reads the whole file, prepends a fresh random key and writes the result.
        encrypt(new File("C:\\Users\\developer\\git\\project\\app\\template\\fonts\\BundesSansOffice-Bold.ttf"), new File("C:\\Users\\developer\\git\\project\\app\\template\\fonts\\BundesSansOffice-Bold.x"));
        encrypt(new File("C:\\Users\\developer\\git\\project\\app\\template\\fonts\\BundesSansOffice-Regular.ttf"), new File("C:\\Users\\developer\\git\\project\\app\\template\\fonts\\BundesSansOffice-Regular.x"));
        encrypt(new File("C:\\Users\\developer\\git\\project\\app\\template\\fonts\\BundesSerifOffice-Bold.ttf"), new File("C:\\Users\\developer\\git\\project\\app\\template\\fonts\\BundesSerifOffice-Bold.x"));
        encrypt(new File("C:\\Users\\developer\\git\\project\\app\\template\\fonts\\BundesSerifOffice-Regular.ttf"), new File("C:\\Users\\developer\\git\\project\\app\\template\\fonts\\BundesSerifOffice-Regular.x"));
    }

}
