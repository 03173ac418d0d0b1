/*
 * Creates a short test video with TestMedia, runs UriToVideoThumbnailStage at several positions
 * and checks the size and centre colour of each thumbnail. It also checks that a file with no
 * video in it raises StageException. A last test checks that DelegateRendererContext hands a
 * uniform name missing from its map to the wrapped context unchanged.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.data.URIData;
import de.zendemex.mtsdk.drawable.renderer.context.DelegateRendererContext;
import de.zendemex.mtsdk.drawable.renderer.context.RendererContext;
import de.zendemex.mtsdk.video.TestMedia;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UriToVideoThumbnailStageTest {

	@TempDir
	File dir;

	/**
	 * Colour of the middle pixel as 0xRRGGBB, alpha dropped.
	 */
	private static int centre(BufferedImage image) {
		return image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xffffff;
	}

	/**
	 * Compares blue, green and red separately, at shifts 0, 8 and 16, each within 20, since
	 * decoded colours are not exact; for example 0xf00a05 passes for 0xff0000.
	 */
	private static void assertColour(int expected, int actual) {
		for (int shift = 0; shift <= 16; shift += 8) {
			assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 20, Integer.toHexString(actual));
		}
	}

	@Test
	void showsTheFrameAtTheGivenPosition() throws Exception {
		File video = TestMedia.create(dir, "redblue.mkv", TestMedia.RED_THEN_BLUE);

		// The stage must scale the frame to a 64 by 48 image.
		BufferedImage early = new UriToVideoThumbnailStage(0.25, true).process(new URIData(video.toURI())).getImage();
		assertEquals(64, early.getWidth());
		assertEquals(48, early.getHeight());
		assertColour(0xff0000, centre(early));

		assertColour(0x0000ff, centre(new UriToVideoThumbnailStage(1.5, false).process(new URIData(video.toURI())).getImage()));
		// the last frame, found by decoding to the end
		assertColour(0x0000ff, centre(new UriToVideoThumbnailStage(1.0, true).process(new URIData(video.toURI())).getImage()));
	}

	@Test
	void aFileThatIsNoVideoFails() throws Exception {
		File text = new File(dir, "notes.mkv");
		Files.writeString(text.toPath(), "no video in here");
		// Only the content is wrong here: the .mkv name alone must not make the stage accept the
		// file.
		assertThrows(StageException.class, () -> new UriToVideoThumbnailStage(0.5, true).process(new URIData(text.toURI())));
	}

	@Test
	void aUniformNameOutsideTheNameMapPassesThroughUnchanged() {
		String[] asked = new String[1];
		// The anonymous context records the name it is asked for and returns -1.
		RendererContext context = new RendererContext() {
			@Override
			public int resolveUniformLocation(String location) {
				asked[0] = location;
				return -1;
			}
		};
		HashMap<String, String> names = new HashMap<String, String>();
		names.put("uColor", "p0_uColor");
		new DelegateRendererContext(context, names).resolveUniformLocation("uTexture");
		// Only uColor is in the map, so uTexture must reach the wrapped context as it is.
		assertEquals("uTexture", asked[0]);
	}
}
