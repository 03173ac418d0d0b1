/*
 * Starts each scene-showing program and checks its canvas by pixel colour. The viewer gets a scene
 * file and the player an artifact in an undecorated frame. The sandbox runs twice: once as an
 * application whose code area is reloaded, once as an applet hosted by the test. After each test
 * every window is disposed.
 */
package de.zendemex.mtide;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtide.launcher.TestApps;
import de.zendemex.mtide.share.swing.MTJFrame;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jogamp.opengl.awt.GLCanvas;

/**
 * The programs that show a scene: viewer, player and sandbox.
 */
class MTIDEViewerTest {

	/**
	 * Shares the editor test's scene, whose box covers (100,110). FULL stretches the box to 0,0
	 * 800x600, so points such as (20,20) are red too.
	 */
	static final String SCENE = MTIDEEditorTest.SCENE;

	/** One box over the whole scene, so that its colour shows at any zoom. */
	static final String FULL = String.format(SCENE, "").replace("posX=\"50\" posY=\"60\" width=\"200\" height=\"100\"",
			"posX=\"0\" posY=\"0\" width=\"800\" height=\"600\"");

	@TempDir
	File dir;

	@AfterEach
	void closeWindows() throws Exception {
		// Disposes every window after each test, because main and the hosts leave their frames
		// open.
		Windows.onEDT(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
			return null;
		});
	}

	private static GLCanvas canvas(Window w) throws InterruptedException {
		// Waits up to 100 times 100 ms, 10 s in all, for a GLCanvas to appear in the window, then
		// fails.
		for (int i = 0; i < 100; i++) {
			if (!Windows.find(w, GLCanvas.class).isEmpty()) {
				return Windows.find(w, GLCanvas.class).get(0);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no scene shown");
	}

	@Test
	void viewerShowsTheScene() throws Exception {
		File scene = new File(dir, "scene.xml");
		Files.writeString(scene.toPath(), String.format(SCENE, ""));
		MTIDEViewer.main(new String[] { scene.getPath() });
		MTJFrame frame = Windows.waitFor(MTJFrame.class);
		assertTrue(Windows.showsColor(canvas(frame), 100, 110, Color.RED));
	}

	@Test
	void playerPlaysAnArtifactUndecorated() throws Exception {
		File mta = TestApps.write(TestApps.artifact("Player"), new File(dir, "scene.mta"), String.format(SCENE, ""));
		MTIDEPlayer.main(new String[] { mta.getPath() });
		Frame frame = Windows.waitFor(Frame.class);
		// The player's frame must have no window decorations.
		assertTrue(frame.isUndecorated());
		assertTrue(Windows.showsColor(canvas(frame), 100, 110, Color.RED));
	}

	@Test
	void sandboxShowsTheEditedScene() throws Exception {
		MTIDESandbox.main(new String[0]);
		JFrame frame = Windows.waitFor(JFrame.class);
		RSyntaxTextArea code = Windows.find(frame, RSyntaxTextArea.class).get(0);
		JButton reload = null;
		for (JButton b : Windows.find(frame, JButton.class)) {
			if ("reload".equals(b.getText())) {
				reload = b;
			}
		}
		// Copied into an effectively final variable so the lambdas can use it.
		JButton reloadButton = reload;
		Windows.onEDT(() -> {
			// Sets the text and clicks reload in one event-thread task, so the reload sees the new
			// scene.
			code.setText(FULL);
			reloadButton.doClick();
			return null;
		});
		GLCanvas canvas = canvas(frame);
		// (20,20) is red only with FULL, since the box in the plain scene starts at 50,60.
		assertTrue(Windows.showsColor(canvas, 20, 20, Color.RED));
		Windows.onEDT(() -> {
			// Swaps the fill colour to green; the canvas is looked up again before the check.
			code.setText(FULL.replace("#ff0000", "#00ff00"));
			reloadButton.doClick();
			return null;
		});
		assertTrue(Windows.showsColor(canvas(frame), 20, 20, Color.GREEN));
	}

	/**
	 * As an applet the sandbox loads the scene from the URL its host passes as a parameter; here
	 * the test is the host.
	 */
	@Test
	void sandboxAppletLoadsTheSceneItsHostNames() throws Exception {
		File scene = new File(dir, "scene.xml");
		Files.writeString(scene.toPath(), FULL);
		JFrame frame = Windows.onEDT(() -> {
			MTIDESandbox applet = new MTIDESandbox();
			// The stub is set before init, so the applet can ask it for the scene URL parameter.
			applet.setStub(new SandboxAppletHost(scene.toURI().toURL()));
			JFrame host = new JFrame("Sandbox host");
			host.add(applet);
			host.setSize(1015, 700);
			host.setVisible(true);
			applet.init();
			return host;
		});
		assertTrue(Windows.showsColor(canvas(frame), 20, 20, Color.RED));
		// The code area must hold the text of the scene that was loaded.
		assertTrue(Windows.find(frame, RSyntaxTextArea.class).get(0).getText().contains("id=\"box\""));
	}

	/** The applet host's part: it hands the applet the sandbox URL parameter. */
	static class SandboxAppletHost implements java.applet.AppletStub {
		private final java.net.URL sceneURL;

		SandboxAppletHost(java.net.URL sceneURL) {
			this.sceneURL = sceneURL;
		}

		@Override
		public boolean isActive() {
			return true;
		}

		@Override
		public java.net.URL getDocumentBase() {
			// The document base and the code base are both the scene URL.
			return sceneURL;
		}

		@Override
		public java.net.URL getCodeBase() {
			return sceneURL;
		}

		@Override
		public String getParameter(String name) {
			// Answers only the sandbox URL parameter; every other name gets null.
			return "jnlp.de.zendemex.sandboxurl".equals(name) ? sceneURL.toString() : null;
		}

		@Override
		public java.applet.AppletContext getAppletContext() {
			// No AppletContext is provided; the applet gets null.
			return null;
		}

		@Override
		public void appletResize(int width, int height) {
		}
	}
}
