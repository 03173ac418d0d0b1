package de.zendemex.mtsdk.plugin.drawable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnAfterChildren;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.mtos.Container;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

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
		File project = new File(DrawableViewerTest.class.getResource("drawables.mtxml").toURI());
		// black on the left to white on the right
		BufferedImage ramp = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = ramp.createGraphics();
		g.setPaint(new GradientPaint(0, 0, Color.BLACK, 64, 0, Color.WHITE));
		g.fillRect(0, 0, 64, 64);
		ImageIO.write(ramp, "png", new File(project.getParentFile(), "ramp.png"));
		// a 2-bit palette image with the columns red, green, blue and white
		byte[] r = {(byte) 0xff, 0, 0, (byte) 0xff};
		byte[] gr = {0, (byte) 0xff, 0, (byte) 0xff};
		byte[] b = {0, 0, (byte) 0xff, (byte) 0xff};
		BufferedImage indexed = new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(2, 4, r, gr, b));
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				indexed.getRaster().setSample(x, y, 0, x);
			}
		}
		ImageIO.write(indexed, "png", new File(project.getParentFile(), "indexed.png"));
		// a 4:2:2 video in limited range, red on the left half and blue on the right
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-filter_complex",
				"color=c=red:s=32x48:r=10:d=2[a];color=c=blue:s=32x48:r=10:d=2[b];[a][b]hstack[v]",
				"-map", "[v]", "-c:v", "ffv1", "-pix_fmt", "yuv422p", new File(project.getParentFile(), "halves422.mkv").getPath())
				.inheritIO().start();
		assertEquals(0, ffmpeg.waitFor());
		run = new ViewerRun(project, 300, 200);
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
	void indexedImageShowsEachPixelInItsPlace() throws Exception {
		// each image pixel covers 25 x 12.5 screen pixels
		assertTrue(run.awaitColor(212, 125, 0xff0000));
		assertTrue(run.awaitColor(237, 125, 0x00ff00));
		assertTrue(run.awaitColor(262, 125, 0x0000ff));
		assertTrue(run.awaitColor(287, 125, 0xffffff));
	}

	@Test
	void addingATransparentLayerKeepsTheOpaqueLayerOpaque() throws Exception {
		// the red layer hides the blue container below it
		assertTrue(run.awaitColor(250, 175, 0xff0000));
	}

	@Test
	void framebufferDrawableShowsTheOffscreenContainer() throws Exception {
		assertTrue(run.awaitColor(50, 150, 0x0000ff));
		assertTrue(run.awaitColor(150, 50, 0x000000));
	}

	@Test
	void drawable2DMasterDrawsTheDrawableInsteadOfItself() throws Exception {
		assertTrue(run.awaitColor(175, 175, 0xffff00));
		MtProject project = run.viewer.getProjectManager().getActiveProject();
		project.enqueueTask(canvas -> {
			Container container = (Container) ContainerUtils.findContainerById(project, "master");
			Drawable2DMaster master = new Drawable2DMaster(container.getAttributeObjects(RectangleDrawable.class)[0]);
			container.addMtGenericAttributeObject(new MasterDrawer(master));
		});
		// the master draws the drawable into a quarter of the container, and the drawable draws nothing itself
		assertTrue(run.awaitColor(175, 175, 0x000000));
		assertTrue(run.awaitColor(125, 125, 0xffff00));
	}

	@Test
	void rotateToTargetTurnsTheContentBackUpright() throws Exception {
		// the container is turned by 30 degrees about (250, 50); its ramp, turned back, runs along the screen's x
		Predicate<BufferedImage> upright = i -> ViewerRun.rgb(i, 270, 50) - ViewerRun.rgb(i, 230, 50) > 0x404040
				&& ViewerRun.near(i, 250, 30, ViewerRun.rgb(i, 250, 70));
		assertTrue(upright.test(run.awaitScreenshot(upright)));
	}

	@Test
	void halfTransparentCircleSegmentLetsHalfOfTheBackgroundThrough() throws Exception {
		// red at alpha 0.5 over blue
		assertTrue(run.awaitColor(110, 20, 0x800080));
	}

	@Test
	void changingAGradientStepWithoutIdRecoloursThatStep() throws Exception {
		assertTrue(run.awaitColor(180, 20, 0xff0000));
		MtProject project = run.viewer.getProjectManager().getActiveProject();
		project.enqueueTask(canvas -> {
			Container container = (Container) ContainerUtils.findContainerById(project, "circular");
			container.getAttributeObjects(CircularGradientDrawable.class)[0].getGradientSteps()[0].setColor(0x0000ff);
		});
		// the step at the centre turns blue
		assertTrue(run.awaitColor(180, 20, 0x0000ff));
	}

	@Test
	void videoShowsItsRedAtFullStrength() throws Exception {
		assertTrue(run.awaitColor(158, 72, 0xff0000));
	}

	@Test
	void video422ShowsItsRightHalfInItsOwnColour() throws Exception {
		// the chroma of a 4:2:2 frame is half as wide as the frame, so the blue half keeps its colour
		assertTrue(run.awaitColor(186, 72, 0x0000ff));
	}

	/** Has the master draw after the container's children, at half the container's size. */
	private static class MasterDrawer extends MtAttributeObjectBase implements MtGenericAttributeObject, MtToBeDrawnAfterChildren {
		private final Drawable2DMaster master;

		MasterDrawer(Drawable2DMaster master) {
			this.master = master;
		}

		@Override
		public void drawAfterChildren(MtContainer container, MtCanvas canvas) {
			master.draw(container, canvas, 50, 50, 1f);
		}
	}
}
