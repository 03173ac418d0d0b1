/*
 * Drives the scene editor end to end. main starts it on a temp scene file, and the test looks up
 * the tree, GL canvas and inspector table inside the frame. Every Swing access runs through
 * Windows.onEDT, and the rendering is checked by pixel colour at canvas points. One test runs all
 * steps in order, each building on the state the one before left: move the box, pick it, take a
 * screenshot, reload, load an artifact.
 */
package de.zendemex.mtide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtide.launcher.TestApps;
import de.zendemex.mtide.share.MtProjectModel;
import de.zendemex.mtide.share.swing.MTJFrame;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jogamp.opengl.awt.GLCanvas;

import de.jtem.beans.InspectorPanel;

/**
 * The scene editor: its tree shows the scene, the inspector moves a container and the scene (and a
 * screenshot of it) shows it moved; Pick selects a touched container; Reload reads the changed file
 * again and Load reads an artifact.
 */
class MTIDEEditorTest {

	/**
	 * A format string: %s adds containers after the box. The red box spans x 50..250 and y
	 * 60..160, so the point (100,110) lies inside it.
	 */
	static final String SCENE = "<MTProject xmlns=\"http://www.zendemex.de/mtxml\" width=\"800\" height=\"600\">"
			+ "<Container id=\"box\" posX=\"50\" posY=\"60\" width=\"200\" height=\"100\">"
			+ "<ContainerStyle><FillStyle color=\"#ff0000\" alpha=\"1.0\"/></ContainerStyle></Container>%s</MTProject>";

	@TempDir
	File dir;

	/** Waits up to 5 s until the project in the tree has the number of children, and returns the number. */
	private static int childrenShown(JTree tree, int expected) throws Exception {
		int children = -1;
		// Polls up to 50 times, 100 ms apart, and stops once the count matches. On timeout it
		// returns the last count, so the caller's assertEquals reports what was actually shown.
		for (int i = 0; i < 50 && children != expected; i++) {
			Thread.sleep(100);
			children = Windows.onEDT(() -> {
				MtProjectModel model = (MtProjectModel) tree.getModel();
				return model.getChildCount(model.getRoot());
			});
		}
		return children;
	}

	/** Clicks the toolbar button of the action with the name, later on the event thread. */
	private static void click(MTJFrame frame, String action) throws Exception {
		// Menu items are skipped, so a shared Action fires once. The click is posted with
		// invokeLater, which lets an action that opens a modal file chooser leave this thread free
		// to find the dialog.
		for (AbstractButton b : Windows.onEDT(() -> Windows.find(frame, AbstractButton.class))) {
			if (b.getAction() != null && action.equals(b.getAction().getValue(Action.NAME)) && !(b instanceof JMenuItem)) {
				SwingUtilities.invokeLater(b::doClick);
			}
		}
	}

	@Test
	void editsAndReloadsAScene() throws Exception {
		File scene = new File(dir, "scene.xml");
		Files.writeString(scene.toPath(), String.format(SCENE, ""));
		MTIDEEditor.main(new String[] { scene.getPath() });
		MTJFrame frame = Windows.waitFor(MTJFrame.class);
		try {
			JTree tree = Windows.find(frame, JTree.class).get(0);
			GLCanvas canvas = Windows.find(frame, GLCanvas.class).get(0);
			assertTrue(Windows.showsColor(canvas, 100, 110, Color.RED));

			MtContainer box = Windows.onEDT(() -> {
				// The assertion below expects row 0 to be the box, not the project.
				tree.setSelectionRow(0);
				return (MtContainer) tree.getLastSelectedPathComponent();
			});
			assertEquals("box", box.getId());
			Windows.onEDT(() -> {
				JTable table = Windows.find(Windows.find(frame, InspectorPanel.class).get(0), JTable.class).get(0);
				// Looks up the posX row by the property name in column 0 and sets the text "400"
				// in column 1; box.getPosX() must then read 400.0.
				for (int row = 0; row < table.getRowCount(); row++) {
					if ("posX".equals(table.getValueAt(row, 0))) {
						table.setValueAt("400", row, 1);
					}
				}
				return null;
			});
			assertEquals(400.0, box.getPosX());
			// With posX 400 the box spans x 400..600, so 500 is now inside it and 100 shows the
			// black background.
			assertTrue(Windows.showsColor(canvas, 500, 110, Color.RED));
			assertTrue(Windows.showsColor(canvas, 100, 110, Color.BLACK));

			// Pick, then touch the box: the tree selects it
			Windows.onEDT(() -> {
				tree.clearSelection();
				for (JButton b : Windows.find(frame, JButton.class)) {
					// The Pick button has an Action with no name but an icon; every JButton that
					// matches this gets clicked.
					if (b.getAction() != null && b.getAction().getValue(Action.NAME) == null && b.getIcon() != null) {
						b.doClick();
					}
				}
				return null;
			});
			Point p = Windows.onEDT(canvas::getLocationOnScreen);
			Robot robot = new Robot();
			// Screen position = canvas origin + (500,110), a point inside the moved box.
			robot.mouseMove(p.x + 500, p.y + 110);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			// The selection comes from picking, so it is polled for up to 5 s.
			for (int i = 0; i < 50 && Windows.onEDT(tree::getLastSelectedPathComponent) == null; i++) {
				Thread.sleep(100);
			}
			assertEquals(box, Windows.onEDT(tree::getLastSelectedPathComponent));

			File shot = new File(dir, "shot.png");
			click(frame, "Take Screenshot");
			JFileChooser chooser = Windows.find(Windows.waitFor(JDialog.class), JFileChooser.class).get(0);
			Windows.onEDT(() -> {
				// Only "shot" is chosen, yet shot.png is awaited, so this relies on the save
				// adding the .png extension.
				chooser.setSelectedFile(new File(dir, "shot"));
				chooser.approveSelection();
				return null;
			});
			// Waits up to 10 s for the file to appear.
			for (int i = 0; i < 100 && !shot.exists(); i++) {
				Thread.sleep(100);
			}
			BufferedImage image = ImageIO.read(shot);
			// The same points as on the canvas: the box colour at 500 and the background at 100.
			assertEquals(Color.RED.getRGB(), image.getRGB(500, 110));
			assertEquals(Color.BLACK.getRGB(), image.getRGB(100, 110));

			// Rewrites the file with a second container next to the box, so Reload must show 2
			// children.
			Files.writeString(scene.toPath(), String.format(SCENE, "<Container id=\"second\" width=\"10\" height=\"10\"/>"));
			click(frame, "Reload");
			assertEquals(2, childrenShown(tree, 2));

			// Load an artifact: its scene replaces the tree
			File mta = TestApps.write(TestApps.artifact("Loaded"), new File(dir, "loaded.mta"),
					String.format(SCENE, "<Container id=\"b\"/><Container id=\"c\"/>"));
			// The artifact's scene holds box, b and c, so the tree must now show 3.
			click(frame, "Load");
			JFileChooser open = Windows.find(Windows.waitFor(JDialog.class), JFileChooser.class).get(0);
			Windows.onEDT(() -> {
				open.setSelectedFile(mta);
				open.approveSelection();
				return null;
			});
			assertEquals(3, childrenShown(tree, 3));
		} finally {
			// Disposes the frame in finally, so a failed assertion leaves no window open.
			Windows.onEDT(() -> {
				frame.dispose();
				return null;
			});
		}
	}
}
