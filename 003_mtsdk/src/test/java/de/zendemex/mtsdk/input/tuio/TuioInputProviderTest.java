/*
 * Builds a ViewerInputManager with TUIO input, gives it a transform and a free UDP port, and
 * records every touch and object callback as one line in a queue. TuioSender then plays a script
 * of cursor and object frames, and the test compares the queued lines in order. Each add, update
 * and remove must arrive with positions and angles already transformed, and nothing else may
 * follow.
 */
package de.zendemex.mtsdk.input.tuio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.zendemex.mtsdk.core.input.ObjectInput;
import de.zendemex.mtsdk.core.input.ObjectInputListener;
import de.zendemex.mtsdk.core.input.TouchInput;
import de.zendemex.mtsdk.core.input.TouchInputListener;
import de.zendemex.mtsdk.viewer.ViewerInputManager;
import de.zendemex.stubs.tuio.TuioSender;

import java.io.StringReader;
import java.net.DatagramSocket;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Sends TUIO bundles over UDP on loopback to the viewer's TUIO provider, with a -T transform that
 * scales, moves and turns by 180 degrees.
 */
class TuioInputProviderTest {

	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	/**
	 * Locale.US with three decimals keeps the expected strings the same whatever the default
	 * decimal separator is.
	 */
	private void record(String what, long id, double x, double y, double angle) {
		events.add(String.format(Locale.US, "%s %d %.3f %.3f %.3f", what, id, x, y, angle));
	}

	/**
	 * Gives null after five seconds without an event, which then fails the comparison.
	 */
	private String next() throws InterruptedException {
		return events.poll(5, TimeUnit.SECONDS);
	}

	@Test
	void cursorsAndTangiblesArriveTransformed() throws Exception {
		int port;
		// A socket on port 0 gets a free port from the system and is closed again before the
		// provider is given that port.
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		ViewerInputManager inputManager = new ViewerInputManager();
		inputManager.withTuioInput();
		// as -T -0.5x0.5+0.1+0.2 gives it
		inputManager.setTuioTransform(new TuioTransform(0.1, 0.2, 0.5, 0.5, true));
		// The TUIO provider is expected first in inputProviders; its port must be set before init.
		TuioInputProvider tuio = (TuioInputProvider) inputManager.inputProviders.get(0);
		tuio.setPort(port);
		inputManager.init(null);
		// Listeners are added after init but before any bundle is sent, so no event is missed.
		tuio.addTouchListener(new TouchInputListener() {
			public void addTouch(TouchInput t) { record("addTouch", t.s_id, t.x, t.y, 0); }
			public void updateTouch(TouchInput t) { record("updateTouch", t.s_id, t.x, t.y, 0); }
			public void removeTouch(TouchInput t) { record("removeTouch", t.s_id, t.x, t.y, 0); }
			public void canceledTouch(long sId) { record("canceledTouch", sId, 0, 0, 0); }
		});
		tuio.addObjectListener(new ObjectInputListener() {
			public void addObject(ObjectInput o) { record("addObject" + o.o_id, o.s_id, o.x, o.y, o.angle); }
			public void updateObject(ObjectInput o) { record("updateObject" + o.o_id, o.s_id, o.x, o.y, o.angle); }
			public void removeObject(ObjectInput o) { record("removeObject" + o.o_id, o.s_id, o.x, o.y, o.angle); }
		});

		TuioSender sender = new TuioSender("127.0.0.1", port);
		try {
			// "alive" lists the live session ids and an empty list removes them all. "set" gives
			// the session id, for obj also the marker id 12, then x, y and for obj an angle.
			// "fseq" ends a frame.
			sender.play(new StringReader(String.join("\n",
					"cur alive 1", "cur set 1 0.25 0.5", "cur fseq",
					"cur alive 1", "cur set 1 0.5 0.6", "cur fseq",
					"cur alive", "cur fseq",
					"obj alive 7", "obj set 7 12 0.25 0.5 1", "obj fseq",
					"obj alive 7", "obj set 7 12 0.5 0.5 2", "obj fseq",
					"obj alive", "obj fseq")));
			// The transform maps x to 0.6 - 0.5x and y to 0.7 - 0.5y, that is 0.1 + 0.5(1 - x) and
			// 0.2 + 0.5(1 - y). So (0.25, 0.5) becomes (0.475, 0.450) and (0.5, 0.6) becomes
			// (0.350, 0.400).
			assertEquals("addTouch 1 0.475 0.450 0.000", next());
			assertEquals("updateTouch 1 0.350 0.400 0.000", next());
			assertEquals("removeTouch 1 0.350 0.400 0.000", next());
			// The half turn adds pi to the angle: 1 + 3.142 = 4.142 and 2 + 3.142 = 5.142.
			assertEquals("addObject12 7 0.475 0.450 4.142", next());
			assertEquals("updateObject12 7 0.350 0.450 5.142", next());
			// A removal reports the last transformed position and angle.
			assertEquals("removeObject12 7 0.350 0.450 5.142", next());
			// No further event may come within 200 ms, so each frame gave exactly one callback.
			assertNull(events.poll(200, TimeUnit.MILLISECONDS));
		} finally {
			sender.close();
			inputManager.dispose();
		}
	}
}
