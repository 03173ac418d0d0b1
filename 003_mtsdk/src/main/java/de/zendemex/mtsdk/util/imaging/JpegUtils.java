/*
 * Recovers the color encoding of a JPEG and converts its pixels to RGB. tryReadJpegHeader buffers
 * a growing prefix of the stream and hands it to parseJPEGHeader. parseJPEGHeader walks the marker
 * segments up to the start of scan, gathers the frame's component count and the JFIF, Exif, ICC
 * and Adobe segments, and picks a ColorSpace. tryDecode then decodes the raster with a codec found
 * by reflection when the class loads, and lets that ColorSpace fill an RGB image.
 */
package de.zendemex.mtsdk.util.imaging;

import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import de.zendemex.mtsdk.util.imaging.ColorSpaceUtils.ColorSpace;
import de.zendemex.mtsdk.util.imaging.ExifUtils.ExifData;
import de.zendemex.mtsdk.util.imaging.ImageUtils.IncompleteHeaderException;

/**
 * The Class JpegUtils.
 */
@SuppressWarnings({ "restriction" })
public class JpegUtils {

	/** The Constant log. */
	private static final Logger log = Logger.getLogger(JpegUtils.class.getName());

	/** The create jpeg decoder method. */
	private static Method jpegCodecMethod_createJPEGDecoder;

	/** The decode as raster method. */
	private static Method jpegImageDecoder_decodeAsRaster;

	static {
		// If the codec classes are absent the failure is only logged, both fields stay null, and
		// tryDecode returns its input image unchanged.
		try {
			final Class<?> jpegCodecClass = Class.forName("com.sun.image.codec.jpeg.JPEGCodec");
			final Class<?> jpegImageDecoderClass = Class.forName("com.sun.image.codec.jpeg.JPEGImageDecoder");

			jpegCodecMethod_createJPEGDecoder = jpegCodecClass.getMethod("createJPEGDecoder", InputStream.class);
			jpegImageDecoder_decodeAsRaster = jpegImageDecoderClass.getMethod("decodeAsRaster", (Class[]) null);
		} catch (final Exception e) {
			log.severe(e.getMessage());
		}
	}

	/**
	 * The Class JPEGHeader.
	 */
	public static class JPEGHeader {

		/** The encoding. */
		ColorSpace encoding;

		/** The icc profile. */
		ICC_Profile iccProfile;

		/** The exif data. */
		ExifData exifData;
	}

	/**
	 * Try decode.
	 *
	 * @param bufferedImage
	 *            the buffered image
	 * @param bufferedStream
	 *            the buffered stream
	 * @param jpegHeader
	 *            the jpeg header
	 * @return the buffered image
	 * @throws IllegalAccessException
	 *             the illegal access exception
	 * @throws InvocationTargetException
	 *             the invocation target exception
	 * @throws java.io.IOException
	 *             if an I/O error occurs
	 */
	static BufferedImage tryDecode(BufferedImage bufferedImage, final BufferedInputStream bufferedStream,
			final JPEGHeader jpegHeader) throws IllegalAccessException, InvocationTargetException, IOException {
		// A null header means parsing failed, so no decode is tried.
		if (jpegHeader == null) {
			return null;
		}
		if (jpegCodecMethod_createJPEGDecoder != null && jpegImageDecoder_decodeAsRaster != null) {

			final Object decoder = jpegCodecMethod_createJPEGDecoder.invoke(null, bufferedStream);
			final Raster srcRaster = (Raster) jpegImageDecoder_decodeAsRaster.invoke(decoder, (Object[]) null);

			bufferedImage = new BufferedImage(srcRaster.getWidth(), srcRaster.getHeight(), BufferedImage.TYPE_INT_RGB);

			// Converts the decoded samples into the new image's raster; iccProfile is null when no
			// ICC segment was found or the profile could not be parsed.
			jpegHeader.encoding.transformToRGB(srcRaster, bufferedImage.getRaster(), jpegHeader.iccProfile);
		}
		return bufferedImage;
	}

	/**
	 * Try read jpeg header.
	 *
	 * @param bufferedStream
	 *            the buffered stream
	 * @param jpegHeader
	 *            the jpeg header
	 * @return the jPEG header
	 * @throws java.io.IOException
	 *             if an I/O error occurs
	 */
	static JPEGHeader tryReadJpegHeader(final BufferedInputStream bufferedStream, JPEGHeader jpegHeader)
			throws IOException {

		// The prefix size doubles, 128000 to 256000 to 512000 and so on, while the header stays
		// incomplete and each read fills the whole buffer.
		int headerBufferSize = 128000;

		while (true) {
			byte[] bufferHeader = new byte[headerBufferSize];
			int bytesCount = 0;
			int read = 0;
			// The mark limit equals the buffer size, so the reset returns the stream to where it
			// stood before the read, and the decoder later starts at the image start.
			bufferedStream.mark(headerBufferSize);
			while ((read = bufferedStream.read(bufferHeader, bytesCount, headerBufferSize - bytesCount)) != -1
					&& (bytesCount += read) < headerBufferSize) {
				continue;
			}
			bufferedStream.reset();

			try {
				jpegHeader = parseJPEGHeader(bufferHeader, bytesCount);
				break;
			} catch (final IncompleteHeaderException e) {
				// Breaking out returns the header passed in, which readImage passes as null.
				if (bytesCount < headerBufferSize) {
					// the whole stream has been read, a larger buffer cannot complete the header
					log.severe("Incomplete JPEG header after " + bytesCount + " bytes");
					break;
				}
				headerBufferSize *= 2;
				if (log.isLoggable(Level.FINER)) {
					log.finer("Increasing header buffer size to: " + headerBufferSize);
				}
			} catch (final Exception e) {
				// Other failures, such as a byte outside any marker, also end the loop with the
				// header passed in.
				log.severe("Error reading JPEG header: " + e);
				e.printStackTrace();
				break;
			}
		}
		return jpegHeader;
	}

	/**
	 * Checks if is jpeg file.
	 *
	 * @param buffer
	 *            the buffer
	 * @return true, if is jpeg file
	 */
	static boolean isJpegFile(final byte[] buffer) {
		// Tests for the start-of-image marker FF D8 followed by the FF of the next marker; the
		// buffer must hold at least three bytes.
		return (buffer[0] & 0xFF) == 0xFF && (buffer[1] & 0xFF) == 0xD8 && (buffer[2] & 0xFF) == 0xFF;
	}

	/**
	 * Parses the jpeg header.
	 *
	 * @param data
	 *            the data
	 * @param dataLength
	 *            the data length
	 * @return the jPEG header
	 * @throws ImageUtils.IncompleteHeaderException
	 *             the incomplete header exception
	 * @throws java.io.IOException
	 *             if an I/O error occurs
	 */
	public static JPEGHeader parseJPEGHeader(final byte[] data, final int dataLength)
			throws IncompleteHeaderException, IOException {
		final JPEGHeader jpegHeader = new JPEGHeader();
		int pos = 0;
		boolean isMarker = false;
		boolean stopDecoding = false;
		boolean hasApp0Marker = false;
		boolean hasApp14Marker = false;
		// Both values stay -1 when no Adobe segment or no frame header is seen.
		int app14ColorTransform = -1;
		int sofComponentCount = -1;
		ByteArrayOutputStream iccProfileStream = null;
		ColorSpace encoding = ColorSpace.Unknown;
		byte b;

		try {
			while (pos < dataLength && !stopDecoding) {
				b = data[pos];

				// Each 0xFF sets the marker flag and is skipped, so fill bytes before a marker
				// code are tolerated.
				if ((b & 0xFF) == 0xFF) {
					isMarker = true;
					pos++;
					continue;
				} else if (isMarker && (b & 0xFF) == 0xD8) {
					pos++;
					continue;
				} else if (!isMarker) {
					// Parsing fails when a byte outside a marker is found where a marker should
					// start.
					throw new IllegalStateException("Invalid marker position");
				}

				pos++;
				// pos now points at the two length bytes; both must lie inside the read data, or a
				// longer prefix is needed.
				if (pos + 1 >= dataLength) {
					throw new IncompleteHeaderException();
				}
				// Big-endian length that counts its own two bytes, so pos + length is the next
				// marker; bytes 00 10 give 16.
				final int length = ((data[pos] & 0xFF) << 8) + (data[pos + 1] & 0xFF);

				switch (b & 0xF0) {
				case 0xC0:
					switch (b & 0x0F) {
					// C4, C8 and CC fall in the C0 range but are not frame headers, so they carry
					// no component count.
					case 0x04:
					case 0x08:
					case 0x0C:
						break;

					default:
						// After length (2), precision (1), height (2) and width (2), offset 7 of a
						// frame header holds the component count.
						sofComponentCount = data[pos + 7] & 0xFF;
						break;
					}
					break;
				case 0xD0:
					// Start of scan ends the header; the coded data after it is not walked.
					if ((b & 0xFF) == 0xDA) {
						stopDecoding = true;
					}
					break;
				case 0xE0:
					final String markerIdentifier = DecodingUtils.decodeString(data, pos + 2, pos + length);
					switch (b & 0x0F) {
					case 0x00:
						if ("JFIF".equals(markerIdentifier)) {
							hasApp0Marker = true;
						}
						break;
					case 0x01:
						if ("Exif".equals(markerIdentifier)) {
							jpegHeader.exifData = ExifUtils.decodeExifData(data, pos + 2, pos + length);
							// The Exif photometric interpretation is only a first guess; the
							// checks after the loop can replace it.
							switch (jpegHeader.exifData.photometricInterpretation) {
							case ExifUtils.PHOTOMETRIC_RGB:
								encoding = ColorSpace.RGB;
								break;

							case ExifUtils.PHOTOMETRIC_CMYK:
								encoding = ColorSpace.CMYK;
								break;

							case ExifUtils.PHOTOMETRIC_YCbCr:
								encoding = ColorSpace.YCbCr;
								break;
							}

							if (log.isLoggable(Level.FINE)) {
								log.fine("EXIF: PhotometricInterpretation: "
										+ jpegHeader.exifData.photometricInterpretation + " ColorSpace: "
										+ jpegHeader.exifData.colorSpace);
							}
						}
						break;
					case 0x02:
						if ("ICC_PROFILE".equals(markerIdentifier)) {
							// Chunks are appended in the order their segments appear, not by
							// sequence number.
							if (iccProfileStream == null) {
								iccProfileStream = new ByteArrayOutputStream();
							}
							if (pos + length > dataLength) {
								throw new IncompleteHeaderException();
							}
							// A segment shorter than 16 bytes cannot hold the fields before the
							// profile data; a length of 256 leaves 256 - 16 = 240 profile bytes.
							if (length < 2 + 12 + 2) {
								throw new IllegalStateException("Invalid ICC profile segment length");
							}
							if (log.isLoggable(Level.FINER)) {
								log.finer("Reading " + (length - 2 - 12 - 2) + " bytes of ICC profile data (part "
										+ (data[pos + 14] & 0xFF) + "/" + (data[pos + 15] & 0xFF) + ")");
							}
							// skip the length field, the identifier and the chunk sequence numbers
							iccProfileStream.write(data, pos + 2 + 12 + 2, length - 2 - 12 - 2);
						}
						break;
					case 0x0E:
						if ("Adobe".equals(markerIdentifier)) {
							hasApp14Marker = true;
							// After length (2), the five bytes of "Adobe", version (2) and two
							// flag words (4), offset 13 holds the color transform.
							app14ColorTransform = data[pos + 13] & 0xFF;
						}
						break;
					}
					if (log.isLoggable(Level.FINER)) {
						log.finer(
								"E marker: " + Integer.toHexString(b & 0x0F) + " id: "
										+ DecodingUtils.decodeString(data, pos + 2, pos + length));
					}
					break;
				default:
					if (log.isLoggable(Level.FINER)) {
						log.finer("Unknown Marker: " + Integer.toHexString(b & 0xFF));
					}
				}

				if (log.isLoggable(Level.FINER)) {
					log.finer("Pos:" + pos + "; Length: " + length + "; Code: " + Integer.toHexString(b & 0xFF));
				}

				pos += length;
				isMarker = false;
			}

			// Running out of data before the start of scan tells tryReadJpegHeader to retry with a
			// longer prefix.
			if (!stopDecoding) {
				throw new IncompleteHeaderException();
			}

			// The Exif guess is dropped when the sample size its color space reports differs from
			// the frame's component count; without a frame header it is kept.
			if (sofComponentCount != -1 && sofComponentCount != encoding.getSampleSize()) {
				encoding = ColorSpace.Unknown;
			}

			// An Adobe segment overrides the earlier choice: transform 0 picks by component count
			// (4 CMYK, 3 RGB, 1 GRAY), 1 means YCbCr and 2 means YCCK; other values keep it.
			if (hasApp14Marker) {
				switch (app14ColorTransform) {
				case 0:
					if (sofComponentCount == 4) {
						encoding = ColorSpace.CMYK;
					} else if (sofComponentCount == 3) {
						encoding = ColorSpace.RGB;
					} else if (sofComponentCount == 1) {
						encoding = ColorSpace.GRAY;
					}
					break;
				case 1:
					encoding = ColorSpace.YCbCr;
					break;
				case 2:
					encoding = ColorSpace.YCCK;
					break;
				}
			} else if (hasApp0Marker) {
				// Without an Adobe segment, a JFIF file with 1 component is read as GRAY and one
				// with 3 as YCbCr; other counts keep the earlier choice.
				if (sofComponentCount == 1) {
					encoding = ColorSpace.GRAY;
				} else if (sofComponentCount == 3) {
					encoding = ColorSpace.YCbCr;
				}
			}

			jpegHeader.encoding = encoding;

			if (iccProfileStream != null) {
				try {
					iccProfileStream.flush();

					final byte[] iccProfileData = iccProfileStream.toByteArray();
					// The chunks joined in segment order are parsed as one profile; a parse
					// failure is only logged, leaving iccProfile null while the encoding is still
					// returned.
					jpegHeader.iccProfile = ICC_Profile.getInstance(iccProfileData);
					if (log.isLoggable(Level.FINE)) {
						log.fine("Found icc profile");
					}
				} catch (final Exception e) {
					log.severe("Invalid ICC Profile: " + e);
				}
			}

			if (log.isLoggable(Level.FINER)) {
				log.finer("Encoding: " + encoding + " hasApp0Marker: " + hasApp0Marker + " hasApp14Marker: "
						+ hasApp14Marker + " app14ColorTransform: " + app14ColorTransform + " sofComponentsCount: "
						+ sofComponentCount);
			}
			return jpegHeader;
		} finally {
			if (iccProfileStream != null) {
				iccProfileStream.close();
				iccProfileStream = null;
			}
		}
	}
}
