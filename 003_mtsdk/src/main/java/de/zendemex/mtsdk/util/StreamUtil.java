package de.zendemex.mtsdk.util;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil
{
	// helper class: do not allow instantiation
	private StreamUtil()
	{
	}

	public static String readStream(InputStream stream)
	{
		try
		{
			final StringBuilder stringBuilder = new StringBuilder();
			int numRead = 0;
			byte[] buffer = new byte[1024];
			// Closes the stream only after reading to the end. On an IOException the text read so
			// far is dropped and the empty string is returned.
			while ((numRead = stream.read(buffer)) != -1)
			{
				stringBuilder.append(new String(buffer, 0, numRead));
			}
			stream.close();
			return stringBuilder.toString();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return "";
	}
}
