package de.zendemex.mtide.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtide.ant.TestTemplate;
import de.zendemex.mtide.artifact.Artifact;
import de.zendemex.mtide.artifact.ArtifactFactory;
import de.zendemex.mtide.launcher.components.App;
import de.zendemex.mtide.launcher.components.Launcher;
import de.zendemex.mtide.launcher.components.LauncherFactory;
import de.zendemex.stubs.content.ContentServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The web services of src/main/webapp in a servlet container on loopback, as a client and the
 * launcher call them.
 */
class WebServicesTest {

	static Server server;

	static String base;

	@TempDir
	File dir;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the system choose the port; base is built after start from the port the
		// connector actually got.
		server = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Classes are looked up in the test class path before the webapp's own.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.stop();
	}

	private static String query(Map<String, String> props) throws Exception {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : props.entrySet()) {
			// Only values are URL-encoded, so file paths with spaces or colons survive; keys are
			// appended as they are.
			query.append(query.length() == 0 ? "?" : "&").append(e.getKey()).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return query.toString();
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Trimmed so that a trailing line break does not spoil the comparisons with 100% or
			// the use of the hash in a URL.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}

	/**
	 * Starts the service (MTIDEExport, MTIDEPackage, MTIDECompile) on the project, waits until
	 * its status is 100% and downloads the result.
	 */
	private File run(String service, Map<String, String> project, String resultName) throws Exception {
		String hash = get(base + "mtide/" + service + query(project));
		String status = "";
		// Up to 100 polls 100 ms apart, about 10 s in all; the assertion below fails if 100% was
		// never reached.
		for (int i = 0; i < 100 && !status.equals("100%"); i++) {
			Thread.sleep(100);
			status = get(base + "mtide/MTIDEStatus?hash=" + hash);
		}
		assertEquals("100%", status);
		File result = new File(dir, resultName);
		try (InputStream in = new URL(base + "mtide/MTIDEDownload?hash=" + hash).openStream()) {
			Files.copy(in, result.toPath());
		}
		return result;
	}

	private File export() throws Exception {
		return run("MTIDEExport", TestTemplate.localContext(dir), "download.mta");
	}

	@Test
	void exportReportsItsStatusAndDownloadsTheArtifact() throws Exception {
		// a project without an app runtime of its own is sent on to the bundled services
		HttpURLConnection con = (HttpURLConnection) new URL(base + "mtide/MTIDEStatus?hash=0x1").openConnection();
		// Redirects are not followed, so the 301 and its Location header can be read.
		con.setInstanceFollowRedirects(false);
		assertEquals(301, con.getResponseCode());
		assertEquals(base + "mtide-v0-bundled/MTIDEStatus?hash=0x1", con.getHeaderField("Location"));

		Artifact artifact = ArtifactFactory.loadArtifact(export());
		assertEquals("Boxes", artifact.getSelectableName());
		// The request went to mtide/ and followed the redirect, yet the artifact names the bundled
		// path as its content provider.
		assertEquals(base + "mtide-v0-bundled/", artifact.getContentProvider().getHref());
	}

	@Test
	void theRedirectKeepsAHostNamedAfterTheService() throws Exception {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// A raw socket lets the Host header name a host other than the address connected to, which
		// the URL-based client would set on its own.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.getOutputStream().write(("GET /mtide/MTIDEStatus?hash=0x1 HTTP/1.0\r\nHost: mtide.example:" + port + "\r\n\r\n")
					.getBytes(StandardCharsets.US_ASCII));
			String answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
			assertTrue(answer.contains("Location: http://mtide.example:" + port + "/mtide-v0-bundled/MTIDEStatus?hash=0x1"), answer);
		}
	}

	@Test
	void inspectionWithoutAProjectRootAnswersAnError() throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(base + "mtide-v0-bundled/MTIDEInspection").openConnection();
		assertEquals(400, con.getResponseCode());
		// A 400 makes getInputStream throw, so the message is read from the error stream.
		assertEquals("error no jnlp.lesscms.root parameter in request",
				new String(con.getErrorStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	void packageAndCompileDoTheirWork() throws Exception {
		ContentServer cms = TestTemplate.contentServer(dir);
		try {
			try (ZipFile zip = new ZipFile(run("MTIDEPackage", TestTemplate.cmsContext(cms), "package.zip"))) {
				assertTrue(zip.getEntry("boxes.xlsx") != null);
			}
			String scene = Files.readString(run("MTIDECompile", TestTemplate.cmsContext(cms), "scene.xml").toPath());
			assertTrue(scene.contains("<MTProject") && scene.contains("green"), scene);
		} finally {
			cms.stop();
		}
	}

	@Test
	void aCompileOfDataThatNoAdapterFitsEndsInAnError() throws Exception {
		ContentServer cms = TestTemplate.contentServer(dir);
		try {
			// Overwrites the copy the content server serves, so the compile reads this data, whose
			// boxes carry a colour attribute, instead of the template's.
			Files.writeString(new File(dir, "cms/api/boxes/boxes.xml").toPath(), "<less><box id=\"red\" colour=\"#ff0000\"/></less>");
			String hash = get(base + "mtide/MTIDECompile" + query(TestTemplate.cmsContext(cms)));
			String status = "";
			// Also stops on an error status, so a failed compile is seen without waiting the full
			// 10 s.
			for (int i = 0; i < 100 && !status.equals("100%") && !status.startsWith("error"); i++) {
				Thread.sleep(100);
				status = get(base + "mtide/MTIDEStatus?hash=" + hash);
			}
			assertTrue(status.startsWith("error"), status);
		} finally {
			cms.stop();
		}
	}

	@Test
	void aProjectWithItsOwnAppRuntimeIsServedByIt() throws Exception {
		ContentServer cms = TestTemplate.contentServer(dir);
		try {
			// Putting appRuntime.jar and its manifest under Templates/appRuntime gives the project
			// its own runtime; the jar's path is read from the appRuntime.jar system property.
			File runtime = new File(dir, "cms/Templates/appRuntime");
			new File(runtime, "META-INF").mkdirs();
			File jar = new File(System.getProperty("appRuntime.jar"));
			Files.copy(jar.toPath(), new File(runtime, "appRuntime.jar").toPath());
			try (JarFile built = new JarFile(jar)) {
				Files.copy(built.getInputStream(built.getEntry("META-INF/MANIFEST.MF")), new File(runtime, "META-INF/MANIFEST.MF").toPath());
			}
			Map<String, String> props = TestTemplate.localContext(dir);
			props.putAll(TestTemplate.cmsContext(cms));
			props.put("jnlp.mtide.context.class", "de.zendemex.mtide.context.LocalContext");

			HttpURLConnection con = (HttpURLConnection) new URL(base + "mtide/MTIDEExport" + query(props)).openConnection();
			con.setInstanceFollowRedirects(false);
			// A 200 with a hash starting 0x, not the 301 of the first test, shows the request is
			// answered here rather than redirected.
			assertEquals(200, con.getResponseCode());
			String hash = new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			assertTrue(hash.startsWith("0x"), hash);
		} finally {
			cms.stop();
		}
	}

	@Test
	void anInstalledAppIsUpdatedByTheUpdateService() throws Exception {
		// Points the launcher's library at this test's temp folder before the launcher is made.
		System.setProperty("mtide.designer.workspace", new File(dir, "workspace").getPath());
		Launcher launcher = LauncherFactory.makeLauncher();
		launcher.importPath(export().getPath());
		// get(0) relies on the workspace being new, so the exported app is the only one.
		App app = launcher.getLibrary().getApps().get(0);
		File scene = new File(app.getLaunchable().getWorkingDir(), "scene.xml");
		// Writing "old" into the installed scene lets the test see the update replace it.
		Files.writeString(scene.toPath(), "old");

		launcher.graphicalUpdateLoop(app);
		assertEquals(1, launcher.getLibrary().getApps().size());
		App updated = launcher.getLibrary().getApps().get(0);
		// The update must leave a single app whose artifact date is later than before and whose
		// scene holds the green box again.
		assertTrue(updated.getArtifact().getDate().compare(app.getArtifact().getDate()) > 0);
		assertTrue(Files.readString(scene.toPath()).contains("id=\"green\""));
	}
}
