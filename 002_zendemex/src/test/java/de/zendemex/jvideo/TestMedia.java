package de.zendemex.jvideo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Test media made by the ffmpeg program: 2 s of 64x48 video at 10 fps, red for the first second and
 * blue for the second, with a 440 Hz tone; and the jvideo natives loaded from the class path.
 */
public final class TestMedia {

	private TestMedia() {
	}

	public static File create(File dir, String name) throws IOException, InterruptedException {
		File file = new File(dir, name);
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-filter_complex",
				"color=c=red:s=64x48:r=10:d=1[a];color=c=blue:s=64x48:r=10:d=1[b];[a][b]concat=n=2[v];"
						+ "sine=f=440:r=44100:d=2[s]",
				"-map", "[v]", "-map", "[s]", "-c:v", "mpeg4", "-q:v", "2", "-c:a", "aac", file.getPath())
				.inheritIO().start();
		if (ffmpeg.waitFor() != 0) {
			throw new IOException("ffmpeg failed to make " + file);
		}
		return file;
	}

	/** JVideo.init with a callback that loads the libraries found in the class path's natives jars. */
	public static void loadNatives() {
		JVideo.init(libName -> {
			URL url = TestMedia.class.getResource("/lib" + libName + ".so");
			if (url == null) {
				return;
			}
			try (InputStream in = url.openStream()) {
				File lib = File.createTempFile("lib" + libName, ".so");
				lib.deleteOnExit();
				Files.copy(in, lib.toPath(), StandardCopyOption.REPLACE_EXISTING);
				System.load(lib.getPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}
}
