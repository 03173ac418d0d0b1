package de.zendemex.mtsdk.plugin.wheel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.input.TouchInput;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.mtos.Container;
import de.zendemex.mtsdk.viewer.Builder;
import de.zendemex.mtsdk.viewer.TouchEventProcessor;
import de.zendemex.mtsdk.viewer.Viewer;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

/**
 * Runs wheels.xml in the viewer (needs a display, e.g. xvfb-run) and turns its wheel.
 */
class WheelTest {

	private MtProject project;

	@Test
	void wheelsPlaceTheirChildrenByTheSlotFollowEachOtherAndSwipe() throws Exception {
		Viewer viewer = new Builder().projectFromUri(getClass().getResource("wheels.xml").toURI().toString()).build();
		viewer.show();
		try {
			project = viewer.getProjectManager().getActiveProject();
			WheelContainer wheel = (WheelContainer) container("w");
			WheelContainer arch = (WheelContainer) container("c");
			List<MtContainer> foreground = new CopyOnWriteArrayList<MtContainer>();
			onFrame(() -> {
				project.registerReceiver(m -> foreground.add(m.getHintContainer()), new ActionMessage("ACTION_MOVE_TO_FOREGROUND", wheel));
				return null;
			});
			frames(3);
			// linear: the active child in the middle, the others edge to edge
			assertSame(container("i0"), onFrame(() -> wheel.getActiveContainer()));
			assertEquals(250, onFrame(() -> container("i0").getPosX()));
			assertEquals(350, onFrame(() -> container("i1").getPosX()));
			assertEquals(150, onFrame(() -> container("i4").getPosX()));

			onFrame(() -> { wheel.setSlotPos(2); return null; });
			frames(3);
			assertSame(container("i2"), onFrame(() -> wheel.getActiveContainer()));
			assertEquals(250, onFrame(() -> container("i2").getPosX()));
			assertEquals(container("i2"), foreground.get(foreground.size() - 1));

			// the arch follows the first wheel: the active child in the middle at full size, the
			// next one 30 degrees along a radius of 0.4 * 600, smaller
			assertSame(container("k2"), onFrame(() -> arch.getActiveContainer()));
			assertEquals(250, onFrame(() -> container("k2").getPosX()), 1e-9);
			assertEquals(1, onFrame(() -> container("k2").getScale()), 1e-9);
			assertEquals(300 + 120 - 50, onFrame(() -> container("k3").getPosX()), 1e-9);
			assertEquals(1 - 0.5 * (1 - Math.cos(Math.PI / 6)), onFrame(() -> container("k3").getScale()), 1e-9);
			assertFalse(onFrame(() -> container("k0").isVisible()));
			// thumbnails: slots 1 to 4 shown, the last one faded out at a whole slot
			assertEquals(250, onFrame(() -> container("t2").getPosX()));
			assertEquals(150, onFrame(() -> container("t1").getPosX()));
			assertEquals(450, onFrame(() -> container("t4").getPosX()));
			assertEquals(0, onFrame(() -> container("t4").getAlpha()));
			assertFalse(onFrame(() -> container("t0").isVisible()));

			// a finger swipes 120px to the left over the wheel: it moves on by one slot
			TouchEventProcessor touches = new TouchEventProcessor(project);
			TouchInput finger = new TouchInput();
			finger.s_id = 1;
			finger.x = 0.5;
			finger.y = 0.25;
			touches.addTouch(finger);
			for (int i = 0; i < 4; i++) {
				frames(2);
				finger.x -= 0.05;
				touches.updateTouch(finger);
			}
			frames(2);
			touches.removeTouch(finger);
			for (int i = 0; i < 200 && Math.abs(onFrame(() -> wheel.getSlotPos()) - 3) > 0.005; i++) {
				Thread.sleep(10);
			}
			assertSame(container("i3"), onFrame(() -> wheel.getActiveContainer()));
			assertEquals(250, onFrame(() -> container("i3").getPosX()), 1);
		} finally {
			viewer.dispose();
		}
	}

	@Test
	void aLoopingArchWithFewChildrenShowsNeighboursOnBothSides() {
		WheelContainer wheel = new WheelContainer();
		wheel.setWidth(600);
		MtContainer[] children = new MtContainer[3];
		for (int i = 0; i < children.length; i++) {
			children[i] = new Container();
			children[i].setWidth(100);
		}
		// default window: two items left and two right, more than the three children
		new CircularDrawingMode().positionChildren(wheel, children, children[0], 0, Orientation.HORIZONTAL, Alignment.CENTER);
		assertEquals(250, children[0].getPosX(), 1e-9);
		assertTrue(children[1].getPosX() > 250, "the next child right of the active one: " + children[1].getPosX());
		assertTrue(children[2].getPosX() < 250, "the last child wraps to the left: " + children[2].getPosX());
	}

	private MtContainer container(String id) {
		return ContainerUtils.findContainerById(project, id);
	}

	private void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			onFrame(() -> null);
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
		return result.get(20, TimeUnit.SECONDS);
	}
}
