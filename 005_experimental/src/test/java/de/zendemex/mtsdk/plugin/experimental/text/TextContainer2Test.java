/*
 * Starts the viewer once on text2.mtxml in a 200 x 200 window and, for each test, reads back the
 * lines the layouter built for one text:TextContainer found by id. The lines helper polls until
 * the container's renderer has a layouter, then turns each layout line into a string of its
 * characters, which the tests match against the source text, hyphens and an ellipsis.
 */
package de.zendemex.mtsdk.plugin.experimental.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtsdk.core.typography2.data.rendering.CharacterElement;
import de.zendemex.mtsdk.core.typography2.layout.TextLayouter;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.plugin.drawable.ViewerRun;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs text2.mtxml in the viewer and reads the lines its text:TextContainers are laid out in.
 */
class TextContainer2Test {
	private static ViewerRun run;

	@BeforeAll
	static void start() throws Exception {
		run = new ViewerRun(new File(TextContainer2Test.class.getResource("text2.mtxml").toURI()), 200, 200);
	}

	@AfterAll
	static void stop() {
		run.close();
	}

	@Test
	void hyphenationLaysOutTheWholeTextWithHyphens() throws Exception {
		List<String> lines = lines("hyphenated");
		String text = String.join("", lines);
		// Dropping spaces and hyphens must give back the text unbroken, so no character is lost or
		// added across line breaks; on failure the joined lines are shown.
		assertEquals("Anextraordinaryhyphenationofunderstandabletypesetting", text.replace(" ", "").replace("-", ""), text);
		// String.matches needs the whole line to match, so this asks for a line that ends in a
		// letter followed by a hyphen.
		assertTrue(lines.stream().anyMatch(l -> l.matches(".*[a-z]-")), lines.toString());
	}

	@Test
	void maxLinesCutsTheTextWithAnEllipsis() throws Exception {
		List<String> lines = lines("truncated");
		// Exactly two lines must remain once the layout is cut.
		assertEquals(2, lines.size(), lines.toString());
		assertTrue(lines.get(0).startsWith("one two") && lines.get(1).endsWith("..."), lines.toString());
	}

	@Test
	void overlongFirstWordStartsTheFirstLine() throws Exception {
		List<String> lines = lines("overlong");
		// trim drops the spaces around the word, so the line passes only if it holds the whole
		// word and nothing else.
		assertEquals("Incomprehensibilities", lines.get(0).trim(), lines.toString());
	}

	/** The characters of each laid-out line of the container's text, once the layout is there. */
	private static List<String> lines(String id) throws Exception {
		TextContainer container = (TextContainer) ContainerUtils.findContainerById(run.viewer.getProjectManager().getActiveProject(), id);
		TextLayouter layouter = null;
		// The layouter can appear after the viewer starts, so this polls every 100 ms for up to 20
		// seconds; the sleep sits in the loop's update step and runs after each failed check.
		for (long end = System.currentTimeMillis() + 20000; layouter == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
			layouter = container.getTextRenderer().getTextLayouter();
		}
		// Fails the test here when no layouter appeared in time, rather than with a
		// NullPointerException below.
		assertNotNull(layouter);
		List<String> lines = new ArrayList<>();
		for (TextLayouter.Line line : layouter.getLines()) {
			StringBuilder s = new StringBuilder();
			for (CharacterElement c : line.characters) {
				s.append(c.c);
			}
			lines.add(s.toString());
		}
		return lines;
	}
}
