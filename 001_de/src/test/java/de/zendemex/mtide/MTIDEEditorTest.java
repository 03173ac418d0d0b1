package de.zendemex.mtide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtide.share.MtProjectModel;
import de.zendemex.mtide.share.swing.MTJFrame;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jogamp.opengl.awt.GLCanvas;

import de.jtem.beans.InspectorPanel;

/**
 * The scene editor: its tree shows the scene, the inspector moves a container and the scene shows
 * it moved; Reload reads the changed file again.
 */
class MTIDEEditorTest {

	static final String SCENE = "<MTProject xmlns=\"http://www.zendemex.de/mtxml\" width=\"800\" height=\"600\">"
			+ "<Container id=\"box\" posX=\"50\" posY=\"60\" width=\"200\" height=\"100\">"
			+ "<ContainerStyle><FillStyle color=\"#ff0000\" alpha=\"1.0\"/></ContainerStyle></Container>%s</MTProject>";

	@TempDir
	File dir;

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
				tree.setSelectionRow(0);
				return (MtContainer) tree.getLastSelectedPathComponent();
			});
			assertEquals("box", box.getId());
			Windows.onEDT(() -> {
				JTable table = Windows.find(Windows.find(frame, InspectorPanel.class).get(0), JTable.class).get(0);
				for (int row = 0; row < table.getRowCount(); row++) {
					if ("posX".equals(table.getValueAt(row, 0))) {
						table.setValueAt("400", row, 1);
					}
				}
				return null;
			});
			assertEquals(400.0, box.getPosX());
			assertTrue(Windows.showsColor(canvas, 500, 110, Color.RED));
			assertTrue(Windows.showsColor(canvas, 100, 110, Color.BLACK));

			Files.writeString(scene.toPath(), String.format(SCENE, "<Container id=\"second\" width=\"10\" height=\"10\"/>"));
			int children = Windows.onEDT(() -> {
				for (AbstractButton b : Windows.find(frame, AbstractButton.class)) {
					if ("Reload".equals(b.getAction() == null ? null : b.getAction().getValue("Name"))) {
						b.doClick();
					}
				}
				MtProjectModel model = (MtProjectModel) tree.getModel();
				return model.getChildCount(model.getRoot());
			});
			assertEquals(2, children);
		} finally {
			Windows.onEDT(() -> {
				frame.dispose();
				return null;
			});
		}
	}
}
