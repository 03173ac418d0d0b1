/*
 * Starts the viewer on a project with a draggable blue container and a MarkerContainer for marker
 * 12, waits for the marker simulator, then drives it with made-up NEWT mouse events. A tap on the
 * GUI button takes marker 12 up, a click places it, and the listener must see it at normalised
 * coordinates. A press, drag and release then moves the blue container. Sleeps and bounded polls
 * give the viewer's threads time for each step, and the viewer is disposed in finally.
 */
package de.zendemex.mtsdk.input.mouse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jogamp.newt.event.InputEvent;
import com.jogamp.newt.event.MouseEvent;

import de.zendemex.mtsdk.core.input.ObjectInput;
import de.zendemex.mtsdk.core.input.ObjectInputListener;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.mtos.MarkerContainer;
import de.zendemex.mtsdk.viewer.Builder;
import de.zendemex.mtsdk.viewer.Viewer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The viewer's mouse input under Xvfb: the marker simulator GUI offers the project's marker, a tap
 * takes it up, a click places it and the project's MarkerContainer follows; a simulated finger
 * drags a container.
 */
class MarkerSimulatorTest {

	/**
	 * Builds a one-click BUTTON1 event. Released and moved events carry no button mask, pressed
	 * and dragged ones carry button 1's.
	 */
	private static MouseEvent mouse(short type, int x, int y) {
		int buttons = type == MouseEvent.EVENT_MOUSE_RELEASED || type == MouseEvent.EVENT_MOUSE_MOVED ? 0 : InputEvent.getButtonMask(1);
		return new MouseEvent(type, "test", System.currentTimeMillis(), buttons, x, y, (short) 1, MouseEvent.BUTTON1, new float[3], 1f);
	}

	@Test
	void simulatedMarkerAndFingerReachTheProject(@TempDir Path dir) throws Exception {
		Path project = dir.resolve("project.mtxml");
		Files.write(project, ("<MTProject xmlns='http://www.zendemex.de/mtxml' width='800' height='600'>"
				+ "<Container id='blue' posX='100' posY='100' width='160' height='160' fillColor='#3060e0'><Draggable/></Container>"
				+ "<MarkerContainer id='marker' markerId='12' posX='-100' posY='-100' width='100' height='60' fillColor='#f09020'/>"
				+ "</MTProject>").getBytes("UTF-8"));
		Viewer viewer = new Builder().projectFromUri(project.toUri().toString()).mouseInput(true).build();
		try {
			viewer.show();
			// Waits up to 100 times 100 ms for the simulator to exist and list the project's
			// markers; the cast below needs it to be set.
			for (int i = 0; i < 100 && (viewer.getInputManager().getMarkerSimulator() == null
					|| viewer.getInputManager().getMarkerSimulator().getAvailableMarkers().isEmpty()); i++) {
				Thread.sleep(100);
			}
			MTProjectGUIMouseInputProvider simulator = (MTProjectGUIMouseInputProvider) viewer.getInputManager().getMarkerSimulator();
			BlockingQueue<String> markers = new LinkedBlockingQueue<String>();
			simulator.addObjectListener(new ObjectInputListener() {
				public void addObject(ObjectInput o) {
					markers.add(String.format(Locale.US, "add %d %.3f %.3f", o.o_id, o.x, o.y));
				}
				public void updateObject(ObjectInput o) { }
				public void removeObject(ObjectInput o) { }
			});
			// Marker 12 must be the only marker offered.
			assertEquals(Arrays.asList(12), simulator.getAvailableMarkers());

			// SPACE opens the GUI; its button for marker 12 sits at (60,60)-(100,100)
			simulator.setVisible(true);
			// Gives the GUI a second to appear before it is tapped.
			Thread.sleep(1000);
			simulator.mousePressed(mouse(MouseEvent.EVENT_MOUSE_PRESSED, 80, 80));
			Thread.sleep(50);
			simulator.mouseReleased(mouse(MouseEvent.EVENT_MOUSE_RELEASED, 80, 80));
			// Taking a marker up must hide the GUI; this polls up to 50 times 50 ms.
			for (int i = 0; i < 50 && simulator.isVisible(); i++) {
				Thread.sleep(50);
			}
			assertFalse(simulator.isVisible());
			simulator.mouseMoved(mouse(MouseEvent.EVENT_MOUSE_MOVED, 300, 450));
			simulator.mousePressed(mouse(MouseEvent.EVENT_MOUSE_PRESSED, 300, 450));
			simulator.mouseReleased(mouse(MouseEvent.EVENT_MOUSE_RELEASED, 300, 450));
			// The marker is reported at the click normalised to the 800 by 600 project: 300/800 =
			// 0.375 and 450/600 = 0.750.
			assertEquals("add 12 0.375 0.750", markers.poll(5, TimeUnit.SECONDS));

			// a finger drags the blue container by (120, -60)
			simulator.mousePressed(mouse(MouseEvent.EVENT_MOUSE_PRESSED, 180, 180));
			// Six steps of (20, -10) take the pointer from (180, 180), inside the blue square
			// spanning 100..260, to (300, 120).
			for (int step = 1; step <= 6; step++) {
				Thread.sleep(30);
				simulator.mouseDragged(mouse(MouseEvent.EVENT_MOUSE_DRAGGED, 180 + 20 * step, 180 - 10 * step));
			}
			simulator.mouseReleased(mouse(MouseEvent.EVENT_MOUSE_RELEASED, 300, 120));
			// Half a second for the drag to reach the container.
			Thread.sleep(500);

			MtContainer root = viewer.getCanvas().getRoot();
			MtContainer blue = ContainerUtils.findContainerById(root, "blue");
			// The container moved by the drag: 100 + 120 = 220 and 100 - 60 = 40, each within one
			// pixel.
			assertEquals(220, blue.getPosX(), 1);
			assertEquals(40, blue.getPosY(), 1);
			boolean markerShown = false;
			// Only a clone MarkerContainer at the placing point counts. The declared one at (-100,
			// -100) never matches.
			for (MtContainer c : root.getChildren()) {
				markerShown |= c instanceof MarkerContainer && ((MarkerContainer) c).isClone()
						&& Math.abs(c.getPosX() - 300) < 1 && Math.abs(c.getPosY() - 450) < 1;
			}
			assertTrue(markerShown);
		} finally {
			viewer.dispose();
		}
	}
}
