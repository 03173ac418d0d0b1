/*
 * Input provider that can also jump to absolute, relative or end-anchored offsets, reporting
 * success, and exposes size and position.
 */
package de.zendemex.jvideo;

public interface SeekableMediaDataInputProvider extends MediaDataInputProvider{

	public boolean seek(long seekOff);

	public boolean seekRel(long seekRelOff);

	public boolean seekEnd(long offset);

	public long getSize();
	
	public long getPos();

}
