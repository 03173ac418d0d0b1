/*
 * Writes small distance-field font files from DejaVu Sans, each limited to a few characters, and
 * reads them back through FontFactory. The tests check the family name, the field size and values,
 * and what a character left out of the file yields. Some files are written or read by the
 * typography2 classes as well. Each acquired font is released to its factory afterwards.
 */
package de.zendemex.mtsdk.core.typography.fonts.dff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.zendemex.mtsdk.core.graphics.distance_field.DistanceField;
import de.zendemex.mtsdk.core.typography.fonts.Font;
import de.zendemex.mtsdk.core.typography.fonts.FontFactory;
import de.zendemex.mtsdk.mtos.UnicodeRange;
import de.zendemex.mtsdk.mtos.UnicodeSetImpl;

class DistanceFieldFontRoundTripTest {

	@Test
	void writtenFontReadsBack(@TempDir Path dir) throws Exception {
		String dff = new File(dir.toFile(), "DejaVuSans.dff").getPath();
		UnicodeRange range = new UnicodeRange();
		range.setFrom('A');
		range.setTo('C');
		new DistanceFieldFontWriter()
				.setFontPath("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")
				.setCompression(DistanceFieldFontWriter.DataCompression.GZIP)
				.setDataType(DistanceField.DataType.BYTE)
				.setDataValue(DistanceField.DataValue.RELATIVE)
				.setCharacterFilter(range)
				.setOutputFile(dff)
				.write();

		// For a .dff path FontFactory.get must pick the distance-field factory; the last argument
		// is the size, 32.
		FontFactory factory = FontFactory.get(dff, 0, 32);
		assertTrue(factory instanceof DistanceFieldFontFactory);
		Font font = factory.acquire();
		assertEquals("DejaVu Sans", font.getFamilyName());

		DistanceFieldGlyph glyph = (DistanceFieldGlyph) font.renderGlyph('B');
		// the longer side of the field is 64
		assertEquals(64, Math.max(glyph.width, glyph.height));
		// min starts at 1 and max at 0, so the first fetched value replaces both when values lie
		// in 0..1.
		double min = 1, max = 0;
		for (int y = 0; y < glyph.height; y++)
			for (int x = 0; x < glyph.width; x++) {
				double v = glyph.distanceField.getReader().fetch(x, y);
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		// Values below 0.1 and above 0.6 show that the field holds both far and near distances,
		// not one flat value.
		assertTrue(min < 0.1 && max > 0.6, min + ".." + max);
		// a character outside the range was not written: a glyph without a field
		assertEquals(null, ((DistanceFieldGlyph) font.renderGlyph('Z')).distanceField);
		factory.release(font);
	}

	@Test
	void codePointAboveTheBmpDoesNotAbortTheWrite(@TempDir Path dir) throws Exception {
		// DejaVu Sans also maps U+10300, whose low 16 bits are U+0300
		UnicodeRange range = new UnicodeRange();
		// Only U+0300 is asked for, so the write must cope with the font's other mapping whose low
		// 16 bits are the same.
		range.setFrom(0x0300);
		range.setTo(0x0300);
		String dff = new File(dir.toFile(), "a.dff").getPath();
		String dff2 = new File(dir.toFile(), "b.dff").getPath();
		new DistanceFieldFontWriter().setFontPath("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")
				.setCharacterFilter(range).setOutputFile(dff).write();
		new de.zendemex.mtsdk.core.typography2.fonts.dff.DistanceFieldFontWriter().setFontPath("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")
				.setCharacterFilter(range).setOutputFile(dff2).write();
		// One file from each writer, both read by the same FontFactory, must hold a field for
		// U+0300.
		for (String file : new String[] { dff, dff2 }) {
			FontFactory factory = FontFactory.get(file, 0, 32);
			Font font = factory.acquire();
			assertNotNull(((DistanceFieldGlyph) font.renderGlyph('\u0300')).distanceField, file);
			factory.release(font);
		}
	}

	@Test
	void missingCharacterFallsBackToTheSpace(@TempDir Path dir) throws Exception {
		String dff = new File(dir.toFile(), "DejaVuSans.dff").getPath();
		new DistanceFieldFontWriter().setFontPath("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")
				.setCharacterFilter(new UnicodeSetImpl().add(' ').add('A')).setOutputFile(dff).write();

		// Only the space and A were written, so Z is missing, and the typography2 font must give
		// it exactly the space's advance.
		de.zendemex.mtsdk.core.typography2.fonts.dff.DistanceFieldFont font2 = new de.zendemex.mtsdk.core.typography2.fonts.dff.DistanceFieldFontFactory(dff, 0).acquire();
		assertEquals(font2.renderGlyph(' ').advanceX, font2.renderGlyph('Z').advanceX, 0);
		// With the space in the file, Z is expected to come back with a field here. In
		// writtenFontReadsBack only A to C were written, and Z had none.
		FontFactory factory = FontFactory.get(dff, 0, 32);
		Font font = factory.acquire();
		assertNotNull(((DistanceFieldGlyph) font.renderGlyph('Z')).distanceField);
		factory.release(font);
	}
}
