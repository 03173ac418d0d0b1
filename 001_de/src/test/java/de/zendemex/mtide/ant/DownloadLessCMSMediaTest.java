/*
 * Runs the media download command against a content server serving a copy of the test cms folder
 * from the temp folder, then reads the fetched files back. The context is passed as system
 * properties set around each call to main. The second run, after the served a.txt is changed,
 * shows that files already present are kept. Passing "overwrite" then replaces them.
 */
package de.zendemex.mtide.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zendemex.stubs.content.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DownloadLessCMSMedia fetches every medium that the content server lists into a folder, keeping
 * files that are there unless told to overwrite them.
 */
class DownloadLessCMSMediaTest {

	@TempDir
	File dir;

	/**
	 * Clears every property it set even when main throws, so no context is left for the next run
	 * or test.
	 */
	private static void download(ContentServer server, String... args) {
		Map<String, String> props = TestTemplate.cmsContext(server);
		props.forEach(System::setProperty);
		try {
			DownloadLessCMSMedia.main(args);
		} finally {
			props.keySet().forEach(System::clearProperty);
		}
	}

	@Test
	void downloadsAllMedia() throws Exception {
		ContentServer server = TestTemplate.contentServer(dir);
		try {
			File media = new File(dir, "media");
			download(server, media.getPath());
			assertEquals("A", Files.readString(new File(media, "Media/a.txt").toPath()));
			assertEquals("B", Files.readString(new File(media, "Media/sub/b.txt").toPath()));

			Files.writeString(new File(dir, "cms/Media/a.txt").toPath(), "A2");
			download(server, media.getPath());
			assertEquals("A", Files.readString(new File(media, "Media/a.txt").toPath()));
			download(server, media.getPath(), "overwrite");
			assertEquals("A2", Files.readString(new File(media, "Media/a.txt").toPath()));
		} finally {
			server.stop();
		}
	}
}
