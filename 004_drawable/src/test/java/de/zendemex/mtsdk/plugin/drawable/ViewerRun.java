package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.viewer.CommandLineParser;
import de.zendemex.mtsdk.viewer.Viewer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Runs a project in the viewer, as its command line starts it, and takes screenshots of the canvas.
 */
public final class ViewerRun implements AutoCloseable {
	public final Viewer viewer;

	public ViewerRun(File project, int width, int height) {
		viewer = new CommandLineParser(new String[] {"-g", width + "x" + height + "+0+0", project.getPath()}).builderFromArgs().build();
		viewer.show();
	}

	public BufferedImage screenshot() throws Exception {
		CompletableFuture<BufferedImage> image = new CompletableFuture<>();
		viewer.getCanvas().takeScreenshot(i -> image.complete((BufferedImage) i.getImage()));
		return image.get(20, TimeUnit.SECONDS);
	}

	/** Takes screenshots until one passes the check, or returns the last after 20 seconds. */
	public BufferedImage awaitScreenshot(Predicate<BufferedImage> check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		BufferedImage image = screenshot();
		while (!check.test(image) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			image = screenshot();
		}
		return image;
	}

	public static int rgb(BufferedImage image, int x, int y) {
		return image.getRGB(x, y) & 0xffffff;
	}

	/** Whether each channel of the pixel lies within 8 of the expected color's. */
	static boolean near(BufferedImage image, int x, int y, int expected) {
		int actual = rgb(image, x, y);
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((actual >> shift & 0xff) - (expected >> shift & 0xff)) > 8) {
				return false;
			}
		}
		return true;
	}

	/** Waits until the pixel shows the expected color and returns whether it does. */
	public boolean awaitColor(int x, int y, int expected) throws Exception {
		return near(awaitScreenshot(i -> near(i, x, y, expected)), x, y, expected);
	}

	@Override
	public void close() {
		viewer.dispose();
	}
}
