package de.zendemex.mtsdk.core.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

	/**
	 * Copies the stream into the file, replacing what the file held.
	 */
	public static void writeData(InputStream in, File dest) throws IOException {
		Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
