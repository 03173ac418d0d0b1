package de.zendemex.mtsdk.core.typography;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.zendemex.mtsdk.viewer.Builder;
import de.zendemex.mtsdk.viewer.Viewer;

/** A project's TextContainer, shown by the viewer under Xvfb, checked on a screenshot. */
class TextContainerScreenshotTest {

	@Test
	void textContainerShowsItsLinesInItsColour(@TempDir Path dir) throws Exception {
		// the project names Arial: a copy of DejaVu Sans stands in, in the project's Media/fonts
		Files.createDirectories(dir.resolve("Media/fonts"));
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), dir.resolve("Media/fonts/Arial.ttf"));
		Path project = dir.resolve("project.mtxml");
		Files.write(project, ("<MTProject xmlns='http://www.zendemex.de/mtxml' width='400' height='300' backgroundColor='#FFFFFF'>"
				+ "<TextContainer id='text' posX='100' posY='50' width='300' height='200' text='Hello&lt;br /&gt;World'>"
				+ "<TextStyle fontFamily='Arial' fontSize='50px' color='#FF0000'/></TextContainer>"
				+ "</MTProject>").getBytes("UTF-8"));

		Viewer viewer = new Builder().projectFromUri(project.toUri().toString()).mouseInput(true).build();
		try {
			viewer.show();
			// glyphs are rendered into the atlas in the background: wait until the picture stops changing
			int previous = -1, stable = 0;
			for (int attempt = 0; attempt < 30; attempt++) {
				Thread.sleep(500);
				File shot = dir.resolve("shot" + attempt + ".png").toFile();
				CountDownLatch saved = new CountDownLatch(1);
				viewer.getActionManager().takeScreenshot(shot.getPath(), f -> saved.countDown());
				assertTrue(saved.await(10, TimeUnit.SECONDS));
				int current = check(ImageIO.read(shot), false);
				stable = current > 0 && current == previous ? stable + 1 : 0;
				if (stable == 2 || attempt == 29) {
					check(ImageIO.read(shot), true);
					break;
				}
				previous = current;
			}
		} finally {
			viewer.dispose();
		}
	}

	/** @return the number of red text pixels; checks the picture when final */
	private static int check(BufferedImage image, boolean last) {
		int[] redPerRow = new int[image.getHeight()];
		int redLeft = image.getWidth(), outside = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y) & 0xffffff;
				if (rgb == 0xffffff)
					continue;
				// red text blended over white: full red, green equal to blue
				int r = rgb >> 16, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
				boolean red = r > 0xf0 && Math.abs(g - b) < 8;
				if (!red || x < 100 || y < 50)
					outside++;
				else {
					redPerRow[y]++;
					redLeft = Math.min(redLeft, x);
				}
			}
		// two lines: red row bands separated by blank rows
		int bands = 0;
		for (int y = 1; y < redPerRow.length; y++)
			if (redPerRow[y] > 0 && redPerRow[y - 1] == 0)
				bands++;
		if (!last)
			return Arrays.stream(redPerRow).sum();
		assertEquals(2, bands);
		assertTrue(outside < 20, outside + " pixels neither white nor text red");
		// the text starts at the container's left edge, and its capitals are about the font size high
		assertTrue(redLeft < 110, "left " + redLeft);
		int firstBandHeight = 0;
		for (int y = 50; y < redPerRow.length && (firstBandHeight == 0 || redPerRow[y] > 0); y++)
			if (redPerRow[y] > 0)
				firstBandHeight++;
		assertTrue(firstBandHeight > 30 && firstBandHeight < 50, "line height " + firstBandHeight);
		return 0;
	}
}
