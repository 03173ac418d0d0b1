package de.zendemex.ptj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.viewer.Builder;
import de.zendemex.mtsdk.viewer.Viewer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

/**
 * Runs upright.xml in the viewer (needs a display, e.g. xvfb-run): the label turns back against its
 * ancestors' rotation of 30 + 60 degrees, half of the rest each frame.
 */
class SmoothedUprightTransformTest {

	private MtProject project;

	@Test
	void labelTurnsBackSmoothlyUntilItIsUpright() throws Exception {
		Viewer viewer = new Builder().projectFromUri(getClass().getResource("upright.xml").toURI().toString()).build();
		viewer.show();
		try {
			project = viewer.getProjectManager().getActiveProject();
			MtContainer label = ContainerUtils.findContainerById(project, "label");
			onFrame(() -> null);
			double first = onFrame(() -> signed(label.getRotation()));
			double second = onFrame(() -> signed(label.getRotation()));
			assertTrue(-90 < second && second < first && first < 0, first + ", " + second);
			double last = 0;
			for (int i = 0; i < 60; i++) {
				last = onFrame(() -> signed(label.getRotation()));
			}
			assertEquals(-90, last, 0.01);
		} finally {
			viewer.dispose();
		}
	}

	/**
	 * @return the angle in [-180, 180)
	 */
	private static double signed(double degrees) {
		return ((degrees + 180) % 360 + 360) % 360 - 180;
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
