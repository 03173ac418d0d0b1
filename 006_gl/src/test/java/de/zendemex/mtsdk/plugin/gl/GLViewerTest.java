/*
 * Starts one viewer for gl.mtxml at 500 by 200 before all tests and closes it after them, so every
 * test sees the same running scene. Each test waits through awaitColor until given pixels show the
 * expected color. Together they cover transforms, the rendering pipeline, shaders, GL options and
 * framebuffers. One test reloads the OBJ file on the render thread and then polls until the
 * container holds a different model.
 */
package de.zendemex.mtsdk.plugin.gl;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.plugin.drawable.ViewerRun;
import de.zendemex.mtsdk.plugin.gl.obj.ObjRendererContainer;
import de.zendemex.mtsdk.plugin.gl.obj.parser.ObjModel;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs gl.mtxml in the viewer and checks its pixels.
 */
class GLViewerTest {
	/**
	 * Shared by all tests, so a test that changes the scene can affect the tests that run after
	 * it.
	 */
	private static ViewerRun run;

	@BeforeAll
	static void start() throws Exception {
		run = new ViewerRun(new File(GLViewerTest.class.getResource("gl.mtxml").toURI()), 500, 200);
	}

	@AfterAll
	static void stop() {
		run.close();
	}

	@Test
	void objModelRendersScaledByItsTransform() throws Exception {
		assertTrue(run.awaitColor(50, 50, 0xffff00));
		assertTrue(run.awaitColor(98, 98, 0xffff00));
	}

	@Test
	void objRendererThatNoContainerUsesAnyMoreIsReleased() throws Exception {
		assertTrue(run.awaitColor(50, 50, 0xffff00));
		MtProject project = run.viewer.getProjectManager().getActiveProject();
		ObjRendererContainer obj = (ObjRendererContainer) ContainerUtils.findContainerById(project, "obj");
		// A one-element array lets the task lambda store the model it saw, since locals that a
		// lambda captures must be effectively final.
		ObjModel[] before = new ObjModel[1];
		// Reads the model and sets the same file again inside a project task, not directly from
		// the test thread.
		project.enqueueTask(canvas -> {
			before[0] = obj.getModel();
			obj.setObjFile(obj.getObjFile());
		});
		// the only container lets go of its renderer, so loading the file again parses it afresh
		long end = System.currentTimeMillis() + 20000;
		// Polls every 100 ms for up to 20 seconds until the task has run and the container holds a
		// model other than the earlier one. Once the loop ends, assertNotSame checks that the
		// model really changed.
		while ((before[0] == null || obj.getModel() == null || obj.getModel() == before[0]) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertNotSame(before[0], obj.getModel());
		assertTrue(run.awaitColor(50, 50, 0xffff00));
	}

	@Test
	void renderingPipelineDrawsTheModelInItsMaterialColor() throws Exception {
		assertTrue(run.awaitColor(175, 50, 0x00ffff));
		assertTrue(run.awaitColor(125, 50, 0x000000));
	}

	@Test
	void indexedRendererDrawsTheMergedModel() throws Exception {
		assertTrue(run.awaitColor(450, 50, 0x00ffff));
	}

	@Test
	void vboPathDrawsTheModelWithNormalsLikeTheLegacyPath() throws Exception {
		assertTrue(run.awaitColor(350, 150, 0xffff00));
		assertTrue(run.awaitColor(398, 198, 0xffff00));
	}

	@Test
	void shaderTakesItsUniform() throws Exception {
		assertTrue(run.awaitColor(250, 50, 0xff00ff));
	}

	@Test
	void depthAndStencilTestOptionsRejectTheirContainers() throws Exception {
		assertTrue(run.awaitColor(50, 150, 0x000000));
		assertTrue(run.awaitColor(350, 50, 0x000000));
	}

	@Test
	void framebufferLayerIsShownElsewhere() throws Exception {
		assertTrue(run.awaitColor(250, 150, 0x00ff00));
		assertTrue(run.awaitColor(150, 150, 0x000000));
	}

	@Test
	void framebufferThatFailsToStartLeavesLaterDrawingOnScreen() throws Exception {
		assertTrue(run.awaitColor(475, 150, 0x0000ff));
	}
}
