/*
 * Exports in two setups and checks the files written. The local context from TestTemplate must
 * give an .mta holding the runtime jar and a project with the red and green boxes. The content
 * server context gives an .mta that lists media, or, with context mode "package", a .zip of the
 * project's content. Each export sets the context as system properties only while main runs. Tests
 * that start a content server stop it in finally, even when the export fails.
 */
package de.zendemex.mtide.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtide.artifact.Artifact;
import de.zendemex.mtide.artifact.ArtifactFactory;
import de.zendemex.mtide.artifact.ArtifactUtility;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

import de.zendemex.stubs.content.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipFile;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ExportArtifactTask compiles the template's project of a local context into an .mta, and packs the
 * content of a project on the content server (with its export adapters' files) into a .zip.
 */
class ExportArtifactTaskTest {

	@TempDir
	File dir;

	@Test
	void exportsTheProjectAsAnArtifact() throws Exception {
		Map<String, String> props = TestTemplate.localContext(dir);
		File mta = new File(dir, "boxes.mta");
		export(props, mta);

		try (ZipFile zip = new ZipFile(mta)) {
			// This is the entry TestTemplate writes into the runtime archive that the local
			// context names as jnlp.lesscms.sdkarchive.
			assertTrue(zip.getEntry("appRuntime/appRuntime.jar") != null);
		}
		Artifact artifact = ArtifactFactory.loadArtifact(mta);
		assertEquals("Boxes", artifact.getSelectableName());
		MtProject project = ArtifactUtility.loadProjectFromArtifact(mta);
		MtContainer[] boxes = project.getChildrenArray();
		assertEquals("red", boxes[0].getId());
		assertEquals("green", boxes[1].getId());
		assertEquals(200.0, boxes[1].getPosX());
	}

	@Test
	void writesTheArtifactFileIntoAFolderWithASpace() throws Exception {
		// The space in the folder name checks that writing the artifact through the folder's URI
		// and loading it back by the folder reach the same file.
		File app = new File(dir, "my app");
		app.mkdirs();
		new Artifact(ArtifactFactory.createDefaultArtifactData("Boxes"), app.toURI()).writeToArtifactFile();
		assertEquals("Boxes", ArtifactFactory.loadArtifact(app).getSelectableName());
	}

	@Test
	void theArtifactOfAnExecutableTargetListsItsMedia() throws Exception {
		ContentServer server = TestTemplate.contentServer(dir);
		// Overwrites the copied template.xml with one whose ExecutableTarget copies exe/ to app/,
		// writes the project data to data.xml and asks for media at the top level. The test then
		// counts the media the artifact lists.
		File templates = new File(dir, "cms/Templates");
		new File(templates, "exe").mkdirs();
		Files.writeString(new File(templates, "exe/show.vpr").toPath(), "presentation");
		Files.writeString(new File(templates, "template.xml").toPath(), "<MTTemplate xmlns=\"http://www.zendemex.de/mttemplate\" version=\"1.0\" uuid=\"exe\">"
				+ "<Description name=\"Show\"/><InputSchema file=\"appTemplates/data.xsd\"/>"
				+ "<ExecutableTarget name=\"exe\"><Compile><Source fromDir=\"exe/\" toDir=\"app/\"/><ProjectData to=\"data.xml\"/><Media toDir=\"\"/></Compile>"
				+ "<Run executable=\"app/show.exe\"/></ExecutableTarget></MTTemplate>");
		Map<String, String> props = TestTemplate.cmsContext(server);
		File mta = new File(dir, "show.mta");
		try {
			export(props, mta);
		} finally {
			server.stop();
		}

		// Two entries match the two files the served Media folder holds in these tests, a.txt and
		// sub/b.txt.
		assertEquals(2, ArtifactFactory.loadArtifact(mta).getBinding().getContext().getMediaLibrary().getMediaFiles().size());
	}

	@Test
	void packagesTheContentOfTheContentServer() throws Exception {
		ContentServer server = TestTemplate.contentServer(dir);
		Map<String, String> props = TestTemplate.cmsContext(server);
		// Only this mode switches the same command from writing an artifact to packing the
		// project's content into the zip named as argument.
		props.put("jnlp.mtide.context.mode", "package");
		File zip = new File(dir, "boxes.zip");
		try {
			export(props, zip);
		} finally {
			server.stop();
		}

		try (ZipFile content = new ZipFile(zip)) {
			assertTrue(content.getEntry("boxes.json") != null);
			assertTrue(content.getEntry("Media/sub/b.txt") != null);
			assertTrue(new String(content.getInputStream(content.getEntry("data.xml")).readAllBytes(), "UTF-8").contains("green"));
			// The Boxes sheet has a header row with "color" in its second cell, and its third row
			// starts with green.
			try (XSSFWorkbook excel = new XSSFWorkbook(content.getInputStream(content.getEntry("boxes.xlsx")))) {
				Sheet sheet = excel.getSheet("Boxes");
				assertEquals("color", sheet.getRow(0).getCell(1).getStringCellValue());
				assertEquals("green", sheet.getRow(2).getCell(0).getStringCellValue());
			}
		}
	}

	/** Runs the export task as its command line does, with the context given as system properties. */
	private static void export(Map<String, String> props, File out) throws Exception {
		props.forEach(System::setProperty);
		try {
			ExportArtifactTask.main(new String[] { out.getPath() });
		} finally {
			props.keySet().forEach(System::clearProperty);
		}
	}
}
