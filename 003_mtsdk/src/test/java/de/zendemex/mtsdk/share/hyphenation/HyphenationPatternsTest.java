/*
 * Looks up hyphenation trees by language key through HyphenationTreeManager and checks FOP's break
 * points for German words. The same instance comes back for a key in either case, and an unknown
 * key gives null.
 */
package de.zendemex.mtsdk.share.hyphenation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.apache.fop.hyphenation.Hyphenation;
import org.junit.jupiter.api.Test;

class HyphenationPatternsTest {

	@Test
	void shippedPatternsBreakWordsIntoSyllables() {
		// keys are lower-cased, so "DE" finds de.xml
		HyphenationTreeInstance german = HyphenationTreeManager.getHyphenation("DE");
		Hyphenation hyphenation = german.hyphenate("Silbentrennung");
		// Points are character offsets: 3, 6 and 10 split Silbentrennung as Sil-ben-tren-nung.
		assertArrayEquals(new int[] { 3, 6, 10 }, hyphenation.getHyphenationPoints(), hyphenation.toString());
		// no break inside "sch", nor at the start or end
		assertArrayEquals(new int[] { 3 }, german.hyphenate("Menschen").getHyphenationPoints());
		// Offset 2 gives Ta-fel.
		assertArrayEquals(new int[] { 2 }, german.hyphenate("Tafel").getHyphenationPoints());
		assertSame(german, HyphenationTreeManager.getHyphenation("de"));
	}

	@Test
	void unknownLanguageHasNoHyphenation() {
		assertNull(HyphenationTreeManager.getHyphenation("xx"));
	}
}
