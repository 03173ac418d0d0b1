/*
 * Parses small markup strings with XmlParser, runs TextParser over them and checks the TextElement
 * tree through outline. outline writes atoms as their text, paragraphs in brackets and whitespace
 * as underscores. The other tests check Arabic shaping, mirrored brackets in right-to-left text,
 * and CssSelector matching against the parsed XmlElement tree.
 */
package de.zendemex.mtsdk.core.typography2.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.zendemex.mtsdk.core.typography2.data.text.TextElement;
import de.zendemex.mtsdk.core.typography2.parser.xml.CssSelector;
import de.zendemex.mtsdk.core.typography2.parser.xml.XmlElement;
import de.zendemex.mtsdk.core.typography2.parser.xml.XmlParser;

class TextParserMarkupTest {

	/**
	 * Follows sibling links from the first child and recurses into paragraphs only. Any other
	 * element type adds nothing, so "d<br/>e" prints as "de".
	 */
	private static String outline(TextElement element) {
		StringBuilder out = new StringBuilder();
		for (TextElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getType() == TextElement.Type.ATOM)
				out.append(child.getData());
			else if (child.getType() == TextElement.Type.PARAGRAPH)
				out.append('[').append(outline(child)).append(']');
			else if (child.getType() == TextElement.Type.WHITESPACE)
				out.append('_');
		}
		return out.toString();
	}

	@Test
	void markupBecomesParagraphsAndAtoms() {
		XmlElement root = new XmlParser().parse("a<p>b &amp; c</p><p/>d<br/>e<!-- x --></p>");
		// The last argument is the base direction: "lr" here, "rl" in the bracket test, null in
		// the Arabic test.
		TextParser parser = new TextParser(root, null, null, null, "lr");
		// an empty <p/> ends at once, so "d" is not inside it; the stray </p> is ignored
		assertEquals("a[b_&_c][]de", outline(parser.getDocument()));
	}

	@Test
	void arabicIsShapedThroughIcu() {
		String salam = "\u0633\u0644\u0627\u0645";
		TextParser parser = new TextParser(new XmlParser().parse(salam), null, null, null, null);
		List<String> atoms = new ArrayList<String>();
		for (TextElement e = parser.getDocument().getFirstChild(); e != null; e = e.getNextSibling())
			if (e.getType() == TextElement.Type.ATOM)
				atoms.add((String) e.getData());
		assertEquals(1, atoms.size());
		String shaped = atoms.get(0);
		// the letters became their contextual presentation forms, lam+alef a ligature
		assertEquals(3, shaped.length(), shaped);
		// Every char must lie in U+FE70..U+FEFF, the Arabic Presentation Forms-B block.
		for (char c : shaped.toCharArray())
			assertTrue(c >= '\uFE70' && c <= '\uFEFF', Integer.toHexString(c));
	}

	@Test
	void rightToLeftBracketsAreMirroredOnce() {
		TextParser parser = new TextParser(new XmlParser().parse("<p>\u05D0 (\u05D1)</p><p>\u05D2</p>"), null, null, null, "rl");
		// The characters keep their source order, but '(' turns into ')' and ')' into '(' just
		// once each. The second paragraph has no brackets and is left as it is.
		assertEquals("[\u05D0_)\u05D1(][\u05D2]", outline(parser.getDocument()));
	}

	@Test
	void selectorListMayHaveSpacesAroundTheComma() {
		XmlElement p = new XmlParser().parse("<p class='x'>one</p>").getFirstChild();
		// With the spaces around the comma set aside, p.x alone makes the list match.
		assertTrue(new CssSelector("b , p.x").isValid(p));
	}

	@Test
	void cssSelectorsMatchTheParsedTree() {
		XmlElement root = new XmlParser().parse("<div id=main><p class='x'>one</p><p>two</p></div>");
		XmlElement div = root.getFirstChild();
		XmlElement first = div.getFirstChild(), second = first.getNextSibling();
		assertEquals("main", div.getAttribute("id"));
		// Only the first p has class x, so the child selector matches it and not its sibling.
		assertTrue(new CssSelector("#main > p.x").isValid(first));
		assertFalse(new CssSelector("#main > p.x").isValid(second));
		assertTrue(new CssSelector("p + p").isValid(second));
		// text is matched through its tags
		assertTrue(new CssSelector("p:last-child").isValid(second.getFirstChild()));
		// "div p.x" has three simple parts, div, p and .x, and its priority is 3.
		assertEquals(3, new CssSelector("div p.x").getPriority());
	}
}
