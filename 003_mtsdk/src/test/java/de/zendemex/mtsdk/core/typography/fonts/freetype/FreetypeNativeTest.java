/*
 * Opens DejaVu Sans through FontFactory as a Freetype font and checks its name, size, metrics,
 * kerning, pitch and the bitmap of one rendered glyph. The font is released in finally even when
 * an assertion fails.
 */
package de.zendemex.mtsdk.core.typography.fonts.freetype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.zendemex.mtsdk.core.typography.fonts.FontFactory;

/** The ISFreetype native stand-in, found in its natives jar on the class path. */
class FreetypeNativeTest {

	static final String DEJAVU_SANS = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

	@Test
	void loadsMeasuresAndRendersAFont() throws Exception {
		FontFactory factory = FontFactory.get(DEJAVU_SANS, 0, 32);
		Freetype font = (Freetype) factory.acquire();
		try {
			assertEquals("DejaVu Sans", font.getFamilyName());
			assertEquals(32, font.getSize());
			assertTrue(font.getAscender() > 20 && font.getDescender() < 0);
			assertTrue(font.getCharacters().length > 1000);

			// Identity transform in 16.16 fixed point, 65536 being 1.0, set before kerning and
			// pitch are measured.
			font.setTransform(65536, 0, 0, 65536, 0, 0);
			int[] kern = new int[2];
			assertTrue(font.getKerning('A', 'V', kern) && kern[0] < 0, "A and V move together");
			double separate = font.horizontalPitch("A") + font.horizontalPitch("V");
			// Kerning is in 1/64 pixel units, so the pitch of "AV" is the two single pitches plus
			// kern[0]/64.
			assertEquals(separate + kern[0] / 64.0, font.horizontalPitch("AV"), 1e-9);
			assertEquals(font.getMetrics(' ').advancex / 64.0, factory.getWhitespaceWidth(), 1e-9);

			// an O: full coverage on its ring, none in its middle, rows potx bytes apart
			Glyph glyph = font.renderGlyph('O');
			assertTrue(glyph.potx >= glyph.width && glyph.rows > 15 && glyph.top > 15);
			// Rows start potx bytes apart, so row r begins at r*potx. From the middle row, +1
			// lands on the left stroke of the ring and +width/2 in its hole.
			int middle = glyph.rows / 2 * glyph.potx;
			assertEquals(255, glyph.bit.get(middle + 1) & 0xff);
			assertEquals(0, glyph.bit.get(middle + glyph.width / 2) & 0xff);
			// The bitmap is dropped only after both reads from it.
			glyph.dropBit();
		} finally {
			factory.release(font);
		}
	}
}
