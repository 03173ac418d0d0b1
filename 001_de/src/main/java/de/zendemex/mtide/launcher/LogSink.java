/*
 * Receives log output as text, a byte buffer with a length, or a throwable.
 */
package de.zendemex.mtide.launcher;

public interface LogSink {

	public void put(String str);
	public void put(byte[] buf, int len);
	public void put(Throwable t);

}
