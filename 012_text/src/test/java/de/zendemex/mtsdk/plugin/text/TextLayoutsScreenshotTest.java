package de.zendemex.mtsdk.plugin.text;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtsdk.viewer.Builder;
import de.zendemex.mtsdk.viewer.Viewer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Three TextContainers with the plugin's layouts, shown by the viewer under Xvfb and checked on a
 * screenshot: where their red text lands.
 */
class TextLayoutsScreenshotTest {

	private static final String STYLE = "<TextStyle fontFamily='Arial' color='#FF0000'/>";
	private static final String WORDS = "aa bb cc dd ee ff gg hh ii jj kk ll mm nn oo pp qq rr ss tt uu vv ww";

	@Test
	void textFollowsTheArcTheColumnsAndTheBoundary(@TempDir Path dir) throws Exception {
		// the project names Arial: a copy of DejaVu Sans stands in, in the project's Media/fonts
		Files.createDirectories(dir.resolve("Media/fonts"));
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), dir.resolve("Media/fonts/Arial.ttf"));
		Path project = dir.resolve("project.mtxml");
		Files.write(project, ("<MTProject xmlns='http://www.zendemex.de/mtxml' xmlns:text='mtns:de.zendemex.mtsdk.plugin.text/text.xsd'"
				+ " width='600' height='200' backgroundColor='#FFFFFF'>"
				+ "<TextContainer id='arc' width='200' height='200' text='OOOOOOOOOO'>" + STYLE
				+ "<text:CircularTextLayout radius='60' align='left'/></TextContainer>"
				+ "<TextContainer id='columns' posX='200' width='180' height='200' text='" + WORDS + "'>" + STYLE
				+ "<text:ColumnTextLayout columns='2' padding='20' height='30'/></TextContainer>"
				+ "<TextContainer id='polygon' posX='400' width='200' height='200' text='" + WORDS + "'>" + STYLE
				+ "<text:PolygonBoundaryTextLayout>"
				+ "<text:BoundaryPoint side='left' x='50' y='0'/><text:BoundaryPoint side='left' x='50' y='200'/>"
				+ "<text:BoundaryPoint side='right' x='150' y='0'/><text:BoundaryPoint side='right' x='150' y='200'/>"
				+ "</text:PolygonBoundaryTextLayout></TextContainer>"
				+ "</MTProject>").getBytes("UTF-8"));

		Viewer viewer = new Builder().projectFromUri(project.toUri().toString()).build();
		File shot = dir.resolve("shot.png").toFile();
		try {
			viewer.show();
			Thread.sleep(2500);
			CountDownLatch saved = new CountDownLatch(1);
			viewer.getActionManager().takeScreenshot(shot.getPath(), f -> saved.countDown());
			assertTrue(saved.await(10, TimeUnit.SECONDS));
		} finally {
			viewer.dispose();
		}
		BufferedImage image = ImageIO.read(shot);

		// from the top of a circle of radius 60 the glyphs run clockwise down its right side: far
		// higher than one line, and narrower than the straight text (about 140px)
		Rectangle arc = ink(image, 0, 200);
		assertTrue(arc.height > 80 && arc.width < 90, "arc " + arc);
		// two columns of (180 - 20) / 2 = 80px with a 20px gap between them
		Rectangle left = ink(image, 200, 280), gap = ink(image, 282, 298), right = ink(image, 300, 380);
		assertTrue(!left.isEmpty() && gap.isEmpty() && !right.isEmpty(), left + " " + gap + " " + right);
		// lines only between the boundaries at 50 and 150
		Rectangle polygon = ink(image, 400, 600);
		assertTrue(!polygon.isEmpty() && polygon.x >= 450 && polygon.x + polygon.width <= 552, "polygon " + polygon);
	}

	/**
	 * The bounds of the red pixels between the columns x0 (inclusive) and x1 (exclusive).
	 */
	private static Rectangle ink(BufferedImage image, int x0, int x1) {
		Rectangle bounds = new Rectangle();
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = x0; x < x1; x++) {
				int rgb = image.getRGB(x, y) & 0xffffff;
				int r = rgb >> 16, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
				if (r > 0xf0 && g < 0xc0 && Math.abs(g - b) < 8) {
					if (bounds.isEmpty()) {
						bounds.setBounds(x, y, 1, 1);
					} else {
						bounds.add(new Rectangle(x, y, 1, 1));
					}
				}
			}
		}
		return bounds;
	}
}
