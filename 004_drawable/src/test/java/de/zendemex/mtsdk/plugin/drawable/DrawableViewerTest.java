package de.zendemex.mtsdk.plugin.drawable;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs drawables.mtxml in the viewer and checks its pixels.
 */
class DrawableViewerTest {
	private static ViewerRun run;

	@BeforeAll
	static void start() throws Exception {
		run = new ViewerRun(new File(DrawableViewerTest.class.getResource("drawables.mtxml").toURI()), 200, 200);
	}

	@AfterAll
	static void stop() {
		run.close();
	}

	@Test
	void imageDrawableIsTintedByItsOperator() throws Exception {
		assertTrue(run.awaitColor(50, 50, 0x00ff00));
	}

	@Test
	void framebufferDrawableShowsTheOffscreenContainer() throws Exception {
		assertTrue(run.awaitColor(50, 150, 0x0000ff));
		assertTrue(run.awaitColor(150, 50, 0x000000));
	}
}
