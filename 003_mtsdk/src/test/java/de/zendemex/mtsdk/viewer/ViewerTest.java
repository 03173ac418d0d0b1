/*
 * Starts the viewer from command-line arguments through CommandLineParser and Builder, waits for
 * its first frames, and checks pixels of screenshots saved by the action manager. Mouse and key
 * input come from java.awt.Robot at screen coordinates, which line up with project coordinates
 * because the window sits at the origin. Each in-process test disposes its viewer in finally. The
 * console test runs the viewer in a separate JVM and polls its HTTP port until it answers.
 */
package de.zendemex.mtsdk.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.canvas.MtCanvasLayer;
import de.zendemex.mtsdk.core.canvas.TransformationTracker;
import de.zendemex.mtsdk.core.util.ContainerUtils;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.geom.Point2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileSystemView;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The viewer as a user starts it (command line, project file), under Xvfb: what it shows, the
 * screenshot key, the mouse, the window backend and the console.
 */
class ViewerTest {

	/**
	 * A 400x300 project on #404060. Red holds a nested yellow, blue is draggable, green is
	 * rotated, scaled and half transparent, and tapping red runs a script that recolours it. Each
	 * pixel checked below falls inside one of these rectangles: yellow at red's (20,20) plus its
	 * own (10,10) covers 30 to 70 by 30 to 60, so (45,45) is yellow.
	 */
	static final String PROJECT = "<MTProject xmlns='http://www.zendemex.de/mtxml' projectId='test' width='400' height='300'"
			+ " fillColor='#404060' fillAlpha='1'>"
			+ "<FingerFeedback color='#ffffff' alpha='1' radius='15' durationMillis='5000'/>"
			+ "<Container id='red' log='true' posX='20' posY='20' width='120' height='100' fillColor='#e03030' fillAlpha='1'>"
			+ "<Tappable/><Action type='ACTION_TAP'><script href='recolour'/></Action></Container>"
			+ "<Container id='yellow' parentId='red' posX='10' posY='10' width='40' height='30' fillColor='#f0e040' fillAlpha='1'/>"
			+ "<Container id='blue' posX='200' posY='20' width='100' height='100' fillColor='#3060e0' fillAlpha='1'><Draggable/></Container>"
			+ "<Container id='green' posX='150' posY='160' width='160' height='100' rotation='30' scale='0.5' fillColor='#30c050' fillAlpha='0.5'/>"
			+ "<Script id='recolour'>target.fillColor = 0x30e0e0;</Script>"
			+ "</MTProject>";

	static Path writeProject(Path dir) throws Exception {
		Path file = dir.resolve("scene.xml");
		Files.write(file, PROJECT.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Polls at most 100 times every 50 ms, about 5 s, until five frames are drawn, and returns the
	 * viewer even if fewer were drawn.
	 */
	static Viewer start(String... args) throws Exception {
		Viewer viewer = new CommandLineParser(args).builderFromArgs().build();
		viewer.show();
		// the first frames
		for (int i = 0; i < 100 && viewer.getCanvas().getFrameCount() < 5; i++) {
			Thread.sleep(50);
		}
		return viewer;
	}

	/**
	 * The callback completes the future once the file is written, so the image is read only after
	 * that. A TimeoutException after 10 s fails the test.
	 */
	static BufferedImage screenshot(Viewer viewer, Path dir) throws Exception {
		File file = dir.resolve("shot.png").toFile();
		CompletableFuture<String> saved = new CompletableFuture<String>();
		viewer.getActionManager().takeScreenshot(file.getPath(), saved::complete);
		saved.get(10, TimeUnit.SECONDS);
		return ImageIO.read(file);
	}

	/**
	 * Compares the blue, green and red bytes (shifts 0, 8 and 16), each within 2 of the expected
	 * value, and ignores alpha. The message shows both colours in hex.
	 */
	static void assertColor(int expectedRgb, BufferedImage image, int x, int y) {
		int rgb = image.getRGB(x, y);
		for (int shift = 0; shift <= 16; shift += 8) {
			int expected = expectedRgb >> shift & 0xff, actual = rgb >> shift & 0xff;
			assertTrue(Math.abs(expected - actual) <= 2, String.format("pixel (%d,%d) is #%06x, expected #%06x", x, y,
				rgb & 0xffffff, expectedRgb));
		}
	}

	@Test
	void showsTheProjectFile(@TempDir Path dir) throws Exception {
		Viewer viewer = start("-m", writeProject(dir).toString());
		try {
			BufferedImage image = screenshot(viewer, dir);
			assertEquals(400, image.getWidth());
			assertEquals(300, image.getHeight());
			assertColor(0x404060, image, 5, 5);
			assertColor(0xe03030, image, 120, 100);
			// nested by parentId: placed relative to red
			assertColor(0xf0e040, image, 45, 45);
			assertColor(0x3060e0, image, 250, 70);
			// rotated by 30 degrees and scaled by 0.5 about its corner, half transparent over the background
			assertColor(0x388058, image, 170, 190);
			// This point lies inside green's unrotated, unscaled bounds (150 to 310 by 160 to
			// 260), yet shows the background, because the shape is turned and halved.
			assertColor(0x404060, image, 220, 170);
		} finally {
			viewer.dispose();
		}
	}

	@Test
	void ctrlPSavesTheScreen(@TempDir Path dir) throws Exception {
		// The viewer saves into this folder under the platform's default directory. Whether the
		// folder existed is noted first, so the test removes it only if the viewer created it.
		File screenshots = new File(FileSystemView.getFileSystemView().getDefaultDirectory(), "easire Screenshots");
		boolean existed = screenshots.exists();
		Viewer viewer = start("-m", writeProject(dir).toString());
		try {
			Robot robot = new Robot();
			robot.mouseMove(5, 5);
			robot.keyPress(KeyEvent.VK_CONTROL);
			robot.keyPress(KeyEvent.VK_P);
			robot.keyRelease(KeyEvent.VK_P);
			robot.keyRelease(KeyEvent.VK_CONTROL);
			File[] files = null;
			// Polls up to 5 s for a Screenshot_*.png file to appear.
			for (int i = 0; i < 100 && (files == null || files.length == 0); i++) {
				Thread.sleep(50);
				files = screenshots.listFiles((d, name) -> name.startsWith("Screenshot_") && name.endsWith(".png"));
			}
			assertNotNull(files);
			assertEquals(1, files.length);
			// A file can be listed before it is fully written; the pause lets the write finish
			// before the image is read.
			Thread.sleep(200);
			BufferedImage image = ImageIO.read(files[0]);
			assertColor(0x3060e0, image, 250, 70);
			files[0].delete();
		} finally {
			viewer.dispose();
			if (!existed) {
				screenshots.delete();
			}
		}
	}

	@Test
	void mouseDragsAndTapsWithFeedbackAndLogsTheTap(@TempDir Path dir) throws Exception {
		Viewer viewer = start("-m", "-l", dir.resolve("actions").toString(), writeProject(dir).toString());
		try {
			Robot robot = new Robot();
			robot.setAutoDelay(20);
			// Presses on blue at (250,70) and moves in ten steps of (4,10) to (290,170). Blue
			// should move by (40,100), from (200,20) to (240,120), as checked below.
			robot.mouseMove(250, 70);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			for (int i = 1; i <= 10; i++) {
				robot.mouseMove(250 + 4 * i, 70 + 10 * i);
			}
			robot.delay(200);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			// A tap at (100,80) lies inside red but outside yellow (30 to 70 by 30 to 60), so
			// red's tap action runs.
			robot.mouseMove(100, 80);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.delay(500);

			assertEquals(240, ContainerUtils.findContainerById(viewer.getCanvas().getRoot(), "blue").getPosX(), 1);
			assertEquals(120, ContainerUtils.findContainerById(viewer.getCanvas().getRoot(), "blue").getPosY(), 1);
			BufferedImage image = screenshot(viewer, dir);
			// (330,210) lies inside the moved blue (240 to 340 by 120 to 220), and (210,30), where
			// blue used to be, now shows the background.
			assertColor(0x3060e0, image, 330, 210);
			assertColor(0x404060, image, 210, 30);
			// the tap ran the project's script
			assertColor(0x30e0e0, image, 120, 100);
			// the finger's feedback still shows where it tapped
			assertTrue((image.getRGB(100, 80) >> 16 & 0xff) > 200);
		} finally {
			viewer.dispose();
		}
		// The -l argument gave the prefix actions; after dispose exactly one zip with that prefix
		// must be in the directory, and its first entry holds the log text.
		File[] logs = dir.toFile().listFiles((d, name) -> name.startsWith("actions") && name.endsWith(".zip"));
		assertEquals(1, logs.length);
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(logs[0].toPath()))) {
			zip.getNextEntry();
			String log = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(log.contains("ACTION_TAP"), log);
		}
	}

	@Test
	void windowBackendShowsTheProject(@TempDir Path dir) throws Exception {
		// The default backend's checks use the same coordinates, so in the 300-wide window the
		// project is drawn unmoved and unscaled.
		Viewer viewer = start("-m", "-b", "WINDOW", "-g", "300x200+0+0", writeProject(dir).toString());
		try {
			BufferedImage image = screenshot(viewer, dir);
			assertEquals(300, image.getWidth());
			assertColor(0xf0e040, image, 45, 45);
			assertColor(0x3060e0, image, 250, 70);
		} finally {
			viewer.dispose();
		}
	}

	@Test
	void switchesToAnExtraProject(@TempDir Path dir) throws Exception {
		Path extra = dir.resolve("extra.xml");
		Files.write(extra, "<MTProject xmlns='http://www.zendemex.de/mtxml' projectId='extra' width='400' height='300' fillColor='#206020' fillAlpha='1'/>"
				.getBytes(StandardCharsets.UTF_8));
		Viewer viewer = start("-m", "-x", extra.toUri().toString(), writeProject(dir).toString());
		try {
			// Sends the switch action from red with the target project id extra, then waits 300 ms
			// for the switch to take effect.
			viewer.getProjectManager().getActiveProject().distributeMessage(new ActionMessage("ACTION_SWITCH_PROJECT", "red", "extra"));
			Thread.sleep(300);
			assertEquals("extra", viewer.getProjectManager().getActiveProject().getProjectId());
			// The extra project's #206020 fill shows where red used to be.
			assertColor(0x206020, screenshot(viewer, dir), 120, 100);
		} finally {
			viewer.dispose();
		}
	}

	@Test
	void aProjectInAJarResolvesItsFilesBesideIt(@TempDir Path dir) throws Exception {
		// The folder name contains a space, which toUri percent-encodes inside the jar: URI.
		Path jar = Files.createDirectories(dir.resolve("my apps")).resolve("project.jar");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(jar))) {
			zip.putNextEntry(new ZipEntry("scene.xml"));
			zip.write(PROJECT.getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("notes.txt"));
			zip.write("beside".getBytes(StandardCharsets.UTF_8));
		}
		// Resolves notes.txt against jar:...!/scene.xml, giving the entry next to scene.xml in the
		// same jar.
		Builder builder = new Builder().projectFromUri("jar:" + jar.toUri() + "!/scene.xml");
		try (InputStream in = builder.getDefaultProject().resolveURI(new URI("notes.txt")).toURL().openStream()) {
			assertEquals("beside", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	void aLargerWindowCentresTheProject(@TempDir Path dir) throws Exception {
		Viewer viewer = start("-m", writeProject(dir).toString());
		try {
			// The resize runs on the event thread and waits until it is done; the following pause
			// gives the canvas time to lay out and draw at the new size.
			EventQueue.invokeAndWait(() -> viewer.getWindow().setBounds(new Rectangle(0, 0, 600, 400)));
			Thread.sleep(500);
			BufferedImage image = screenshot(viewer, dir);
			assertEquals(600, image.getWidth());
			// the 400x300 project sits 100 to the right and 50 down
			assertColor(0xf0e040, image, 145, 95);
			assertColor(0x3060e0, image, 350, 120);
		} finally {
			viewer.dispose();
		}
	}

	@Test
	void theTrackedMatrixMapsLocalToProjectPoints(@TempDir Path dir) throws Exception {
		Viewer viewer = start("-m", writeProject(dir).toString());
		try {
			CompletableFuture<Point2D.Double> mapped = new CompletableFuture<Point2D.Double>();
			viewer.getCanvas().setCanvasLayer(new MtCanvasLayer() {
				public void initialize() {
				}

				public void initialize(MtCanvas canvas) {
				}

				// Translate (30,40), rotate 90 and scale 2 map (10,0) to (20,0), then to (0,20),
				// then to (30,60). Only the first frame's point counts, because later complete
				// calls on the finished future are ignored.
				public void doFrame(MtCanvas canvas) {
					canvas.translate(30, 40);
					canvas.rotateDegree(90);
					canvas.scale(2);
					TransformationTracker tracker = new TransformationTracker();
					tracker.updateTransformation(canvas);
					Point2D.Double p = new Point2D.Double(10, 0);
					tracker.getTransformation().transformPoint(p);
					mapped.complete(p);
				}

				public void dispose() {
				}
			}, 2);
			Point2D.Double p = mapped.get(10, TimeUnit.SECONDS);
			assertEquals(30, p.x, 1e-4);
			assertEquals(60, p.y, 1e-4);
		} finally {
			viewer.dispose();
		}
	}

	@Test
	void httpConsoleAnswersOnLoopback(@TempDir Path dir) throws Exception {
		int port;
		// Binding port 0 and closing the socket yields a free port number for the child viewer's
		// -Dconsole=http: setting.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Process viewer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dconsole=http:" + port,
			"-cp", System.getProperty("java.class.path"), Viewer.class.getName(), "-m", writeProject(dir).toString())
				.redirectErrorStream(true).redirectOutput(dir.resolve("viewer.out").toFile()).start();
		try {
			String page = null;
			// Tries up to 100 times, 100 ms apart, about 10 s; a connection error leaves page null
			// and the loop tries again.
			for (int i = 0; i < 100 && page == null; i++) {
				Thread.sleep(100);
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
					try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
						// The \A delimiter makes the whole response body a single token.
						page = scanner.useDelimiter("\\A").next();
					}
				} catch (java.io.IOException notYet) {
					// the viewer is still starting
				}
			}
			assertNotNull(page);
			assertTrue(page.contains("viewer"), page);
		} finally {
			// Asks the child JVM to stop, and kills it forcibly only if it has not exited within
			// 10 s.
			viewer.destroy();
			if (!viewer.waitFor(10, TimeUnit.SECONDS)) {
				viewer.destroyForcibly();
			}
		}
	}
}
