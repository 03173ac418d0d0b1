/*
 * Starts the main methods of shared Swing windows and of the schema resolver, then checks what
 * they show or print. Frames are awaited with Windows.waitFor, and components are read on the
 * event thread through Windows.onEDT. All windows are disposed after each test, so the next
 * waitFor finds only the new frame. The progress dialog runs in its own JVM, and its output and
 * exit code are checked.
 */
package de.zendemex.mtide.share.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtide.Windows;
import de.zendemex.mtide.template.resolver.SchemaURIResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The self-test programs of the shared windows and the schema resolver.
 */
class SelfTestWindowsTest {

	@AfterEach
	void closeWindows() throws Exception {
		Windows.onEDT(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				w.dispose();
			}
			return null;
		});
	}

	@Test
	void fileTreePanelShowsTheWorkingFolder() throws Exception {
		FileTreePanel.main(new String[0]);
		JFrame frame = Windows.waitFor(JFrame.class);
		List<String> names = Windows.onEDT(() -> {
			TreeModel model = Windows.find(frame, JTree.class).get(0).getModel();
			List<String> children = new ArrayList<String>();
			// Reads only the root's direct children; the run's working folder must be the project
			// folder, which holds pom.xml and src.
			for (int i = 0; i < model.getChildCount(model.getRoot()); i++) {
				children.add(model.getChild(model.getRoot(), i).toString());
			}
			return children;
		});
		assertTrue(names.contains("pom.xml"), names.toString());
		assertTrue(names.contains("src"), names.toString());
	}

	@Test
	void warningDialogShowsItsTranslatedTexts() throws Exception {
		WarningDialog.main(new String[0]);
		JFrame frame = Windows.waitFor(JFrame.class);
		WarningDialog dialog = Windows.onEDT(() -> Windows.find(frame.getRootPane(), WarningDialog.class).get(0));
		assertEquals("Warning", ((TitledBorder) dialog.getBorder()).getTitle());
		assertEquals("OK", Windows.find(dialog, JButton.class).get(0).getText());
	}

	@Test
	void progressDialogCountsToTheEnd() throws Exception {
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ProgressDialog.class.getName()).redirectErrorStream(true).start();
		// The output is read to the end before waitFor, so a full pipe cannot block the child;
		// redirectErrorStream merges its errors into the same text.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		// The output must end with "process finished" and a newline, so nothing may be printed
		// after it.
		assertTrue(out.contains("process updated: 1.0") && out.endsWith("process finished\n"), out);
	}

	@Test
	void schemaResolverPrintsTheResolvedLocation() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so later tests print
		// normally even if main throws.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			SchemaURIResolver.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// a jar: URI is opaque, so the relative name stays as it is
		String[] lines = buffer.toString("UTF-8").split("\\R");
		assertTrue(lines[0].startsWith("jar:http:"));
		assertEquals("options.xsd", lines[1]);
	}
}
