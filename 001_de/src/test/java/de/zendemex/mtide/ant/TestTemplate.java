package de.zendemex.mtide.ant;

import de.zendemex.stubs.content.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.stream.Stream;
import java.util.zip.ZipOutputStream;

/**
 * The test project: the template (boxes from data.xml) as a local context with a runtime archive
 * holding an empty appRuntime.jar, or served by the content server stand-in from a copy of the
 * cms folder.
 */
public class TestTemplate {

	/**
	 * Serves a copy of the cms folder, with the template below Templates/, on loopback.
	 */
	public static ContentServer contentServer(File dir) throws Exception {
		File cms = new File(dir, "cms");
		copy(new File(TestTemplate.class.getResource("/cms").toURI()).toPath(), cms.toPath());
		copy(new File(TestTemplate.class.getResource("/template").toURI()).toPath(), new File(cms, "Templates").toPath());
		return new ContentServer(cms, 0);
	}

	private static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) {
					Files.createDirectories(target);
				} else {
					Files.copy(f, target);
				}
			}
		}
	}

	/** The context properties that name the project on the content server. */
	public static Map<String, String> cmsContext(ContentServer server) {
		Map<String, String> props = new LinkedHashMap<String, String>();
		props.put("jnlp.lesscms.root", server.getRoot());
		props.put("jnlp.mtide.context.projectid", "42");
		props.put("jnlp.lesscms.apisecret", "secret");
		props.put("jnlp.mtide.context.projectname", "Boxes");
		return props;
	}

	public static Map<String, String> localContext(File dir) throws Exception {
		File template = new File(TestTemplate.class.getResource("/template/template.xml").toURI());
		File runtime = new File(dir, "runtime.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(runtime))) {
			zip.putNextEntry(new ZipEntry("appRuntime/appRuntime.jar"));
			JarOutputStream jar = new JarOutputStream(zip, new Manifest());
			jar.finish();
			zip.closeEntry();
		}
		Map<String, String> props = new LinkedHashMap<String, String>();
		props.put("jnlp.mtide.context.class", "de.zendemex.mtide.context.LocalContext");
		props.put("jnlp.localcontext.template", template.getPath());
		props.put("jnlp.localcontext.datasource", new File(template.getParentFile(), "data.xml").getPath());
		props.put("jnlp.lesscms.sdkarchive", runtime.getPath());
		props.put("jnlp.mtide.context.projectname", "Boxes");
		return props;
	}
}
