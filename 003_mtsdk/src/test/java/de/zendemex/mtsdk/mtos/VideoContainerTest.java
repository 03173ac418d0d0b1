package de.zendemex.mtsdk.mtos;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.video.TestMedia;
import de.zendemex.mtsdk.viewer.CommandLineParser;
import de.zendemex.mtsdk.viewer.Viewer;

import java.awt.Color;
import java.awt.Robot;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A project with a video (red for a second, then blue) shown by the viewer, looked at on the
 * screen; run under a display (xvfb-run).
 */
class VideoContainerTest {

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
		viewer.getWindow().setVisible(false);
		viewer.dispose();
	}

	private VideoContainer show(String videoAttributes) throws Exception {
		File scene = new File(dir, "scene.xml");
		Files.writeString(scene.toPath(), "<MTProject xmlns=\"http://www.zendemex.de/mtxml\" fillColor=\"#00ff00\" fillAlpha=\"1\">\n"
				+ "<VideoContainer id=\"video\" width=\"320\" height=\"240\" source=\"redblue.mkv\" " + videoAttributes + "/>\n"
				+ "</MTProject>\n");
		viewer = new CommandLineParser(new String[] { "-u", "-g", "320x240+0+0", scene.getPath() }).builderFromArgs().build();
		viewer.show();
		for (MtContainer container : viewer.getProjectManager().getActiveProject().getChildren()) {
			if (container instanceof VideoContainer) {
				return (VideoContainer) container;
			}
		}
		throw new AssertionError("no video container");
	}

	private static boolean red(Color c) {
		return c.getRed() > 150 && c.getGreen() < 60 && c.getBlue() < 60;
	}

	private static boolean blue(Color c) {
		return c.getBlue() > 150 && c.getRed() < 60 && c.getGreen() < 60;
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

	@Test
	void playsPausesAndSeeks() throws Exception {
		VideoContainer video = show("playing=\"true\" keepLastFrame=\"true\"");
		assertTrue(shows(VideoContainerTest::red, 10000), "first frames");
		assertTrue(shows(VideoContainerTest::blue, 3000), "frames change over time");

		video.seek(0.2);
		assertTrue(shows(VideoContainerTest::red, 3000), "seek back");
		video.pause();
		assertTrue(!shows(VideoContainerTest::blue, 1500), "paused");
		video.play();
		assertTrue(shows(VideoContainerTest::blue, 3000), "playing again");
	}

	@Test
	void loopsOnlyWhenAsked() throws Exception {
		show("playing=\"true\"");
		assertTrue(shows(VideoContainerTest::red, 10000));
		// past its end the video stops and the project's background shows
		assertTrue(shows(VideoContainerTest::background, 5000));
		viewer.getWindow().setVisible(false);
		viewer.dispose();

		VideoContainer video = show("playing=\"true\" looping=\"true\"");
		assertTrue(shows(VideoContainerTest::red, 10000));
		Thread.sleep(3000);
		assertTrue(video.isPlaying());
		assertTrue(!shows(VideoContainerTest::background, 1000), "still playing");
	}
}
