package de.zendemex.mtsdk.input.wintouch;

import java.util.List;

/**
 * Interface implemented by native touch source which use JNI to link to the
 * native touch API. Instances are used by WinTouchInputProvider.
 * 
 */
public interface WinTouchSource {

	/**
	 * @return The cursors polled from the native source.
	 * 
	 */
	public abstract List<WinTouchCursor> pollCursors();
	
	/**
	 * @return The height/resolution of the native touch source.
	 * 
	 */
	public abstract double getHeight();

	/**
	 * @return The width/resolution of the native touch source.
	 * 
	 */
	public abstract double getWidth();

}
