/*
 * Receives status text updates through a single update method.
 */
package de.zendemex.mtide.launcher;

public interface StatusSink {

	public void update(String txt);
	
}
