/*
 * Starts the viewer once on experimental.mtxml, after ffmpeg has written media.mp4 beside it, and
 * shares that one ViewerRun across all tests, closing it after the last. Most tests poll
 * screenshots through ViewerRun until a pixel shows the expected colour or 20 seconds pass. Others
 * read the scene through the project's containers, feed object input through an
 * ObjectEventProcessor, or call the volume processor directly.
 */
package de.zendemex.mtsdk.plugin.experimental;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jogamp.openal.AL;

import de.zendemex.mtsdk.core.input.ObjectInput;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.plugin.drawable.ViewerRun;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.mtos.Container;
import de.zendemex.mtsdk.plugin.experimental.videowithaudiocontrol.AudioFrameProcessorWithVolumeControl;
import de.zendemex.mtsdk.plugin.experimental.videowithaudiocontrol.VideoDrawableWithVolumeControl;
import de.zendemex.mtsdk.viewer.ObjectEventProcessor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs experimental.mtxml in the viewer and checks its pixels and scene.
 */
class ExperimentalViewerTest {
	private static ViewerRun run;

	@BeforeAll
	static void start() throws Exception {
		File project = new File(ExperimentalViewerTest.class.getResource("experimental.mtxml").toURI());
		// 2 s of video, red for the first second and blue for the second, with a tone
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-filter_complex",
				"color=c=red:s=64x48:r=10:d=1[a];color=c=blue:s=64x48:r=10:d=1[b];[a][b]concat=n=2[v];sine=f=440:r=44100:d=2[s]",
				"-map", "[v]", "-map", "[s]", "-c:v", "mpeg4", "-c:a", "aac", new File(project.getParentFile(), "media.mp4").getPath())
				.inheritIO().start();
		// A non-zero exit fails setup, so no test runs against a missing or partial media.mp4.
		assertEquals(0, ffmpeg.waitFor());
		// The 200 x 200 window sets the scale for the object input below: a relative x of 0.75
		// lands at screen x 150.
		run = new ViewerRun(project, 200, 200);
	}

	@AfterAll
	static void stop() {
		run.close();
	}

	@Test
	void lineIsDrawnAlongItsPoints() throws Exception {
		assertTrue(run.awaitColor(55, 20, 0xff0000));
		assertTrue(run.awaitColor(100, 45, 0xff0000));
		// (55, 45) shares its x with the first red point and its y with the second, yet must stay
		// black.
		assertTrue(run.awaitColor(55, 45, 0x000000));
	}

	@Test
	void bezierSplineIsDrawnInItsPointColors() throws Exception {
		assertTrue(run.awaitColor(150, 80, 0x00ff00));
	}

	@Test
	void bezierSplineIsDrawnInItsOwnWidthAndColor() throws Exception {
		// 15 pixels off the centre line (y 18), inside a width of 36
		assertTrue(run.awaitColor(130, 33, 0xffff00));
	}

	@Test
	void textContainerShowsItsText() throws Exception {
		// Waits until more than 100 pixels in the quarter that darkPixels scans are dark.
		BufferedImage image = run.awaitScreenshot(i -> darkPixels(i) > 100);
		assertTrue(darkPixels(image) > 100);
	}

	@Test
	void videosWithAudioControlPlay() throws Exception {
		// Both points must show a red or blue frame in the same screenshot, so the two videos are
		// checked together.
		BufferedImage image = run.awaitScreenshot(i -> isVideoFrame(i, 150, 125) && isVideoFrame(i, 150, 175));
		assertTrue(isVideoFrame(image, 150, 125) && isVideoFrame(image, 150, 175));
		MtProject project = run.viewer.getProjectManager().getActiveProject();
		// The cast fails the test if the first generic attribute object of the "volume" container
		// is not a VideoDrawableWithVolumeControl.
		VideoDrawableWithVolumeControl video = (VideoDrawableWithVolumeControl) ((Container) ContainerUtils.findContainerById(project, "volume")).getMtGenericAttributeObjects()[0];
		assertEquals(0.25, video.getGlobalVolume(), 0.001);
	}

	@Test
	void volumeControlScales8BitSamplesAroundTheirCentre() throws Exception {
		// Fixing the format to mono 8-bit makes updateVolumes treat each byte as one unsigned
		// sample centred on 128.
		AudioFrameProcessorWithVolumeControl processor = new AudioFrameProcessorWithVolumeControl() {
			@Override
			protected int getSoundFormat() {
				return AL.AL_FORMAT_MONO8;
			}

			@Override
			protected int getChannelCount() {
				return 1;
			}
		};
		// Half volume on channel 0, the only channel.
		processor.updateChannelVolume(0, 0.5f);
		// updateVolumes is not visible here, so it is reached by reflection; renaming it or
		// changing its parameter type breaks this lookup.
		Method updateVolumes = AudioFrameProcessorWithVolumeControl.class.getDeclaredMethod("updateVolumes", byte[].class);
		updateVolumes.setAccessible(true);
		// Each sample moves halfway towards 128: 168 is 40 above, giving 128 + 20 = 148, and 88 is
		// 40 below, giving 128 - 20 = 108.
		assertArrayEquals(new byte[] {(byte) 148, (byte) 108}, (byte[]) updateVolumes.invoke(processor, (Object) new byte[] {(byte) 168, (byte) 88}));
	}

	/** Whether the pixel is clearly red or clearly blue, as the test video's frames are. */
	private static boolean isVideoFrame(BufferedImage image, int x, int y) {
		int rgb = ViewerRun.rgb(image, x, y);
		int red = rgb >> 16 & 0xff, green = rgb >> 8 & 0xff, blue = rgb & 0xff;
		// Pure red (255, 0, 0) passes with a difference of 255, while purple (128, 0, 128) fails,
		// as does any grey.
		return green < 64 && Math.abs(red - blue) > 128;
	}

	private static int darkPixels(BufferedImage image) {
		int count = 0;
		// Scans x 0 to 99 and y 100 to 199, the lower-left quarter of the 200 x 200 screenshot; a
		// smaller image would make getRGB throw.
		for (int y = 100; y < 200; y++) {
			for (int x = 0; x < 100; x++) {
				// Compares the packed RGB value, so red decides first: any pixel with red below
				// 0x40 counts, whatever its green and blue.
				count += ViewerRun.rgb(image, x, y) < 0x404040 ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	void markerObjectShowsACopyThatFollowsIt() throws Exception {
		MtProject project = run.viewer.getProjectManager().getActiveProject();
		// Waits for blue at (10, 10) before any object is added, so the scene is drawn first.
		assertTrue(run.awaitColor(10, 10, 0x0000ff));
		ObjectEventProcessor objects = new ObjectEventProcessor(project);
		ObjectInput object = new ObjectInput();
		// The ids and relative coordinates identify the object across add, update and remove,
		// which all reuse this one instance.
		object.s_id = 1;
		object.o_id = 7;
		object.x = 0.75;
		object.y = 0.15;
		// the copy is placed at (150, 30), shown by the project's ACTION_MARKER_SPAWNED script and follows the object
		objects.addObject(object);
		assertTrue(run.awaitColor(160, 40, 0x0000ff));
		object.x = 0.6;
		object.y = 0.2;
		// The object moves to (120, 40), and (130, 50) keeps the same 10-pixel offset that (160,
		// 40) had from (150, 30).
		objects.updateObject(object);
		assertTrue(run.awaitColor(160, 40, 0x000000));
		assertTrue(run.awaitColor(130, 50, 0x0000ff));
		objects.removeObject(object);
		// Removing the object takes the copy away again.
		assertTrue(run.awaitColor(130, 50, 0x000000));
	}
}
