/*
 * Declares a single release hook that Disposer calls on objects implementing it.
 */
package de.zendemex.jvideo.util;

public interface Disposable {
	void dispose();
}
