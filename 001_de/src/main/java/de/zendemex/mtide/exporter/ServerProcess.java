package de.zendemex.mtide.exporter;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Common view of a background export process for polling status and fetching its result.
 */
public interface ServerProcess
{
	/**
	 * Shared static map keyed by Integer and iterated in insertion order. LinkedHashMap is
	 * unsynchronized, so concurrent callers must lock it themselves.
	 */
	public static final Map<Integer,ServerProcess> processMap = new LinkedHashMap<Integer, ServerProcess>();
	
	/** Is this still running? */
	public boolean isAlive();
	
	/** Get the current status */
	public String getStatus();
	
	/** Get the result file. Normally only available, if the process is done.
	 * If not available, this should return null. */
	public File getResultFile();
	
	/** The target name for the result file (e.g. as an http result). */
	public String getResultFileName();
}
