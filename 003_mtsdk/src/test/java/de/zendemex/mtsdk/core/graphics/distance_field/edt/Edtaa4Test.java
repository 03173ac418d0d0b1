package de.zendemex.mtsdk.core.graphics.distance_field.edt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.zendemex.mtsdk.core.graphics.SampleBuffer;
import de.zendemex.mtsdk.core.graphics.ShortSampleBuffer;

class Edtaa4Test {

	/** Anti-aliased disk of radius 15 around (30, 30) in a 60x60 coverage image. */
	private static SampleBuffer disk() {
		SampleBuffer image = new SampleBuffer(60, 60);
		for (int y = 0; y < 60; y++) {
			for (int x = 0; x < 60; x++) {
				int inside = 0;
				for (int sy = 0; sy < 8; sy++)
					for (int sx = 0; sx < 8; sx++) {
						double dx = x + (sx + 0.5) / 8 - 30, dy = y + (sy + 0.5) / 8 - 30;
						if (dx * dx + dy * dy < 15 * 15)
							inside++;
					}
				image.getRaw()[y * 60 + x] = inside / 64.0;
			}
		}
		return image;
	}

	@Test
	void halfOnTheContourAboveInsideFallingOutside() {
		SampleBuffer field = new SampleBuffer(60, 60);
		Edtaa4.performEdtDouble(disk().getReader(), field.getWriter());

		// pixel centre (44.5, 30.5) lies 14.5 from the centre (30, 30) along x: 0.5 inside the contour
		assertEquals(0.5 + 0.5 * Edtaa4.VALUE_PER_PIXEL, field.getReader().fetch(44, 30), 0.01);
		assertEquals(0.5 + 14.5 * Edtaa4.VALUE_PER_PIXEL, field.getReader().fetch(29, 29), 0.02);
		// 10.5 outside, diagonally: the propagated distance stays Euclidean
		double d = Math.hypot(40.5 - 30, 40.5 - 30) - 15;
		assertEquals(0.5 - d * Edtaa4.VALUE_PER_PIXEL, field.getReader().fetch(40, 40), 0.02);
		// more than 20 pixels away the value is clamped at 0
		assertEquals(0, field.getReader().fetch(0, 0), 1e-9);
	}

	@Test
	void shrinksIntoTheWritersSize() {
		// as the glyph and image stages use it: a large coverage image into a small short field
		ShortSampleBuffer field = new ShortSampleBuffer(15, 15);
		Edtaa4.performEdtDouble(disk().getReader(), field.getWriter());

		assertTrue(field.getReader().fetch(7, 7) > 0.8, "centre is well inside");
		assertTrue(field.getReader().fetch(0, 0) < 0.1, "corner is far outside");
		// every 4x4 block is averaged: the block holding the contour on the right straddles 0.5
		assertEquals(0.5, field.getReader().fetch(11, 7), 0.06);
	}
}
