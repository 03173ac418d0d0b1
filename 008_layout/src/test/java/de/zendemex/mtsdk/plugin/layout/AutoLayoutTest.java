/*
 * Loads the layout.xml resource into a real viewer once for the whole class and checks the
 * positions and sizes that layout gives to named containers. Every read or change of scene state
 * goes through onFrame, which queues a job on the project's render thread and blocks until it has
 * a result, so the assertions see values between frames rather than during a layout pass. Empty
 * onFrame calls let frames pass, so that layout and smoothing can settle before a value is
 * checked.
 */
package de.zendemex.mtsdk.plugin.layout;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.mtos.Container;
import de.zendemex.mtsdk.viewer.Builder;
import de.zendemex.mtsdk.viewer.Viewer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs layout.xml in the viewer (needs a display, e.g. xvfb-run).
 */
class AutoLayoutTest {

	/**
	 * Shared by all tests, so a container added by one test stays in the scene for the rest of the
	 * class.
	 */
	private static Viewer viewer;
	private static MtProject project;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		// the project names Arial: a copy of DejaVu Sans stands in, in the project's Media/fonts
		Files.createDirectories(dir.resolve("Media/fonts"));
		// Files.copy throws if no font file exists at this system path, so the setup needs DejaVu
		// Sans installed there.
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), dir.resolve("Media/fonts/Arial.ttf"));
		Path file = dir.resolve("layout.xml");
		// Copied beside Media/fonts, so the project's relative font path resolves inside the
		// temporary directory.
		Files.copy(AutoLayoutTest.class.getResourceAsStream("layout.xml"), file);
		viewer = new Builder().projectFromUri(file.toUri().toString()).build();
		viewer.show();
		project = viewer.getProjectManager().getActiveProject();
		// Five empty frames let loading and the first layout passes finish before any test runs.
		for (int i = 0; i < 5; i++) {
			onFrame(() -> null);
		}
	}

	@AfterAll
	static void stop() {
		viewer.dispose();
	}

	@Test
	void placesChildrenByPaddingMarginsAndConstraints() throws Exception {
		// Each array holds x, y, width and height, in the order bounds returns them.
		assertArrayEquals(new double[] { 50, 40, 400, 300 }, onFrame(() -> bounds("panel")));
		assertArrayEquals(new double[] { 15, 25, 100, 50 }, onFrame(() -> bounds("a")));
		// right of a (at 5 + 100 in the padded area) plus its own left margin; fills the height
		assertArrayEquals(new double[] { 123, 20, 60, 260 }, onFrame(() -> bounds("b")));
		// bottom right, the right margin being half its own width
		assertArrayEquals(new double[] { 330, 240, 40, 30 }, onFrame(() -> bounds("c")));
		// left of c and below a, with its own right and top margins
		assertArrayEquals(new double[] { 308, 79, 20, 20 }, onFrame(() -> bounds("d")));
	}

	@Test
	void usesTheLayoutWithTheMostApplicableFilters() throws Exception {
		// Index 2 of bounds is the width.
		assertEquals(20, onFrame(() -> bounds("filtered")[2]));
	}

	@Test
	void horizontalLayoutChainsSiblingsAndThePaddedParentWrapsThem() throws Exception {
		// The x positions 3, 48 and 93 step by 45 each, one sibling after another.
		assertArrayEquals(new double[] { 3, 48, 93 }, onFrame(() -> new double[] { bounds("r1")[0], bounds("r2")[0], bounds("r3")[0] }));
		assertArrayEquals(new double[] { 0, 400, 145, 40 }, onFrame(() -> bounds("row")));
	}

	@Test
	void textContainerWrapsItsText() throws Exception {
		double[] label = onFrame(() -> bounds("label"));
		// Only a range is checked, because the exact text size depends on the font metrics.
		assertTrue(label[2] > 10 && label[2] < 50 && label[3] > 10 && label[3] < 50, Arrays.toString(label));
	}

	@Test
	void layoutAddedToAContainerAlreadyLookedUpIsUsed() throws Exception {
		// The new container is attached first and left three frames without a layout, so it has
		// already been looked up before the AutoLayout arrives.
		Container late = new Container();
		onFrame(() -> {
			ContainerUtils.findContainerById(project, "box").addChild(late);
			return null;
		});
		for (int i = 0; i < 3; i++) {
			onFrame(() -> null);
		}
		// EXACT mode with width 30, so after the layout is attached and three frames pass, the
		// container's width must read 30.
		Dimension dimension = new Dimension();
		dimension.setWidthMode("exact");
		dimension.setWidth(30);
		AutoLayout layout = new AutoLayout();
		layout.setDimension(dimension);
		onFrame(() -> {
			late.addMtGenericAttributeObject(layout);
			return null;
		});
		for (int i = 0; i < 3; i++) {
			onFrame(() -> null);
		}
		assertEquals(30, onFrame(() -> late.getWidth()));
	}

	@Test
	void smoothedPositionMovesStepwiseAndReportsIt() throws Exception {
		MtContainer smooth = ContainerUtils.findContainerById(project, "smooth");
		AtomicInteger updates = new AtomicInteger();
		onFrame(() -> {
			// The receiver is registered in the same frame as the move, so the first position
			// update cannot be missed.
			project.registerReceiver(message -> updates.incrementAndGet(), new ActionMessage("ACTION_POSITION_UPDATE", smooth));
			smooth.setPosX(100);
			return null;
		});
		// One frame after setPosX(100), a value strictly between 0 and 100 shows the move is
		// spread over several frames.
		double step = onFrame(() -> smooth.getPosX());
		assertTrue(step > 0 && step < 100, "between 0 and 100: " + step);
		// Forty more frames give the smoothing enough time to reach the target exactly.
		for (int i = 0; i < 40; i++) {
			onFrame(() -> null);
		}
		assertEquals(100, onFrame(() -> smooth.getPosX()));
		assertTrue(updates.get() > 0);
	}

	private static double[] bounds(String id) {
		MtContainer c = ContainerUtils.findContainerById(project, id);
		return new double[] { c.getPosX(), c.getPosY(), c.getWidth(), c.getHeight() };
	}

	/**
	 * Runs the job on the render thread at the start of the next frame.
	 */
	private static <T> T onFrame(Supplier<T> job) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<T>();
		// Any Throwable from the job, including a failed assertion, goes to the future, and get
		// rethrows it to the test thread inside an ExecutionException.
		project.enqueueTask(canvas -> {
			try {
				result.complete(job.get());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		// A render thread that never runs the task ends the wait after 20 seconds with a
		// TimeoutException.
		return result.get(20, TimeUnit.SECONDS);
	}
}
