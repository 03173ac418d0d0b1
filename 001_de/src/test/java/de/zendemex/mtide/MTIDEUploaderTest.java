/*
 * Tests the upload wizard applet with the test as its AppletStub host. The host's parameters come
 * from a content server started in the temp dir. Its AppletContext records every showDocument URL
 * in a queue. A preference points the browse page at a prepared project folder, and the test
 * clicks through the wizard by button text. It then waits on the queue for
 * javascript:uploadFinished() and checks the files the server stored. The JavascriptURLs provider
 * is what makes javascript: URLs possible to build at all.
 */
package de.zendemex.mtide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtide.ant.TestTemplate;
import de.zendemex.mtide.uploader.pages.P01Browse;
import de.zendemex.stubs.content.ContentServer;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The upload wizard, an applet: here the test is its host. It picks a Ventuz project folder and
 * uploads template.xml and the project's files to the content server.
 */
class MTIDEUploaderTest {

	@TempDir
	File dir;

	/** The host's part: the applet's parameters and a browser that records the pages it is sent to. */
	static class UploaderHost implements AppletStub {
		/**
		 * The applet's parameters; getParameter answers null for any name not in the map.
		 */
		final Map<String, String> parameters;
		/**
		 * A blocking queue, so the test thread can wait with a timeout for pages sent from
		 * whichever thread the upload finishes on.
		 */
		final BlockingQueue<String> shownDocuments = new LinkedBlockingQueue<String>();

		UploaderHost(Map<String, String> parameters) {
			this.parameters = parameters;
		}

		@Override
		public String getParameter(String name) {
			return parameters.get(name);
		}

		@Override
		public AppletContext getAppletContext() {
			// A dynamic proxy: only showDocument has an effect, and every method returns null.
			return (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AppletContext.class },
					(proxy, method, args) -> {
						if (method.getName().equals("showDocument")) {
							// args[0] is the URL; its text is stored for comparison with the
							// expected javascript: call.
							shownDocuments.add(args[0].toString());
						}
						return null;
					});
		}

		@Override
		public boolean isActive() {
			return true;
		}

		@Override
		public URL getDocumentBase() {
			return null;
		}

		@Override
		public URL getCodeBase() {
			return null;
		}

		@Override
		public void appletResize(int width, int height) {
		}
	}

	/**
	 * The host is a browser, so that the applet can name its page's functions as javascript: URLs
	 * (registered in META-INF/services).
	 */
	public static class JavascriptURLs extends URLStreamHandlerProvider {
		@Override
		public URLStreamHandler createURLStreamHandler(String protocol) {
			// Answers null for every other protocol, so their usual handlers stay in place.
			return !"javascript".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					// A javascript: URL can be created and handed to showDocument, but opening it
					// always fails.
					throw new IOException("the page runs " + u);
				}
			};
		}
	}

	@Test
	void uploadsAProjectFolder() throws Exception {
		File app = new File(dir, "app");
		new File(app, "Media").mkdirs();
		Files.writeString(new File(app, "show.vpr").toPath(), "presentation");
		Files.writeString(new File(app, "Media/logo.png").toPath(), "png");
		// Sets the folder the browse page reads back as last selected, so the wizard starts on app
		// without a file chooser.
		Preferences.userNodeForPackage(P01Browse.class).put("LAST_SELECTED_FOLDER_KEY", app.getPath());
		ContentServer cms = TestTemplate.contentServer(dir);
		UploaderHost host = new UploaderHost(TestTemplate.cmsContext(cms));
		try {
			MTIDEUploader uploader = show(host);
			// One click per wizard page: three Next, then Upload.
			for (String button : new String[] { "Next >>", "Next >>", "Next >>", "Upload" }) {
				click(uploader, button);
			}
			// poll waits up to 20 s and gives null on timeout, which fails the assertEquals.
			assertEquals("javascript:uploadFinished()", host.shownDocuments.poll(20, TimeUnit.SECONDS));
			File templates = new File(dir, "cms/Templates");
			// The project's files land below executable_target with their relative paths kept, for
			// example Media/logo.png.
			assertTrue(Files.readString(new File(templates, "template.xml").toPath()).contains("VentuzPresenter.exe"));
			assertEquals("presentation", Files.readString(new File(templates, "executable_target/show.vpr").toPath()));
			assertEquals("png", Files.readString(new File(templates, "executable_target/Media/logo.png").toPath()));
		} finally {
			// Stops the server and disposes every window, which includes the host frame and any
			// dialogs.
			cms.stop();
			Windows.onEDT(() -> {
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					w.dispose();
				}
				return null;
			});
		}
	}

	@Test
	void aSecondUploadRunsAfterTheFirstHasFinished() throws Exception {
		File app = new File(dir, "app");
		app.mkdirs();
		Files.writeString(new File(app, "show.vpr").toPath(), "presentation");
		Preferences.userNodeForPackage(P01Browse.class).put("LAST_SELECTED_FOLDER_KEY", app.getPath());
		ContentServer cms = TestTemplate.contentServer(dir);
		UploaderHost host = new UploaderHost(TestTemplate.cmsContext(cms));
		try {
			MTIDEUploader uploader = show(host);
			for (String button : new String[] { "Next >>", "Next >>", "Next >>", "Upload" }) {
				click(uploader, button);
			}
			assertEquals("javascript:uploadFinished()", host.shownDocuments.poll(20, TimeUnit.SECONDS));
			// later, so that a warning dialog would not hold up the test
			SwingUtilities.invokeLater(() -> Windows.find(uploader, JButton.class).stream()
					.filter(b -> "Upload".equals(b.getText())).forEach(JButton::doClick));
			// A second finished report must follow the second Upload.
			assertEquals("javascript:uploadFinished()", host.shownDocuments.poll(20, TimeUnit.SECONDS));
		} finally {
			cms.stop();
			Windows.onEDT(() -> {
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					w.dispose();
				}
				return null;
			});
		}
	}

	@Test
	void aFailedUploadIsNotReportedAsFinished() throws Exception {
		File app = new File(dir, "app");
		app.mkdirs();
		Files.writeString(new File(app, "show.vpr").toPath(), "presentation");
		Preferences.userNodeForPackage(P01Browse.class).put("LAST_SELECTED_FOLDER_KEY", app.getPath());
		ContentServer cms = TestTemplate.contentServer(dir);
		UploaderHost host = new UploaderHost(TestTemplate.cmsContext(cms));
		try {
			MTIDEUploader uploader = show(host);
			for (String button : new String[] { "Next >>", "Next >>", "Next >>", "Upload" }) {
				// The server is stopped just before the Upload click, after the Next pages have
				// already passed.
				if (button.equals("Upload")) {
					// the content server goes away, so the upload fails
					cms.stop();
				}
				click(uploader, button);
			}
			// The failed upload shows a dialog; it is disposed so that no window stays open.
			JDialog warning = Windows.waitFor(JDialog.class);
			Windows.onEDT(() -> {
				warning.dispose();
				return null;
			});
			// No uploadFinished may arrive within 3 s after the failure.
			assertNull(host.shownDocuments.poll(3, TimeUnit.SECONDS));
		} finally {
			// The server was already stopped in the loop, so only the windows are disposed here.
			Windows.onEDT(() -> {
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					w.dispose();
				}
				return null;
			});
		}
	}

	/** The applet in a window of its own, given its parameters by the host, and inited. */
	private static MTIDEUploader show(UploaderHost host) throws Exception {
		// Sets the stub before init, so getParameter and getAppletContext reach the host. The
		// applet is built and shown on the event thread.
		MTIDEUploader uploader = Windows.onEDT(() -> {
			MTIDEUploader applet = new MTIDEUploader();
			applet.setStub(host);
			JFrame frame = new JFrame("Uploader host");
			frame.add(applet);
			frame.setSize(800, 600);
			frame.setVisible(true);
			return applet;
		});
		// init is called after onEDT returns, on the test thread.
		uploader.init();
		return uploader;
	}

	private static void click(MTIDEUploader uploader, String button) throws Exception {
		Windows.onEDT(() -> {
			// Clicks every button with exactly that text, synchronously on the event thread.
			for (JButton b : Windows.find(uploader, JButton.class)) {
				if (button.equals(b.getText())) {
					b.doClick();
				}
			}
			return null;
		});
	}
}
