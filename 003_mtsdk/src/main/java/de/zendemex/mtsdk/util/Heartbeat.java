/*
 * Runs a daemon thread that wakes about once a second. When more than the given frequency has
 * passed it logs an ALIVE line. It also checks how long ago the active project last drew a frame.
 * Past 2000 ms it logs a warning. If the system property heartbeat.exitThreshold holds an integer
 * and the gap exceeds that many milliseconds, it logs a thread dump, writes a heap dump and halts
 * the process. Nothing runs until start is called.
 */
package de.zendemex.mtsdk.util;

import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Heartbeat prints <i>ALIVE</i> in a new thread in a given time frequency.
 */
public class Heartbeat {

	private static final Logger log = Logger.getLogger(Heartbeat.class.getCanonicalName());

	/**
	 * Wait time in milliseconds between checks.
	 */
	private static final int CHECK_INTERVAL = 1000;
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

	private Thread heartbeatThread;

	private long frequency;
	private long lastBeatTime;

	private boolean mustExitOnDrawThreadBlocked;
	private int exitThreshold;

	/**
	 * Volatile because it is set from other threads and read by the heartbeat thread.
	 */
	private volatile MtProject project;

	/**
	 * Creates a new heartbeat checker.
	 *
	 * @param frequencyMs Milliseconds after a new heartbeat log entry is written
	 */
	public Heartbeat(final long frequencyMs) {
		frequency = frequencyMs;
		lastBeatTime = new Date().getTime();
		try {
			// A missing property gives null, and parseInt(null) throws NumberFormatException,
			// which turns forced exit off.
			exitThreshold = Integer.parseInt(System.getProperty("heartbeat.exitThreshold"));
			mustExitOnDrawThreadBlocked = true;
		} catch (final NumberFormatException ex) {
			mustExitOnDrawThreadBlocked = false;
		}

		heartbeatThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						// Locks the anonymous Runnable itself, a monitor no other code can reach,
						// so the wait below works as a one-second pause.
						synchronized (this) {
							wait(CHECK_INTERVAL);

							long now = new Date().getTime();
							// Example: with a frequency of 60000, a beat is logged on the first
							// check that is more than 60 s after the previous beat.
							if (now - lastBeatTime > frequency) {
								beat();
								lastBeatTime = now;
							}

							final MtProject activeProject = project;
							// A last frame time of -1 skips the blocking check.
							if (activeProject != null && activeProject.getLastFrameTime() != -1) {
								final long timeSinceLastFrame = now - activeProject.getLastFrameTime();
								if (timeSinceLastFrame > 2000) {
									log.warning("Project is blocked since " + timeSinceLastFrame + " ms.");
								}

								if (mustExitOnDrawThreadBlocked && timeSinceLastFrame > exitThreshold) {
									log.severe("Render thread has been blocked for more than " + timeSinceLastFrame + " ms, exiting.");
									log.severe("TREAD DUMP :+\n"
											+ HeapDumper.crunchifyGenerateThreadDump());
									// heap dump --> sync, needs very long....
									final String filename = "HeartbeatDumpOnFreeze"
											+ DATE_FORMAT.format(new Date()) + ".hprof";
									HeapDumper.dumpHeap(filename, false);
									// halt() terminates the process without running shutdown hooks
									Runtime.getRuntime().halt(0);
								}
							}
						}
					} catch (final Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});

		// A daemon thread does not keep the JVM running on its own.
		heartbeatThread.setDaemon(true);

	}

	private void beat() {
		log.info("\n---------\nALIVE" + "\n---------");
	}

	/**
	 * Starts the heartbeat.
	 */
	public void start() {
		heartbeatThread.start();
	}

	public void setActiveProject(MtProject project) {
		this.project = project;
	}

	public void setProjectInactive(MtProject project) {
		// Clears only when the given project is still the active one, so a newer project set in
		// the meantime stays.
		if (this.project == project) {
			this.project = null;
		}
	}
}
