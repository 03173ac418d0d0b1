package de.zendemex.mtsdk.core.typography;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import de.zendemex.mtsdk.core.typography.fonts.Font;
import de.zendemex.mtsdk.core.typography.fonts.dff.DistanceFieldFontWriter;
import de.zendemex.mtsdk.core.typography.layout.Character;
import de.zendemex.mtsdk.core.typography.layout.TextTypesettingProg;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.mtos.TextContainer;
import de.zendemex.mtsdk.mtos.UnicodeRange;
import de.zendemex.mtsdk.viewer.Builder;
import de.zendemex.mtsdk.viewer.Viewer;

/** A project's TextContainer, shown by the viewer under Xvfb, checked on a screenshot or its layout. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TextContainerScreenshotTest {
	private static final Path DEJAVU = Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

	/** One folder for all projects here, as the font lookup keeps the first file it finds for a family. */
	@TempDir
	static Path dir;

	@BeforeAll
	static void fonts() throws Exception {
		// the projects name Arial, the containers' default: a copy of DejaVu Sans stands in, in the project's Media/fonts
		Files.createDirectories(dir.resolve("Media/fonts"));
		Files.copy(DEJAVU, dir.resolve("Media/fonts/Arial.ttf"));
	}

	// the glyph atlas keeps its texture in the first viewer's GL context: the screenshot comes first
	@Test
	@Order(1)
	void textContainerShowsItsLinesInItsColour() throws Exception {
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

	@Test
	void rightToLeftLineIsLaidOutInVisualOrder() throws Exception {
		// "shalom abc olam": read from the right, with the Latin word left to right inside
		List<Character> line = firstLines("Arial", "\u05e9\u05dc\u05d5\u05dd abc \u05e2\u05d5\u05dc\u05dd").get(0);
		double shin = x(line, '\u05e9'), a = x(line, 'a'), b = x(line, 'b'), c = x(line, 'c'), ayin = x(line, '\u05e2');
		assertTrue(ayin < a && a < b && b < c && c < shin, ayin + " " + a + " " + b + " " + c + " " + shin);
		assertEquals(shin, line.stream().mapToDouble(ch -> ch.x).max().getAsDouble());
		// one space on each side of the Latin word
		assertEquals(1, line.stream().filter(ch -> ch.c == ' ' && ayin < ch.x && ch.x < a).count());
		assertEquals(1, line.stream().filter(ch -> ch.c == ' ' && c < ch.x && ch.x < shin).count());
	}

	@Test
	void distanceFieldFontSetsTextAsItsTtfDoes() throws Exception {
		String dff = dir.resolve("Media/fonts/DejaVuField.dff").toString();
		UnicodeRange range = new UnicodeRange();
		range.setFrom('A');
		range.setTo('G');
		new DistanceFieldFontWriter().setFontPath(DEJAVU.toString()).setCharacterFilter(range).setOutputFile(dff).write();

		List<List<Character>> lines = firstLines("Arial", "CABBAGE", "DejaVuField", "CABBAGE");
		for (int i = 0; i < 7; i++)
			assertEquals(lines.get(0).get(i).x, lines.get(1).get(i).x, 2, "letter " + i);
		// typography2's copy of the font at the same size
		Font font = de.zendemex.mtsdk.core.typography2.fonts.FontFactory.get(dff, 0).acquire();
		font.setPixelSizes(40, 40);
		assertEquals(lines.get(0).get(4).x - lines.get(0).get(3).x, font.getMetrics('B').advancex / 64., 2);
	}

	@Test
	void fontFileWhoseFamilyHasASpaceIsUsed() throws Exception {
		Files.copy(DEJAVU, dir.resolve("Media/fonts/Spaced Sans.ttf"));
		List<List<Character>> lines = firstLines("Arial", "CABBAGE", "Spaced Sans", "CABBAGE");
		for (int i = 0; i < 7; i++)
			assertEquals(lines.get(0).get(i).x, lines.get(1).get(i).x, 0.5, "letter " + i);
	}

	@Test
	void selectorListAfterCommaMatchesOneOfATagsClasses() throws Exception {
		List<Character> line = firstLines("<TextContainer id='t0' width='500' height='100' text='a&lt;span class=\"x y\"&gt;b&lt;/span&gt;'>"
				+ "<TextStyle fontFamily='Arial' fontSize='40px' color='#000000'/><TextStyle cssSelector='i, .y' color='#00FF00'/></TextContainer>", 1).get(0);
		assertEquals(0f, line.get(0).atom.color.G);
		assertEquals(1f, line.get(1).atom.color.G);
	}

	/** Shows one TextContainer per font family and text; returns the characters of each one's first line. */
	private static List<List<Character>> firstLines(String... familiesAndTexts) throws Exception {
		StringBuilder xml = new StringBuilder();
		for (int i = 0; i < familiesAndTexts.length; i += 2)
			xml.append("<TextContainer id='t" + i + "' posY='" + i * 50 + "' width='500' height='100' text='" + familiesAndTexts[i + 1]
					+ "'><TextStyle fontFamily='" + familiesAndTexts[i] + "' fontSize='40px'/></TextContainer>");
		return firstLines(xml.toString(), familiesAndTexts.length / 2);
	}

	/** Shows the TextContainers t0, t2, t4 ... given; returns the characters of each one's first line. */
	private static List<List<Character>> firstLines(String containers, int count) throws Exception {
		Path project = dir.resolve("lines.mtxml");
		Files.write(project, ("<MTProject xmlns='http://www.zendemex.de/mtxml' width='500' height='300'>" + containers + "</MTProject>").getBytes("UTF-8"));
		Viewer viewer = new Builder().projectFromUri(project.toUri().toString()).mouseInput(true).build();
		try {
			viewer.show();
			List<List<Character>> lines = new ArrayList<>();
			for (int i = 0; i < count * 2; i += 2) {
				TextTypesettingProg prog = null;
				// the text is typeset in the background
				for (int wait = 0; wait < 100 && prog == null; wait++) {
					Thread.sleep(100);
					TextContainer text = (TextContainer) ContainerUtils.findContainerById(viewer.getCanvas().getRoot(), "t" + i);
					prog = text == null ? null : text.getTextRenderer().getTypesettedProg();
				}
				lines.add(prog.getLines().get(0).getChars());
			}
			return lines;
		} finally {
			viewer.dispose();
		}
	}

	private static double x(List<Character> line, char c) {
		return line.stream().filter(ch -> ch.c == c).findFirst().get().x;
	}
}
