/*
 * Feeds touches from a WinTouchSource into the provider's add, update and remove notifications by
 * polling on a daemon Timer. The source is either passed to the constructor or, when only a canvas
 * is set, created by reflection from a named class with an MtCanvas constructor. On that
 * reflective path, the source's isInitialized method is checked on the Swing thread before polling
 * starts. Each poll converts cursors into TouchInput objects kept in a map by s_id, so the same
 * object is reused from down through up.
 */
package de.zendemex.mtsdk.input.wintouch;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.input.TouchInput;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * WinTouchInputProvider implementation polling a {@link WinTouchSource}.
 * 
 */
public class WinTouchInputProviderAPITouch extends AbstractWinTouchInputProvider {
	private static final Logger log = Logger.getLogger(WinTouchInputProvider.class.getCanonicalName());
	private static final String WIN_TOUCH_CLASS_NAME = "org.mt4j.input.inputSources.Win7NativeTouchSource";

	private WinTouchSource touchSource;
	private MtCanvas sourceCanvas;
	/**
	 * Holds one TouchInput per live s_id; the entry is removed on UP.
	 */
	private final Map<Long, TouchInput> touches = new HashMap<Long, TouchInput>();
	private Timer polling;

	/**
	 * Attempts to instantiate an WinTouchSource with the class name
	 * "org.mt4j.input.inputSources.Win7NativeTouchSource" using a constructor
	 * taking a MTCanvas as parameter.
	 */
	public WinTouchInputProviderAPITouch() {
	}

	/**
	 * Instantiates a WinTouchInputProvider which uses the specified
	 * WinTouchSource.
	 */
	public WinTouchInputProviderAPITouch(WinTouchSource touchSource){
		this.touchSource = touchSource;
	}

	@Override
	public void setSource(MtCanvas c) {
		sourceCanvas = c;
	}

	@Override
	public void startup() {
		// A running Timer makes repeated startup calls no-ops.
		if (polling != null) {
			return;
		}
		if (touchSource == null && sourceCanvas == null) {
			throw new IllegalStateException("a WinTouchSource or a source Component must be specified.");
		}

		// Without a supplied source, polling is deferred; if reflective creation fails,
		// touchSource stays null and checkInitialized only logs.
		if (touchSource == null) {
			tryInstantiateNativeSource();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					checkInitialized();
				}
			});
		}else {
			startPolling();
		}
	}

	private void tryInstantiateNativeSource() {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends WinTouchSource> winTouchClazz = (Class<? extends WinTouchSource>) Class.forName(WIN_TOUCH_CLASS_NAME);
			touchSource = winTouchClazz.getConstructor(MtCanvas.class).newInstance(sourceCanvas);
		}
		catch (Exception e) {
			log.info("could not instantiate WinTouchProvider: " + WIN_TOUCH_CLASS_NAME);
		}
	}

	private void checkInitialized() {
		try {
			Boolean isInitialized;
			if (touchSource != null) {
				// isInitialized is found by reflection because it is not part of the
				// WinTouchSource interface; if the method is missing, the catch only logs.
				Method initialized = touchSource.getClass().getMethod("isInitialized");
				isInitialized = (Boolean) initialized.invoke(touchSource);
			}else {
				isInitialized = false;
			}

			if (!isInitialized) {
				log.info("WinTouch not available.");
			}else {
				startPolling();
			}
		}
		catch (Exception e) {
			log.info("could not initialize default WinTouchProvider: " + e);
		}
	}

	private void startPolling() {
		width = touchSource.getWidth();
		height = touchSource.getHeight();

		// The second argument makes this a daemon thread, so polling does not keep the JVM alive.
		polling = new Timer("Windows Touch Event Polling", true);
		// Integer division in milliseconds: for example, 60 polls per second gives 16 ms, which is
		// slightly faster than requested.
		int period = 1000 / WinTouchCursor.MAX_POLLS_PER_SECOND;
		polling.schedule(new PollingTask(), 0, period);
	}

	@Override
	public void close() {
		if (polling != null) {
			polling.cancel();
			polling = null;
		}
	}

	private class PollingTask extends TimerTask
	{
		@Override
		public void run() {
			processCursors();
		}
	}

	public void processCursors() {
		List<WinTouchCursor> polledCursors = touchSource.pollCursors();
		for (WinTouchCursor cursor : polledCursors)
		{
			TouchInput touch = touchFromCursor(cursor);
			switch (cursor.type) {
				case DOWN:	fireAdd(touch);		break;
				case UP:
					// The map entry is dropped before the remove is fired, so a later DOWN with
					// the same s_id builds a new TouchInput.
					touches.remove(touch.s_id);
					fireRemove(touch);		break;
				case MOVE:	fireUpdate(touch);	break;
			}
		}
	}
	
	private TouchInput touchFromCursor(WinTouchCursor cursor) {
		// Any cursor whose s_id is not in the map gets a fresh entry, even an UP, which
		// processCursors then removes at once.
		TouchInput touch = touches.get(cursor.s_id);
		if (touch == null) {
			touch = new TouchInput();
			touch.s_id = cursor.s_id;
			touches.put(touch.s_id, touch);
		}
		touch.x = normalizeX(cursor.x);
		touch.y = normalizeY(cursor.y);
		touch.xVelocity = normalizeXVelocity(cursor.velX);
		touch.yVelocity = normalizeYVelocity(cursor.velY);

		return touch;
	}

}
