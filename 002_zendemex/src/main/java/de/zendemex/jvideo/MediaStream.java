/*
 * Base for stream types such as VideoStream, giving access to the containing Media.
 */
package de.zendemex.jvideo;

public interface MediaStream {

	public Media getMedia();
}
