/*
 * Turns Windows pointer events into TouchInput add, update and remove notifications for one
 * canvas. It does this through a lazily created singleton that loads the mtutil native library.
 * Callers get the instance through get, call setSource with the canvas, and then call startup. The
 * first startup briefly retitles the canvas window, finds its native handle on the Swing thread
 * and asks native code to intercept pointer events. Each event that arrives through cbPointerEvent
 * is keyed by its Windows pointer id in activeTouches, whose record keeps the last event time for
 * velocity smoothing. close stops interception and clears the singleton, so the next get builds a
 * fresh one.
 */
package de.zendemex.mtsdk.input.wintouch;

import de.zendemex.mtsdk.core.canvas.MtAWTCanvas;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.canvas.MtWindow;
import de.zendemex.mtsdk.core.input.TouchInput;
import de.zendemex.mtsdk.core.jni.NativeLibrary;
import de.zendemex.mtsdk.util.FindWindow;

import java.awt.Canvas;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Windows 32 API-Polling based touch input provider.
 * 
 */
@SuppressWarnings("restriction")
public class WinTouchInputProviderAPIPointer extends AbstractWinTouchInputProvider {

	private static final Logger log = Logger
			.getLogger(WinTouchInputProviderAPIPointer.class.getCanonicalName());

	/**
	 * Window class name passed to the native lookup when the canvas component is an AWT Canvas.
	 */
	private static final String canvasClassName = "SunAwtCanvas";
	private static final int WINEV_DOWN = 0;
	private static final int WINEV_UP = 1;
	private static final int WINEV_UPDATE = 2;

	private static WinTouchInputProviderAPIPointer instance;
	private int hwnd = 0;
	private boolean shouldSendEvents = false;
	private boolean started = false;
	private boolean closed = false;
	private MtCanvas canvas;

	/**
	 * Maps each Windows pointer id to its live touch; an entry exists from the first non-up event
	 * for that id until its up event.
	 */
	HashMap<Integer, EventRecord> activeTouches = new HashMap<Integer, EventRecord>();

	class EventRecord {
		TouchInput touch;
		long lastTime;
	}

	private native int findWindow(String windowTitle,
			String windowClassName);

	private native int interceptPointerEvents(int nativeHandle);

	private native int stopIntercepting();

	private native int initNativeLib();

	/**
	 * Source of s_id values; each new touch takes the next number, so a Windows id reused after an
	 * up event still yields a new s_id.
	 */
	private long sidCounter=0;
	
	private WinTouchInputProviderAPIPointer() {
		NativeLibrary.loadLibrary("mtutil");
		initNativeLib();
	}

	/**
	 * Wraps the handler so any Throwable is printed instead of being thrown back to the caller.
	 */
	public void cbPointerEvent(int eventType, int winSid, int x, int y) {
		try {
			cbPointerEventImpl(eventType, winSid, x, y);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Handles a single pointer event. The event type is one of the WINEV_
	 * constants.
	 * 
	 * @param eventType
	 * @param winSid
	 * @param x
	 * @param y
	 */
	public void cbPointerEventImpl(int eventType, int winSid, int x, int y) {
		{
			/*
			 * First, update the winSid <-> s_id map.
			 */
			long timeNow = System.nanoTime();

			double xNow = this.normalizeX(x);
			double yNow = this.normalizeY(y);

			EventRecord ev = activeTouches.get(winSid);

			if (ev == null) {
				if (eventType != WINEV_UP) {
					TouchInput ti = new TouchInput();
					ti.s_id = sidCounter++;
					ti.x = xNow;
					ti.y = yNow;
					ti.mAccel = 1;
					ti.xVelocity = 0;
					ti.yVelocity = 0;
					
					ev = new EventRecord();
					ev.touch = ti;
					ev.lastTime = timeNow;
					activeTouches.put(winSid, ev);
					fireAdd(ti);
				} else {
					// disappearing from nothing, ignore
				}
			} else {
				// update velocity speed
				double time = (timeNow - ev.lastTime) * 1E-9;
				// Velocity is refreshed only when more than 5 ms have passed, and is then blended
				// half and half with the previous value: x moving from 0.40 to 0.50 in 0.01 s with
				// an old velocity of 0 gives 0.5 * 0.10 / 0.01 = 5.0.
				if (time > 0.005) {
					ev.touch.xVelocity = 0.5 * (xNow - ev.touch.x) / time + 0.5 * ev.touch.xVelocity;
					ev.touch.yVelocity = 0.5 * (yNow - ev.touch.y) / time + 0.5 * ev.touch.yVelocity;
				}
				ev.touch.x = xNow;
				ev.touch.y = yNow;
				ev.lastTime = timeNow;
				// Position and time are updated before the up is reported, so the remove carries
				// the final coordinates.
				if (eventType == WINEV_UP) {
					fireRemove(ev.touch);
					activeTouches.remove(winSid);
				} else {
					fireUpdate(ev.touch);
				}
			}
		}
	}

	@Override
	public void setSource(MtCanvas c) {
		canvas = c;
		width = canvas.getWidth();
		height = canvas.getHeight();
		// hwnd acts as a marker: it is -1 after the first setSource or after close, so any later
		// setSource throws.
		if (hwnd != 0) {
			throw new IllegalStateException("setSource twice -- unimplement");
		} else {
			hwnd = -1;
		}
	}

	@Override
	public void startup() {
		if (closed) {
			throw new IllegalStateException("already closed");
		}
		
		// Size is re-read on every startup, but window lookup and interception happen only on the
		// first one; canvas must already be set by setSource.
		width = canvas.getWidth();
		height = canvas.getHeight();

		shouldSendEvents = true;

		if (!started) {
			started = true;
			findNativeWindowHandle(canvas);
		}
	}

	@Override
	public void close() {
		if (closed) {
			throw new IllegalStateException("already closed");
		}
		
		stopIntercepting();
		started = false;
		hwnd = -1;
		instance = null;
		closed = true;
	}

	private void handleHWNDRetrieval(final int hwnd) {
		interceptPointerEvents(hwnd);
	}

	private void findNativeWindowHandle(final MtCanvas canvas) {
		final MtWindow frame = canvas.getWindow();
		final String oldTitle = frame.getTitle();

		/*
		 * Set a temp title to the Java frame so we can find it via its title,
		 * then restore the original title.
		 */
		final String tmpTitle = "Initializing Native WinTouch Input "
				+ Math.random();
		// A random suffix makes the temporary title unlikely to match any other window.
		frame.setTitle(tmpTitle);

		// Look the window up later on the UI thread, after the title change
		SwingUtilities.invokeLater(new Runnable() {
			// Runs through invokeLater after pending UI events, so the new title is in place
			// before the lookup.
			public void run() {
				int awtCanvasHandle = 0;
				try {
					// AWT canvas: find by title and canvas window class
					if (canvas instanceof MtAWTCanvas
							&& ((MtAWTCanvas) canvas).getComponent() instanceof Canvas)
					{
						awtCanvasHandle = findWindow(tmpTitle,
								canvasClassName);
					}
					// Otherwise look for the window by title only
					else {
						awtCanvasHandle = (int) FindWindow.findWindow(null,
								tmpTitle);
					}
					handleHWNDRetrieval(awtCanvasHandle);

				} catch (Exception e) {
					log.log(Level.SEVERE, e.getMessage(), e);
				}
				// Restored outside the try, so the original title comes back even when the lookup
				// throws an Exception.
				frame.setTitle(oldTitle);
			}
		});
	}

	/**
	 * Synchronized so concurrent first calls create one instance; after close sets instance to
	 * null, the next call builds a new one.
	 */
	public static synchronized WinTouchInputProviderAPIPointer get() {
		if (null == instance) {
			instance = new WinTouchInputProviderAPIPointer();
		}
		return instance;
	}

}
