package de.zendemex.mtsdk.video;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Plays media through JVideoMediaPlayer with OpenAL (-DenableJOAL=true); OpenAL Soft's "wave"
 * output, set up through the file that ALSOFT_CONF names, stands in for the sound device.
 */
class JVideoMediaPlayerTest {

	@TempDir
	static File dir;
	static File output;

	@BeforeAll
	static void soundGoesToAFile() throws Exception {
		output = new File(dir, "openal-out.wav");
		Files.writeString(Path.of(System.getenv("ALSOFT_CONF")), "[general]\ndrivers=wave\nsample-type=int16\nchannels=mono\n"
				+ "frequency=44100\n[wave]\nfile=" + output + "\n");
		System.setProperty("enableJOAL", "true");
	}

	@Test
	void soundOfAFileReachesTheOutputDevice() throws Exception {
		File tone = TestMedia.create(dir, "tone.m4a", TestMedia.TONE);
		JVideoMediaPlayer player = new JVideoMediaPlayer(true);
		player.setVideoURI(tone.toURI());
		player.openMedia();
		player.play();
		// as a SoundContainer does on each frame
		for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
			player.gotoBestVideoFrameForThisMoment(0);
		}
		assertTrue(player.isPlaying());
		player.dispose();

		// 16 bit mono samples at 44.1 kHz after the "data" chunk header; half a second of the 440 Hz tone
		// crosses zero 440 times
		byte[] wave = Files.readAllBytes(output.toPath());
		int data = new String(wave, "ISO-8859-1").indexOf("data") + 8;
		ByteBuffer samples = ByteBuffer.wrap(wave, data, wave.length - data).slice().order(ByteOrder.LITTLE_ENDIAN);
		int first = 0;
		while (first < samples.limit() / 2 && Math.abs(samples.getShort(first * 2)) < 1000) {
			first++;
		}
		assertTrue((first + 22050 + 4410) * 2 < samples.limit(), "no tone in " + output);
		int crossings = 0;
		for (int i = first + 4410; i < first + 4410 + 22050; i++) {
			if ((samples.getShort(i * 2) < 0) != (samples.getShort(i * 2 + 2) < 0)) {
				crossings++;
			}
		}
		assertEquals(440, crossings, 20);
	}
}
