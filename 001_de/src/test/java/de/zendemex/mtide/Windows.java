package de.zendemex.mtide;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Finds the windows and components that the programs under test show, and reads their pixels.
 */
public class Windows {

	/** Waits up to 20 s for a showing window of the type. */
	public static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	public static <T> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component c : ((Container) root).getComponents()) {
				found.addAll(find(c, type));
			}
		}
		return found;
	}

	/** Runs the call on the event thread and returns its result. */
	public static <T> T onEDT(java.util.concurrent.Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/** Waits up to 10 s until the pixel at x, y of the component has the colour. */
	public static boolean showsColor(Component c, int x, int y, Color color) throws Exception {
		Robot robot = new Robot();
		for (int i = 0; i < 100; i++) {
			Point p = onEDT(c::getLocationOnScreen);
			if (robot.getPixelColor(p.x + x, p.y + y).equals(color)) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}
}
