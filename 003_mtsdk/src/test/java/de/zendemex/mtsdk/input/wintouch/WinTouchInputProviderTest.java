package de.zendemex.mtsdk.input.wintouch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zendemex.mtsdk.core.canvas.MtAWTCanvas;
import de.zendemex.mtsdk.core.canvas.MtWindow;
import de.zendemex.mtsdk.core.input.ObjectInput;
import de.zendemex.mtsdk.core.input.ObjectInputListener;
import de.zendemex.mtsdk.core.input.TouchInput;
import de.zendemex.mtsdk.core.input.TouchInputListener;
import de.zendemex.mtsdk.input.wintouch.WinTouchCursor.CursorType;

import java.awt.Canvas;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class WinTouchInputProviderTest {

	/**
	 * -w: the pointer API loads the mtutil library, looks the canvas window up under a temporary
	 * title, restores the title and closes.
	 */
	@Test
	void pointerApiStartsAndClosesWithTheNativeLibrary() throws Exception {
		List<String> titles = Collections.synchronizedList(new ArrayList<String>());
		String[] title = { "viewer" };
		MtWindow window = (MtWindow) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { MtWindow.class },
				(proxy, method, args) -> {
					if (method.getName().equals("setTitle")) {
						titles.add(title[0] = (String) args[0]);
					}
					return method.getName().equals("getTitle") ? title[0] : null;
				});
		Canvas component = new Canvas();
		MtAWTCanvas canvas = (MtAWTCanvas) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { MtAWTCanvas.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "getWindow": return window;
						case "getComponent": return component;
						case "getWidth": return 800;
						case "getHeight": return 600;
						default: return null;
					}
				});

		WinTouchInputProvider provider = new WinTouchInputProvider();
		provider.setSource(canvas);
		provider.startup();
		SwingUtilities.invokeAndWait(() -> { });
		provider.close();

		assertEquals(2, titles.size());
		assertTrue(titles.get(0).startsWith("Initializing Native WinTouch Input "));
		assertEquals("viewer", titles.get(1));
	}

	/**
	 * Three touches in the shape of a configured triangle become one object with the pattern id;
	 * the touches are cancelled and the object goes when they are lifted.
	 */
	@Test
	void triangleOfTouchesIsRecognisedAsItsPattern() throws Exception {
		// sides a = |BC| = 60, b = |CA| = 80, c = |AB| = 100 for pattern 42, offset at the incentre;
		// the third touch completes the triangle and is withheld; the incentre of (400,400),
		// (500,400), (464,448) is (460,420)
		assertEquals(Arrays.asList("addTouch", "addTouch", "addObject 42 0.46 0.42",
				"canceledTouch", "canceledTouch", "canceledTouch", "removeObject 42"),
				recognise("bin1;2026-01-01;test;150;25;0;5000;0;50;1;42;60;80;100;1;42;0;1;1;1"));
	}

	/**
	 * Three corners of a configured four-touch marker (a 60 x 80 rectangle, each of its four
	 * triangles 60/80/100) are recognised as the quadrangle's id, placed at its first triangle.
	 */
	@Test
	void cornersOfAQuadrangleAreRecognisedAsItsPattern() throws Exception {
		assertEquals(Arrays.asList("addTouch", "addTouch", "addObject 77 0.46 0.42",
				"canceledTouch", "canceledTouch", "canceledTouch", "removeObject 77"),
				recognise("bin1;2026-01-01;test;150;25;0;5000;0;50;4;1;60;80;100;2;60;80;100;3;60;80;100;4;60;80;100;"
						+ "4;1;0;1;1;1;2;0;1;1;1;3;0;1;1;1;4;0;1;1;1;1;77;1;2;3;4"));
	}

	/**
	 * Puts down and lifts touches at (400,400), (500,400) and (464,448) on a 1000 x 1000
	 * touch source, with the given pattern config, and lists the events the viewer would get.
	 */
	private List<String> recognise(String patternConfig) throws Exception {
		File config = File.createTempFile("pattern2_config", ".bin");
		config.deleteOnExit();
		Files.write(config.toPath(), patternConfig.getBytes());
		System.setProperty(PatternConfig_KEY, config.getPath());

		ConcurrentLinkedQueue<List<WinTouchCursor>> polls = new ConcurrentLinkedQueue<List<WinTouchCursor>>();
		WinTouchSource source = new WinTouchSource() {
			public List<WinTouchCursor> pollCursors() {
				List<WinTouchCursor> cursors = polls.poll();
				return cursors == null ? Collections.<WinTouchCursor>emptyList() : cursors;
			}
			public double getWidth() { return 1000; }
			public double getHeight() { return 1000; }
		};
		BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		WinTouchInputProvider provider = new WinTouchInputProvider(source);
		provider.addTouchListener(new TouchInputListener() {
			public void addTouch(TouchInput t) { events.add("addTouch"); }
			public void updateTouch(TouchInput t) { }
			public void removeTouch(TouchInput t) { events.add("removeTouch"); }
			public void canceledTouch(long sId) { events.add("canceledTouch"); }
		});
		provider.addObjectListener(new ObjectInputListener() {
			public void addObject(ObjectInput o) {
				events.add(String.format(Locale.US, "addObject %d %.2f %.2f", o.o_id, o.x, o.y));
			}
			public void updateObject(ObjectInput o) { }
			public void removeObject(ObjectInput o) { events.add("removeObject " + o.o_id); }
		});
		WinTouchCursor.reset();
		polls.add(Arrays.asList(new WinTouchCursor(CursorType.DOWN, 1, 400, 400),
				new WinTouchCursor(CursorType.DOWN, 2, 500, 400), new WinTouchCursor(CursorType.DOWN, 3, 464, 448)));
		polls.add(Arrays.asList(new WinTouchCursor(CursorType.UP, 1, 400, 400),
				new WinTouchCursor(CursorType.UP, 2, 500, 400), new WinTouchCursor(CursorType.UP, 3, 464, 448)));
		provider.startup();
		try {
			List<String> seen = new ArrayList<String>();
			String event;
			while ((event = events.poll(2, TimeUnit.SECONDS)) != null) {
				seen.add(event);
				if (event.startsWith("removeObject")) {
					break;
				}
			}
			return seen;
		} finally {
			provider.close();
			System.clearProperty(PatternConfig_KEY);
		}
	}

	private static final String PatternConfig_KEY = "de.zendemex.mtsdk.input.touchpattern2";
}
