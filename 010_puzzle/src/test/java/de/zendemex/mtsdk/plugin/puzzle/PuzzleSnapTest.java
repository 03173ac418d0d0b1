/*
 * Builds a two-piece puzzle project as an inline XML string with a 4x4 area image, opens it in the
 * viewer, and drags one piece with a touch until it lands beside the other. Scene reads and the
 * receiver registration run on the render thread through onFrame, and frames lets a given number
 * of frames pass. The test first checks the touchable area and then the result of the drag: a
 * shared parent, an exact offset of (100, 0) and exactly one solved message.
 */
package de.zendemex.mtsdk.plugin.puzzle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.input.TouchInput;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.viewer.Builder;
import de.zendemex.mtsdk.viewer.TouchEventProcessor;
import de.zendemex.mtsdk.viewer.Viewer;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs a two-piece puzzle in the viewer (needs a display, e.g. xvfb-run).
 */
class PuzzleSnapTest {

	/**
	 * An instance field, so the non-static onFrame can reach this test's project.
	 */
	private MtProject project;

	@Test
	void pieceDraggedNextToItsNeighbourSnapsAndSolvesThePuzzle(@TempDir Path dir) throws Exception {
		// the touchable area: the left half of the puzzle
		BufferedImage area = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		// Writes 2x4 pixels of -1, which is opaque white in ARGB, from column 0 with a scansize of
		// 2. This makes the left half of the 4x4 image opaque and the right half transparent.
		area.setRGB(0, 0, 2, 4, new int[] { -1, -1, -1, -1, -1, -1, -1, -1 }, 0, 2);
		ImageIO.write(area, "png", dir.resolve("area.png").toFile());
		Path file = dir.resolve("puzzle.xml");
		// p0 starts at (0, 100) and p1 at (60, 250). The final offset asserted below, (100, 0),
		// matches the difference in the two Piece x values.
		Files.write(file, ("<MTProject xmlns='http://www.zendemex.de/mtxml' xmlns:puzzle='mtns:de.zendemex.mtsdk.plugin.puzzle/puzzle.xsd' width='400' height='400'>"
				+ "<puzzle:PuzzleContainer id='pz' parentId='' width='400' height='400'><puzzle:Area src='area.png'/></puzzle:PuzzleContainer>"
				+ "<Container id='p0' parentId='pz' posY='100' width='100' height='100'><Draggable/><puzzle:Piece x='0' y='0' neighborhood='1'/></Container>"
				+ "<Container id='p1' parentId='pz' posX='60' posY='250' width='100' height='100'><Draggable/><puzzle:Piece x='100' y='0' neighborhood='0'/></Container>"
				+ "</MTProject>").getBytes("UTF-8"));

		Viewer viewer = new Builder().projectFromUri(file.toUri().toString()).build();
		viewer.show();
		try {
			project = viewer.getProjectManager().getActiveProject();
			PuzzleContainer puzzle = (PuzzleContainer) ContainerUtils.findContainerById(project, "pz");
			MtContainer p0 = ContainerUtils.findContainerById(project, "p0");
			MtContainer p1 = ContainerUtils.findContainerById(project, "p1");
			AtomicInteger solved = new AtomicInteger();
			onFrame(() -> {
				project.registerReceiver(message -> solved.incrementAndGet(), new ActionMessage(PuzzleContainer.ACTION_PUZZLE_SOLVED, puzzle));
				return null;
			});
			// the Area's image decides what part of the puzzle is touchable, once it is loaded
			for (int i = 0; i < 100 && !onFrame(() -> isLoaded(puzzle.getArea())); i++) {
				Thread.sleep(20);
			}
			// Each image pixel spans 100 puzzle pixels, so (50, 200) lies in the opaque left half
			// and (300, 200) in the transparent right half.
			assertTrue(onFrame(() -> puzzle.containsLocal(50, 200)));
			assertFalse(onFrame(() -> puzzle.containsLocal(300, 200)));

			// a finger drags p1 by (45, -147), a few pixels off its place right of p0
			TouchEventProcessor touches = new TouchEventProcessor(project);
			TouchInput finger = new TouchInput();
			finger.s_id = 1;
			// Touch coordinates are fractions of the 400x400 project, and (90, 280) falls inside
			// p1, which spans 60 to 159 by 250 to 349.
			finger.x = 90 / 400.;
			finger.y = 280 / 400.;
			touches.addTouch(finger);
			// Five steps of (9, -29.4) add up to (45, -147). That moves p1 to about (105, 103), a
			// few pixels off (100, 100), which is right of p0.
			for (int i = 1; i <= 5; i++) {
				frames(2);
				finger.x = (90 + 9 * i) / 400.;
				finger.y = (280 - 29.4 * i) / 400.;
				touches.updateTouch(finger);
			}
			frames(2);
			// Three frames after the touch ends give the drop time to finish before the checks.
			touches.removeTouch(finger);
			frames(3);
			assertSame(p0.getParent(), p1.getParent());
			assertEquals(100, onFrame(() -> p1.getPosX() - p0.getPosX()));
			assertEquals(0, onFrame(() -> p1.getPosY() - p0.getPosY()));
			// Exactly one: a solved message sent twice would fail here.
			assertEquals(1, solved.get());
			assertTrue(onFrame(() -> puzzle.isSolved()));
		} finally {
			viewer.dispose();
		}
	}

	private void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			onFrame(() -> null);
		}
	}

	private static boolean isLoaded(Area area) {
		try {
			// The width reads 4 once the image is loaded. Before that, the getter may throw
			// NullPointerException, which is taken to mean not loaded yet.
			return area.getWidth() == 4;
		} catch (NullPointerException notYet) {
			return false;
		}
	}

	/**
	 * Runs the job on the render thread at the start of the next frame.
	 */
	private <T> T onFrame(Supplier<T> job) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<T>();
		project.enqueueTask(canvas -> {
			try {
				result.complete(job.get());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		// Waits at most 20 seconds, then fails with a TimeoutException.
		return result.get(20, TimeUnit.SECONDS);
	}
}
