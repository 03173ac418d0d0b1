/*
 * Decodes an image from a stream with ImageIO and, when that yields nothing for data starting with
 * the JPEG start bytes, falls back to JpegUtils, which parses the header and then decodes and
 * converts the pixels. One buffered wrapper is marked and reset, so each attempt reads from the
 * start, and both streams are closed on every exit.
 */
package de.zendemex.mtsdk.util.imaging;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * The Class ImageUtils.
 */
@SuppressWarnings("restriction")
public class ImageUtils {

	/**
	 * The Enum ColorFormat.
	 */
	public static enum ColorFormat {
		GREY, GREY_ALPHA, COLOR, COLOR_ALPHA;
	}

	/**
	 * Read image.
	 *
	 * @param inStream
	 *            the input stream
	 * @return the image
	 * @throws java.io.IOException
	 *             if an I/O error occurs
	 */
	public static BufferedImage readImage(final InputStream inStream) throws IOException {
		BufferedImage bufferedImage = null;
		final BufferedInputStream bufferedStream = new BufferedInputStream(inStream);
		try {

		// Up to 8 bytes are sniffed for the JPEG check; the loop repeats because one read may
		// return fewer bytes than asked, and stops at 8 bytes or at end of stream, leaving
		// unfilled slots zero.
		int bytesCount = 0;
		int bufferSize = 8;
		byte[] buffer = new byte[bufferSize];
		int read = 0;

		bufferedStream.mark(bufferSize);
		while ((read = bufferedStream.read(buffer, bytesCount, bufferSize - bytesCount)) != -1
				&& (bytesCount += read) < bufferSize) {
			continue;
		}
		bufferedStream.reset();

		Exception cause = null;

		// A mark limit of Integer.MAX_VALUE keeps every byte ImageIO consumes, so the reset can
		// still return to the start however far it read.
		bufferedStream.mark(Integer.MAX_VALUE);
		try {
			bufferedImage = ImageIO.read(bufferedStream);
		} catch (final Exception e) {
			cause = e;
		} finally {
			if (null == bufferedImage) {
				bufferedStream.reset();
			}
		}

		if (bufferedImage == null && JpegUtils.isJpegFile(buffer)) {
			JpegUtils.JPEGHeader jpegHeader = null;
			try {
				jpegHeader = JpegUtils.tryReadJpegHeader(bufferedStream, jpegHeader);
				// read image
				bufferedImage = JpegUtils.tryDecode(bufferedImage, bufferedStream, jpegHeader);
			} catch (final Exception e) {
				if (null != cause) {
					e.printStackTrace();
				}
				cause = e;
				bufferedStream.reset();
				if (bufferedImage != null) {
					bufferedImage.flush();
					bufferedImage = null;
				}
			}
		}

		if (bufferedImage == null) {
			if (cause != null) {
				cause.printStackTrace();
			}
			// The cause is the last failure seen, or null when no step threw, for example when
			// ImageIO returned null and the data is not JPEG.
			throw new RuntimeException(cause);
		}
		return bufferedImage;
		} finally {
			bufferedStream.close();
			inStream.close();
		}
	}

	/**
	 * The Class IncompleteHeaderException.
	 */
	public static class IncompleteHeaderException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * The Class ImageDecodingException.
	 */
	public static class ImageDecodingException extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
