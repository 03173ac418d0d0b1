package de.zendemex.mtsdk.util;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.sun.management.HotSpotDiagnosticMXBean;

/**
 * Thread and heap dumps of the running JVM, written by the {@link Heartbeat} watchdog.
 */
public class HeapDumper {
	private static final Logger logger = Logger.getLogger(HeapDumper.class.getName());

	/**
	 * Stack traces of all live threads as text.
	 */
	public static String crunchifyGenerateThreadDump() {
		StringBuilder dump = new StringBuilder();
		for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
			dump.append('"').append(info.getThreadName()).append("\" ").append(info.getThreadState()).append('\n');
			for (StackTraceElement element : info.getStackTrace())
				dump.append("\tat ").append(element).append('\n');
			dump.append('\n');
		}
		return dump.toString();
	}

	/**
	 * Writes an hprof heap dump to fileName; live limits it to reachable objects.
	 */
	public static void dumpHeap(String fileName, boolean live) {
		try {
			ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(fileName, live);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "heap dump to " + fileName + " failed", e);
		}
	}
}
