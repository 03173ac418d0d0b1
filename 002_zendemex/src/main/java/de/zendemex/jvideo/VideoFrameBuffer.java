/*
 * Subtype of VideoFrame that adds no methods of its own.
 */
package de.zendemex.jvideo;

public interface VideoFrameBuffer extends VideoFrame {

}
