package de.zendemex.mtide.exporter;

import de.zendemex.mtide.artifact.binding.MediaFile;
import de.zendemex.mtide.artifact.binding.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ExporterUtility
{
	/**
	 * Copies until end of stream and flushes, but closes neither stream. The buffer must not be
	 * empty: a zero-length read returns 0, never -1, and the loop would not end.
	 */
	public static void writeFromToUsingBuffer(final InputStream in, final OutputStream out, byte[] buffer)
	throws IOException
	{
		int numRead = in.read(buffer);
		while (numRead != -1)
		{
			out.write(buffer, 0, numRead);
			numRead = in.read(buffer);
		}
		out.flush();
	}
	
	/** Simply transfers all entries from the given zip input stream to the given zip output stream
	 * and closes the input stream afterwards.
	 * The buffer is used as an intermediary.
	 * @param from
	 * @param buffer
	 * @param to
	 * @throws IOException
	 */
	public static void transferZipEntries(ZipInputStream from, byte[] buffer, ZipOutputStream to) throws IOException
	{
		ZipEntry entry;
		// getNextEntry positions the stream on the next entry. Reads then return -1 at that
		// entry's end, not the archive's end.
		while ((entry = from.getNextEntry()) != null)
		{
			// create new entry in zip result stream
			// and copy the entry data into it

			ZipEntry sdkEntry = new ZipEntry(entry.getName());
			to.putNextEntry(sdkEntry);
			
			int numRead = from.read(buffer);
			while (numRead != -1)
			{
				to.write(buffer, 0, numRead);
				numRead = from.read(buffer);
			}
		}
		to.flush();
		// The input is closed here; the output stays open for further entries.
		from.close();
	}
	
	public static Map<String, MediaFile> createResourceSourceMap(Resources resources)
	{
		Map<String,MediaFile> result = new HashMap<String, MediaFile>();
		// Keyed by source path. If two files share a src, the later one wins.
		for (MediaFile mf : resources.getResourceFiles())
			result.put(mf.getSrc(), mf);
		
		return result;
	}
}
