package de.zendemex.mtsdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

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
			final InputStreamReader reader = new InputStreamReader(stream);
			char[] buffer = new char[1024];
			// Closes the stream when done, also on an IOException. On an IOException the text read so
			// far is dropped and the empty string is returned.
			while ((numRead = reader.read(buffer)) != -1)
			{
				stringBuilder.append(buffer, 0, numRead);
			}
			return stringBuilder.toString();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				stream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return "";
	}
}
