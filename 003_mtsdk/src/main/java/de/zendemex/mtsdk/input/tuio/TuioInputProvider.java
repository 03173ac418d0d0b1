/*
 * Receives TUIO messages over OSC on a UDP port and turns them into add, update and remove events
 * for fingers and tangible objects. setPort opens an OSCPortIn that calls acceptMessage for each
 * "/tuio/2Dobj" and "/tuio/2Dcur" message. acceptMessage keeps the current objects and cursors in
 * maps keyed by session ID, compares each "alive" list with the previous one to find removals, and
 * uses "fseq" frame numbers to drop messages from a frame older than the last one. New fingers get
 * a guessed finger ID that can reuse the ID of the nearest freed finger, and each new or updated
 * input is passed to the current TuioTransform before listeners get it.
 */
package de.zendemex.mtsdk.input.tuio;

import com.illposed.osc.OSCListener;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.input.InputProvider;
import de.zendemex.mtsdk.core.input.ObjectInputListener;
import de.zendemex.mtsdk.core.input.TouchInputListener;

import java.net.SocketException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * Listens for Tuio messages and forwards them as {@link TouchInputListener} or
 * {@link ObjectInputListener}.
 */
public class TuioInputProvider implements OSCListener, InputProvider.TouchInputProvider,
		InputProvider.ObjectInputProvider {

	private static final Logger log = Logger.getLogger(TuioInputProvider.class.getCanonicalName());
    /**
     * Value of maxFingerID while no finger ID has been handed out, or after the finger holding the
     * highest ID leaves and none remain.
     */
    static final int UNDEFINED = -1;
	private static final int DEFAULT_PORT = 3333;

	
	/**
	 * Null while no port is open; startup and closePort test it.
	 */
	private OSCPortIn oscPort = null;

	/**
	 * Tracked inputs by TUIO session ID: an entry is added on the first "set" for an unknown ID
	 * and removed when that ID is missing from an "alive" message.
	 */
	private final Map<Integer, TuioTangible> objectList = new HashMap<Integer, TuioTangible>();
	private final Map<Integer, TuioFinger> cursorList = new HashMap<Integer, TuioFinger>();

	/**
	 * Double buffer: the alive list holds the IDs of the previous "alive" message, the new list
	 * collects those of the current one, and the two are swapped after each "alive".
	 */
	private List<Integer> newObjectList = new LinkedList<Integer>();
	private List<Integer> aliveObjectList = new LinkedList<Integer>();

	private List<Integer> newCursorList = new LinkedList<Integer>();
	private List<Integer> aliveCursorList = new LinkedList<Integer>();

	/**
	 * Fingers removed while not holding maxFingerID; a new finger can take the ID of the closest
	 * one here.
	 */
	private final List<TuioFinger> freeCursorList = new LinkedList<TuioFinger>();

	/**
	 * Frame numbers of the last two "fseq" messages; while currentFrame is positive and below
	 * lastFrame, "set" and "alive" messages count as late and are ignored.
	 */
	private Long currentFrame = 0L;
	private Long lastFrame = 0L;
	/**
	 * Always 0, so the refresh time derived from it is plain System.currentTimeMillis.
	 */
	private final Long startTime = 0L;
	private Long lastTime = 0L;

	/**
	 * Highest finger ID given to a tracked finger, or UNDEFINED; a freed ID is reused only while
	 * the number of tracked fingers is at most this value.
	 */
	private int maxFingerID = UNDEFINED;

	/**
	 * Copy-on-write lists let the fire methods iterate a snapshot while listeners are added or
	 * removed from another thread or from inside a callback.
	 */
	private final List<TouchInputListener> touchListeners = new CopyOnWriteArrayList<TouchInputListener>();
	private final List<ObjectInputListener> objectListeners = new CopyOnWriteArrayList<ObjectInputListener>();
	private TuioTransform tuioTransform = TuioTransform.IDENTITY;

	@Override
	public void startup() {
        // Keeps a port already opened by setPort before startup.
        if (oscPort != null)
            return;
        try {
			setPort(DEFAULT_PORT);
		} catch (Exception e) {
			System.err.println(e.getLocalizedMessage());
		}
	}

	/**
	 * Sets the port number to use for incoming connections.
	 * 
	 * @param port
	 *            the new port
	 */
	public void setPort(int port) {

		// Closing first lets setPort be called again to switch to another port.
		closePort();

		// create OSC connection
		try {
			oscPort = new OSCPortIn(port);
		} catch (SocketException e) {
			// A failure leaves no port open and is only logged; no exception reaches the caller.
			log.info("Could not open port " + port + " for reading: " + e.getMessage());
			oscPort = null;
			return;
		}

		oscPort.addListener("/tuio/2Dobj", this);
		oscPort.addListener("/tuio/2Dcur", this);

		// Start the listener thread
		oscPort.startListening();

	}

	private void closePort() {
		if (oscPort != null) {
			oscPort.stopListening();
			oscPort.close();
			oscPort = null;
			try {
				// Waits 50 ms after closing, before setPort goes on to open a new port; an
				// interrupt only ends the wait early.
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public void close() {
		closePort();
	}

	@Override
	public void acceptMessage(Date date, OSCMessage msg) {
		// args[0] is the TUIO command ("set", "alive" or "fseq"); the following arguments are cast
		// to Integer and Float by position.
		Object[] args = msg.getArguments();
		String command = (String) args[0];

		String address = msg.getAddress();
		if (address.equals("/tuio/2Dobj")) {

			if (command.equals("set")) {

				// Example: after fseq 10 then fseq 8, currentFrame 8 is below lastFrame 10, so
				// this "set" is dropped; a currentFrame of 0 or below is never treated as late.
				if ((currentFrame < lastFrame) && (currentFrame > 0)) {
					return;
				}
				Integer s_id = (Integer) args[1];
				Integer f_id = (Integer) args[2];
				Float xpos = (Float) args[3];
				Float ypos = (Float) args[4];
				Float angle = (Float) args[5];
				Float xspeed = (Float) args[6];
				Float yspeed = (Float) args[7];
				Float rspeed = (Float) args[8];
				Float maccel = (Float) args[9];
				Float raccel = (Float) args[10];

				if (objectList.get(s_id) == null) {
					TuioTangible addObject = new TuioTangible(s_id, f_id, xpos, ypos, angle);
					tuioTransform.applyToObjectInput(addObject);
					objectList.put(s_id, addObject);

					fireAddTangible(addObject);
				} else {
					TuioTangible updateObject = objectList.get(s_id);

					// Only a change of position or angle updates the object and fires; a "set"
					// that changes only speeds or accelerations is ignored entirely.
					if ((updateObject.getX() != xpos) || (updateObject.getY() != ypos)
							|| (updateObject.getAngle() != angle)) {
						updateObject.update(xpos, ypos, angle, xspeed, yspeed, rspeed, maccel, raccel);
                        tuioTransform.applyToObjectInput(updateObject);


						fireUpdateTangible(updateObject);
					}
				}

			} else if (command.equals("alive")) {

				if ((currentFrame < lastFrame) && (currentFrame > 0)) {
					return;
				}
				// Each listed ID is kept for the next round and struck from the previous alive
				// list; since s_id is an Integer, remove(Object) removes that value, not an index.
				// IDs left in the previous list have vanished and are removed below.
				for (int i = 1; i < args.length; i++) {
					Integer s_id = (Integer) args[i];

					newObjectList.add(s_id);
					if (aliveObjectList.contains(s_id)) {
						aliveObjectList.remove(s_id);
					}
				}

				for (int i = 0; i < aliveObjectList.size(); i++) {
					TuioTangible removeObject = objectList.remove(aliveObjectList.get(i));
					if (removeObject != null) {
						fireRemoveTangible(removeObject);
					}
				}

                // Swapping reuses both lists: the current IDs become the alive list and the old
                // one is cleared to collect the next message.
                List<Integer> buffer = aliveObjectList;
                aliveObjectList = newObjectList;
                newObjectList = buffer;

                newObjectList.clear();

			} else if (command.equals("fseq")) {

				// The previous frame moves to lastFrame unless negative. A refresh fires when the
				// new frame is not older or is negative; the time advances only when the frame
				// number grew, so a repeated frame reports the last time again.
				if (currentFrame >= 0) {
					lastFrame = currentFrame;
				}
				currentFrame = ((Integer) args[1]).longValue();
				if ((currentFrame >= lastFrame) || (currentFrame < 0)) {
					Long currentTime = lastTime;
					if (currentFrame > lastFrame) {
						currentTime = System.currentTimeMillis() - startTime;
						lastTime = currentTime;
					}
					fireRefresh(currentTime);
				}
			}

		} else if (address.equals("/tuio/2Dcur")) {

			if (command.equals("set")) {

				if ((currentFrame < lastFrame) && (currentFrame > 0)) {
					return;
				}
				Integer s_id = (Integer) args[1];
				Float xpos = (Float) args[2];
				Float ypos = (Float) args[3];
				Float xspeed = (Float) args[4];
				Float yspeed = (Float) args[5];
				Float maccel = (Float) args[6];

				if (cursorList.get(s_id) == null) {

					// guess the finger ID
					int f_id = cursorList.size();
					// Example: fingers with IDs 0, 1, 2 give maxFingerID 2; after ID 1 leaves, the
					// count 2 is at most 2, so the new finger takes ID 1 from the free finger
					// nearest to (xpos, ypos). Otherwise the ID equals the count and becomes the
					// new maximum, as 3 with three fingers down.
					if (cursorList.size() <= maxFingerID) {
						TuioFinger closestCursor = freeCursorList.get(0);
						for (TuioFinger testCursor : freeCursorList) {
							if (testCursor.getDistance(xpos, ypos) < closestCursor.getDistance(xpos, ypos)) {
								closestCursor = testCursor;
							}
						}
						f_id = closestCursor.getF_id();
						freeCursorList.remove(closestCursor);
					} else {
						maxFingerID = f_id;
					}

					TuioFinger addCursor = new TuioFinger(s_id, f_id, xpos, ypos);
					tuioTransform.applyToTouchInput(addCursor);
                    cursorList.put(s_id, addCursor);

					fireAddFinger(addCursor);
				} else {
					TuioFinger updateCursor = cursorList.get(s_id);

					// As with objects, only a position change updates the finger and fires.
					if ((updateCursor.getX() != xpos) || (updateCursor.getY() != ypos)) {
						updateCursor.update(xpos, ypos, xspeed, yspeed, maccel);
                        tuioTransform.applyToTouchInput(updateCursor);

						fireUpdateFinger(updateCursor);
					}

				}

			} else if (command.equals("alive")) {

				if ((currentFrame < lastFrame) && (currentFrame > 0)) {
					return;
				}
				for (int i = 1; i < args.length; i++) {
					Integer s_id = (Integer) args[i];

					newCursorList.add(s_id);
					if (aliveCursorList.contains(s_id)) {
						aliveCursorList.remove(s_id);
					}

				}

				for (Integer s_id : aliveCursorList) {
					TuioFinger removeCursor = cursorList.remove(s_id);
					if (removeCursor == null) {
						continue;
					}

					// guess the next cursor ID
					if (removeCursor.getF_id() == maxFingerID) {
						// When the finger with the highest ID leaves, the maximum is recomputed
						// from the rest and free entries at or above it are dropped. Example:
						// fingers 0 and 2 with 1 free, remove 2: the maximum becomes 0, free
						// finger 1 is discarded, and the next finger gets ID 1 from the count.
						maxFingerID = UNDEFINED;
						if (cursorList.size() > 0) {
							for (TuioFinger f : cursorList.values()) {
								if (f.getF_id() > maxFingerID) {
                                    maxFingerID = f.getF_id();
								}
							}

							// Iterates a copy because entries are removed from freeCursorList
							// inside the loop.
							for (TuioFinger testCursor : new LinkedList<TuioFinger>(freeCursorList)) {
								if (testCursor.getF_id() >= maxFingerID) {
                                    freeCursorList.remove(testCursor);
								}
							}

						} else {
							freeCursorList.clear();
						}
					} else {
						// A finger below the maximum leaves a gap, so its ID is kept for reuse.
						freeCursorList.add(removeCursor);
					}

					fireRemoveFinger(removeCursor);
				}

                // Same swap as for objects.
                List<Integer> buffer = aliveCursorList;
                aliveCursorList = newCursorList;
                newCursorList = buffer;

                newCursorList.clear();

			} else if (command.equals("fseq")) {

				// Same frame bookkeeping as for objects; both addresses share currentFrame and
				// lastFrame.
				if (currentFrame >= 0) {
					lastFrame = currentFrame;
				}
				currentFrame = ((Integer) args[1]).longValue();

				if ((currentFrame >= lastFrame) || (currentFrame < 0)) {
					long currentTime = lastTime;
					if (currentFrame > lastFrame) {
						currentTime = System.currentTimeMillis() - startTime;
						lastTime = currentTime;
					}

					fireRefresh(currentTime);
				}
			}
		}
	}

	/**
	 * send an add event for the given tangible to all registered
	 * object listeners
	 *
	 * @param t
	 *            the tangible to be added
	 */
	private void fireAddTangible(TuioTangible t) {
		for (ObjectInputListener l : objectListeners) {
			l.addObject(t);
		}
	}

	/**
	 * send an update event for the given tangible to all registered
	 * object listeners
	 *
	 * @param t
	 *            the tangible to be updated
	 */
	private void fireUpdateTangible(TuioTangible t) {
		for (ObjectInputListener l : objectListeners) {
			l.updateObject(t);
		}
	}

	/**
	 * send a remove event for the given tangible to all registered
	 * object listeners
	 *
	 * @param t
	 *            the tangible to be removed
	 */
	private void fireRemoveTangible(TuioTangible t) {
		for (ObjectInputListener l : objectListeners) {
			l.removeObject(t);
		}
	}

	/**
	 * send an add event for the given finger to all registered
	 * touch listeners
	 *
	 * @param f
	 *            the finger to be added
	 */
	private void fireAddFinger(TuioFinger f) {
		for (TouchInputListener l : touchListeners) {
			l.addTouch(f);
		}
	}

	/**
	 * send an update event for the given finger to all registered
	 * touch listeners
	 *
	 * @param f
	 *            the finger to be updated
	 */
	private void fireUpdateFinger(TuioFinger f) {
		for (TouchInputListener l : touchListeners) {
			l.updateTouch(f);
		}
	}

	/**
	 * send a remove event for the given finger to all registered
	 * touch listeners
	 *
	 * @param f
	 *            the finger to be removed
	 */
	private void fireRemoveFinger(TuioFinger f) {
		for (TouchInputListener l : touchListeners) {
			l.removeTouch(f);
		}
	}

	/**
	 * Called once per TUIO event frame; currently does nothing.
	 *
     * @param time
	 *            the timestamp of the current TUIO event frame
	 */
	private void fireRefresh(long time) {
	}

	/**
	 * Registers a new touch listener.
	 * 
	 * @param listener
	 *            the listener to add.
	 * 
	 */
	public void addTouchListener(TouchInputListener listener) {
		touchListeners.add(listener);
	}

	/**
	 * Remove a registered touch listener.
	 * 
	 * @param listener
	 *            the listener to remove.
	 */
	public void removeTouchListener(TouchInputListener listener) {
		touchListeners.remove(listener);
	}

	public void setSource(MtCanvas c) {
		// noop
	}

	@Override
	public void addObjectListener(ObjectInputListener listener) {
		objectListeners.add(listener);
	}

	@Override
	public void removeObjectListener(ObjectInputListener listener) {
		objectListeners.remove(listener);
	}

    public TuioTransform getTransform() {
        return tuioTransform;
    }

    /**
     * Only inputs set after the change see the new transform; tracked inputs keep their values
     * until their next update.
     */
    public void setTransform(TuioTransform tuioTransform) {
        this.tuioTransform = tuioTransform;
    }
}
