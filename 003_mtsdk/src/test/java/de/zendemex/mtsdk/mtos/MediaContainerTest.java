package de.zendemex.mtsdk.mtos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.video.TestMedia;
import de.zendemex.mtsdk.viewer.CommandLineParser;
import de.zendemex.mtsdk.viewer.Viewer;

import java.awt.Color;
import java.awt.Robot;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Projects with a video (red for a second, then blue) or a sound shown by the viewer, looked at on
 * the screen (run under a display, e.g. xvfb-run) and listened to in the file that OpenAL Soft
 * writes in place of a sound device (see src/test/resources/alsoft.conf).
 */
class MediaContainerTest {

	@TempDir
	static File dir;
	static Robot screen;
	Viewer viewer;

	@BeforeAll
	static void makeVideo() throws Exception {
		TestMedia.create(dir, "redblue.mkv", TestMedia.RED_THEN_BLUE);
		screen = new Robot();
	}

	@AfterEach
	void closeViewer() {
		if (viewer != null) {
			close(viewer);
		}
	}

	/** Stops drawing first: Viewer.dispose ends the project before the canvas stops drawing it. */
	private static void close(Viewer viewer) {
		viewer.getCanvas().stop();
		viewer.getWindow().setVisible(false);
		viewer.dispose();
	}

	private static String[] viewerArguments(String media) throws Exception {
		File scene = new File(dir, "scene.xml");
		Files.writeString(scene.toPath(), "<MTProject xmlns=\"http://www.zendemex.de/mtxml\" fillColor=\"#00ff00\" fillAlpha=\"1\">\n"
				+ media + "\n</MTProject>\n");
		return new String[] { "-u", "-g", "320x240+0+0", scene.getPath() };
	}

	private static String video(String source, String attributes) {
		return "<VideoContainer id=\"video\" width=\"320\" height=\"240\" source=\"" + source + "\" " + attributes + "/>";
	}

	private MtContainer show(String media) throws Exception {
		viewer = new CommandLineParser(viewerArguments(media)).builderFromArgs().build();
		viewer.show();
		return viewer.getProjectManager().getActiveProject().getChildren().get(0);
	}

	private static boolean red(Color c) {
		return c.getRed() > 150 && c.getGreen() < 60 && c.getBlue() < 60;
	}

	private static boolean blue(Color c) {
		return c.getBlue() > 150 && c.getRed() < 60 && c.getGreen() < 60;
	}

	private static boolean green(Color c) {
		return c.getGreen() > 90 && c.getGreen() < 150 && c.getRed() < 60 && c.getBlue() < 60;
	}

	private static boolean background(Color c) {
		return c.getGreen() > 150 && c.getRed() < 60 && c.getBlue() < 60;
	}

	/** Waits up to the given time for the centre of the video to show what is asked for. */
	private static boolean shows(Predicate<Color> what, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (what.test(screen.getPixelColor(160, 120))) {
				return true;
			}
		}
		return false;
	}

	/** The file that OpenAL Soft writes in place of a sound device. */
	private static File soundOutput() throws Exception {
		File output = null;
		for (String line : Files.readAllLines(Path.of(System.getenv("ALSOFT_CONF")))) {
			if (line.startsWith("file=")) {
				output = new File(line.substring(5));
			}
		}
		return output;
	}

	/** The 16 bit mono samples at 44.1 kHz after the "data" chunk header written past the given length. */
	private static ShortBuffer soundSince(long before) throws Exception {
		byte[] wave = Files.readAllBytes(soundOutput().toPath());
		int data = new String(wave, StandardCharsets.ISO_8859_1).indexOf("data") + 8;
		int start = (int) Math.max(data, before);
		start += (start - data) % 2;
		return ByteBuffer.wrap(wave, start, wave.length - start).slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
	}

	@Test
	void playsPausesAndSeeks() throws Exception {
		VideoContainer video = (VideoContainer) show(video("redblue.mkv", "playing=\"true\" keepLastFrame=\"true\""));
		assertTrue(shows(MediaContainerTest::red, 10000), "first frames");
		assertTrue(shows(MediaContainerTest::blue, 3000), "frames change over time");

		video.seek(0.2);
		assertTrue(shows(MediaContainerTest::red, 3000), "seek back");
		video.pause();
		assertTrue(!shows(MediaContainerTest::blue, 1500), "paused");
		video.play();
		assertTrue(shows(MediaContainerTest::blue, 3000), "playing again");
	}

	@Test
	void showsTheColoursOfTheVideo() throws Exception {
		show(video("redblue.mkv", "playing=\"true\" keepLastFrame=\"true\""));
		// full red, not the duller red of a wrong conversion factor
		assertTrue(shows(c -> c.getRed() > 230 && c.getGreen() < 40 && c.getBlue() < 40, 10000),
				"full red: " + screen.getPixelColor(160, 120));
	}

	@Test
	void loopsOnlyWhenAsked() throws Exception {
		VideoContainer once = (VideoContainer) show(video("redblue.mkv", "playing=\"true\""));
		assertTrue(shows(MediaContainerTest::red, 10000));
		// past its end the video stops and the project's background shows
		assertTrue(shows(MediaContainerTest::background, 5000));
		assertTrue(!once.isPlaying());
		close(viewer);

		// a looping clip plays each pass to its end before it starts again
		TestMedia.create(dir, "rgb.mkv", TestMedia.RED_GREEN_BLUE);
		show(video("rgb.mkv", "playing=\"true\" looping=\"true\""));
		assertTrue(shows(MediaContainerTest::red, 10000));
		for (int pass = 1; pass <= 2; pass++) {
			assertTrue(shows(MediaContainerTest::green, 3000), "green in pass " + pass);
			assertTrue(shows(MediaContainerTest::blue, 3000), "blue in pass " + pass);
			assertTrue(shows(MediaContainerTest::red, 3000), "red after pass " + pass);
		}
		close(viewer);

		// so does a looping sound: its last second, a 1 kHz tone after 2 s of 440 Hz, is heard on
		// every pass, as runs of 50 ms spans of 100 zero crossings
		TestMedia.create(dir, "tones.m4a", TestMedia.TONE_THEN_HIGHER);
		long before = soundOutput().length();
		show("<SoundContainer id=\"sound\" source=\"tones.m4a\" playing=\"true\" looping=\"true\"/>");
		Thread.sleep(7000);
		close(viewer);
		viewer = null;
		ShortBuffer samples = soundSince(before);
		int lastSeconds = 0;
		for (int span = 0, run = 0; (span + 1) * 2205 < samples.limit(); span++) {
			int crossings = 0;
			for (int i = span * 2205; i < (span + 1) * 2205; i++) {
				if ((samples.get(i) < 0) != (samples.get(i + 1) < 0)) {
					crossings++;
				}
			}
			run = Math.abs(crossings - 100) < 10 ? run + 1 : 0;
			lastSeconds += run == 16 ? 1 : 0;
		}
		assertEquals(2, lastSeconds);
	}

	@Test
	void withoutTheNativeLibraryTheProjectKeepsRunning() throws Exception {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp"));
		List<String> classPath = new ArrayList<>();
		for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator)) {
			if (!entry.contains("jvideo-natives")) {
				classPath.add(entry);
			}
		}
		command.add(String.join(File.pathSeparator, classPath));
		command.add(Viewer.class.getName());
		command.addAll(List.of(viewerArguments(video("redblue.mkv", "playing=\"true\""))));
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "viewer.log")).start();
		try {
			assertTrue(shows(MediaContainerTest::background, 15000), "the project shows");
			assertTrue(!shows(MediaContainerTest::red, 2000));
			assertTrue(process.isAlive());
			assertTrue(Files.readString(new File(dir, "viewer.log").toPath()).contains("libav media playing not supported"));
		} finally {
			process.destroyForcibly();
			assertTrue(process.waitFor(10, TimeUnit.SECONDS));
		}
	}

	@Test
	void soundOfAProjectReachesTheOutputDevice() throws Exception {
		TestMedia.create(dir, "tone.m4a", TestMedia.TONE);
		// the device writes from when OpenAL starts, all that plays in this program
		long before = soundOutput().length();
		SoundContainer sound = (SoundContainer) show("<SoundContainer id=\"sound\" source=\"tone.m4a\" playing=\"true\"/>");
		Thread.sleep(1500);
		assertTrue(sound.isPlaying());
		close(viewer);
		viewer = null;

		// half a second of the 1 kHz tone crosses zero 1000 times
		ShortBuffer samples = soundSince(before);
		int first = 0;
		while (first < samples.limit() && Math.abs(samples.get(first)) < 1000) {
			first++;
		}
		assertTrue(first + 4410 + 22050 < samples.limit(), "no tone in " + soundOutput());
		int crossings = 0;
		for (int i = first + 4410; i < first + 4410 + 22050; i++) {
			if ((samples.get(i) < 0) != (samples.get(i + 1) < 0)) {
				crossings++;
			}
		}
		assertEquals(1000, crossings, 40);
	}
}
