/*
 * Exercises JVideo end to end against a 2 s clip that TestMedia makes once for the whole class. A
 * Recorder listener asks for 8 kHz 16-bit mono sound. For each decoded frame it samples the centre
 * pixel, once as RGB and once as luma, and it appends all sound to one buffer. The tests decode by
 * calling processNextDataPacket until it returns false, then check frame count, timing, colours
 * and the zero crossings of the tone. Other tests cover reading through data input providers,
 * seeking and rewinding, refusing a non-media file, and a JMediaPlayer whose frame processor
 * throws.
 */
package de.zendemex.jvideo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.jvideo.input.FileDataInputProvider;
import de.zendemex.jvideo.input.InputStreamDataInputProvider;
import de.zendemex.swing.IconVideoFrameProcessor;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives JVideo, and through it the jvideo native library, on a short file made by ffmpeg.
 */
class JVideoTest {

	/**
	 * JUnit injects this static directory once for the class, so the media file made in setUp is
	 * shared by every test and deleted after the class.
	 */
	@TempDir
	static File dir;
	static File media;

	/**
	 * Runs once before any test: the natives must be loaded before any JVideo is built, and every
	 * test reuses the one ffmpeg file, so a failure here fails every test in the class.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		TestMedia.loadNatives();
		media = TestMedia.create(dir, "redblue.mkv");
	}

	/** Records the frames and sound a JVideo hands out, asking for 16 bit mono sound at 8 kHz. */
	static class Recorder implements MediaListener {
		final List<Long> framePositions = new ArrayList<>();
		final List<Color> frameColors = new ArrayList<>();
		final List<Integer> lumas = new ArrayList<>();
		/**
		 * 1 << 20 bytes hold 524288 16-bit samples; the roughly 16000 samples of the 2 s clip at 8
		 * kHz take about 32 KB; a put past capacity would throw BufferOverflowException.
		 */
		final ByteBuffer sound = ByteBuffer.allocate(1 << 20).order(ByteOrder.LITTLE_ENDIAN);
		AudioStream audioStream;

		@Override
		public void initializeVideo(VideoStream stream) {
		}

		@Override
		public void initializeAudio(AudioStream stream) {
			audioStream = stream;
			// The test asserts that the getters report exactly these requests: 16 bits, 1 channel,
			// 8000 Hz, integer and interleaved.
			stream.requestSampleIsPlanar(false);
			stream.requestSampleIsInteger(true);
			stream.requestSampleSizeInBits(16);
			stream.requestChannelCount(1);
			stream.requestSampleRate(8000);
		}

		@Override
		public void newVideoFrame(RawVideoFrame frame) {
			// The RGB buffer is refreshed before it is read; (32, 24) is the centre of the 64x48
			// frame.
			frame.updateRGBDataBuffer();
			BufferedImage image = frame.getRGBDataBuffer().createCompatibleImage();
			frame.getRGBDataBuffer().writeToCompatibleImage(image);
			frame.updateYUVDataBuffer();
			framePositions.add(frame.getPosMicros());
			frameColors.add(new Color(image.getRGB(32, 24)));
			// Luma of the same pixel: plane 0 is indexed by row times its line size, which may be
			// wider than 64, plus column; & 0xff turns the signed byte into 0 to 255.
			lumas.add(frame.getYUVDataBuffer().getData(0).get(24 * frame.getYUVDataBuffer().getDataLineSize(0) + 32) & 0xff);
			// Released only after both buffers have been read.
			frame.release();
		}

		@Override
		public AudioBufferCarrier getNextAudioBufferCarrier() {
			return new AudioBufferCarrier() {
				AudioBuffer buffer;

				@Override
				public void handleNewData() {
					// Appends the buffer's remaining bytes; position, duration and free are
					// ignored, so the recording is one continuous stream.
					sound.put(buffer.getBuffer());
				}

				@Override
				public void free() {
				}

				@Override
				public AudioBuffer getAudioBuffer() {
					return buffer;
				}

				@Override
				public void setAudioBuffer(AudioBuffer audioBuffer) {
					buffer = audioBuffer;
				}

				@Override
				public void setPosMicros(long posMicros) {
				}

				@Override
				public void setDurationMicros(long durMicros) {
				}
			};
		}

		/**
		 * Feeds packets until at least one new frame is recorded or input ends; if input ends
		 * first, get(count) throws IndexOutOfBoundsException and the test fails.
		 */
		Color nextFrameColor(JVideo video) throws InterruptedException {
			int count = frameColors.size();
			while (frameColors.size() == count && video.processNextDataPacket()) ;
			return frameColors.get(count);
		}
	}

	/**
	 * Loose thresholds leave room for colour error from the lossy codec.
	 */
	static boolean isRed(Color c) {
		return c.getRed() > 200 && c.getGreen() < 50 && c.getBlue() < 50;
	}

	static boolean isBlue(Color c) {
		return c.getBlue() > 200 && c.getRed() < 50 && c.getGreen() < 50;
	}

	@Test
	void decodesPicturesAndSoundOfAFile() throws Exception {
		Recorder recorder = new Recorder();
		JVideo video = new JVideo(null, recorder);
		video.openFile(media);

		assertTrue(video.hasVideo() && video.hasAudio());
		assertEquals(64, video.getWidth());
		assertEquals(48, video.getHeight());
		assertEquals(10.0, video.getFrameRate(), 0.01);
		// 100000 µs is one frame at 10 fps.
		assertEquals(100000, video.getAverageFrameDurationMicros());
		assertEquals(2.0, video.getDuration(), 0.1);
		assertEquals(16, video.getSampleSizeInBits());
		assertEquals(1, video.getChannelCount());
		assertEquals(8000f, video.getSampleRate());
		assertTrue(video.isSampleSigned() && video.isSampleInteger() && !video.isSamplePlanar());

		while (video.processNextDataPacket()) ;

		// every frame, the last ones held back by the decoder included, in order of time
		assertEquals(20, recorder.framePositions.size());
		for (int i = 0; i < 20; i++) {
			// Frame i must lie within 1 ms of first + i * 100 ms, for example frame 19 at first +
			// 1.9 s, so no frame is skipped or reordered.
			assertEquals(recorder.framePositions.get(0) + i * 100000L, recorder.framePositions.get(i), 1000);
		}
		// The first frame falls in the red second and frame 19 in the blue one.
		assertTrue(isRed(recorder.frameColors.get(0)), recorder.frameColors.get(0).toString());
		assertTrue(isBlue(recorder.frameColors.get(19)), recorder.frameColors.get(19).toString());
		// BT.601 luma of red is 81, of blue 41
		assertEquals(81, recorder.lumas.get(0), 3);
		assertEquals(41, recorder.lumas.get(19), 3);

		// about 2 s of the 440 Hz tone at 8000 16 bit samples a second: 1760 zero crossings
		recorder.sound.flip();
		// Two bytes per sample; 2 s at 8000 Hz gives 16000 samples, with 1200 of slack.
		int samples = recorder.sound.remaining() / 2;
		assertEquals(16000, samples, 1200);
		// Counts sign changes between neighbouring samples; every cycle of the sine changes sign
		// twice.
		int crossings = 0;
		short previous = recorder.sound.getShort();
		for (int i = 1; i < samples; i++) {
			short sample = recorder.sound.getShort();
			if ((previous < 0) != (sample < 0)) {
				crossings++;
			}
			previous = sample;
		}
		assertEquals(1760, crossings, 150);
		video.dispose();
	}

	@Test
	void readsThroughSeekableAndStreamCallbacks() throws Exception {
		Recorder seekable = new Recorder();
		JVideo video = new JVideo(null, seekable);
		// The first pass reads through a provider wrapping one FileInputStream; the second uses a
		// provider given a factory that can open fresh streams.
		video.openDataInput(media.getName(), new FileDataInputProvider(new FileInputStream(media)));
		while (video.processNextDataPacket()) ;
		assertEquals(20, seekable.framePositions.size());
		assertEquals(2.0, video.getDuration(), 0.1);
		video.dispose();

		Recorder stream = new Recorder();
		video = new JVideo(null, stream);
		video.openDataInput(media.getName(), new InputStreamDataInputProvider(() -> new FileInputStream(media)));
		while (video.processNextDataPacket()) ;
		// Both input paths must yield identical frame times and colours.
		assertEquals(seekable.framePositions, stream.framePositions);
		assertEquals(seekable.frameColors, stream.frameColors);
		video.dispose();
	}

	@Test
	void seeksAndRewinds() throws Exception {
		Recorder recorder = new Recorder();
		JVideo video = new JVideo(null, recorder);
		video.openFile(media);

		// seek returns the position it landed on, in microseconds; 1400000 ± 150000 accepts any
		// landing from 1.25 s to 1.55 s, and the next frame from there must be blue.
		long pos = video.seek(1.5);
		assertEquals(1400000, pos, 150000);
		assertTrue(isBlue(recorder.nextFrameColor(video)));
		// Seeking backwards, to 0.2 s, must land in the red first second, within 100000 ± 150000
		// µs.
		pos = video.seek(0.2);
		assertEquals(100000, pos, 150000);
		assertTrue(isRed(recorder.nextFrameColor(video)));

		while (video.processNextDataPacket()) ;
		// Rewinding after the end keeps the file open and restarts near zero with the first, red
		// frame.
		video.rewind();
		assertTrue(video.hasCurrentFile());
		Color first = recorder.nextFrameColor(video);
		assertTrue(isRed(first));
		assertTrue(video.getPosMicros() < 50000);
		video.dispose();
	}

	@Test
	void aFileThatIsNoMediaIsRefused() throws Exception {
		// Plain text under a .mkv name, so the extension alone must not get the file accepted.
		File text = new File(dir, "notes.mkv");
		Files.writeString(text.toPath(), "no video in here");
		Recorder recorder = new Recorder();
		JVideo video = new JVideo(null, recorder);
		assertThrows(IOException.class, () -> video.openFile(text));
		// After the failed open the JVideo holds no file and no streams, yet it still opens the
		// real file below.
		assertFalse(video.hasCurrentFile());
		assertFalse(video.hasVideo() || video.hasAudio());

		video.openFile(media);
		assertTrue(video.hasVideo());
		video.dispose();
	}

	@Test
	void aPlayerWhoseDecodingFailsEndsInError() throws Exception {
		JMediaPlayer player = new JMediaPlayer();
		// A processor that throws on every frame makes decoding fail during prefetch.
		player.setFrameProcessors(new IconVideoFrameProcessor() {
			@Override
			public void handleNewVideoFrame(RawVideoFrame frame) {
				throw new IllegalStateException("broken frame");
			}
		}, null);
		player.openFile(media);
		player.prefetch();
		// Polls up to 500 times at 10 ms, about 5 s, for prefetching to end.
		for (int i = 0; i < 500 && player.isPrefetching(); i++) {
			Thread.sleep(10);
		}
		assertFalse(player.isReady());
		// A failed player reports -1 as its position.
		assertEquals(-1, player.getPosMicros());
		player.dispose();
	}
}
