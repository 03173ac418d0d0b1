package de.zendemex.mtsdk.video;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test media made by the ffmpeg program from its lavfi sources.
 */
public final class TestMedia {

	/** 64x48 at 10 fps: red for the first second, blue for the second, with a 440 Hz tone. */
	public static final String RED_THEN_BLUE = "color=c=red:s=64x48:r=10:d=1[a];color=c=blue:s=64x48:r=10:d=1[b];"
			+ "[a][b]concat=n=2[v];sine=f=440:r=44100:d=2[s]";

	/** 10 fps: red, green (0,128,0) and blue for a second each, with a 440 Hz tone. */
	public static final String RED_GREEN_BLUE = "color=c=red:s=64x48:r=10:d=1[a];color=c=green:s=64x48:r=10:d=1[b];"
			+ "color=c=blue:s=64x48:r=10:d=1[c];[a][b][c]concat=n=3[v];sine=f=440:r=44100:d=3[s]";

	/** 2 s of a 1 kHz tone only. */
	public static final String TONE = "sine=f=1000:r=44100:d=2[s]";

	/** Sound only: 2 s of a 440 Hz tone, then 1 s of a 1 kHz one. */
	public static final String TONE_THEN_HIGHER = "sine=f=440:r=44100:d=2[a];sine=f=1000:r=44100:d=1[b];"
			+ "[a][b]concat=n=2:v=0:a=1[s]";

	private TestMedia() {
	}

	public static File create(File dir, String name, String filterGraph) throws IOException, InterruptedException {
		File file = new File(dir, name);
		List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-filter_complex", filterGraph));
		if (filterGraph.contains("[v]")) {
			command.addAll(Arrays.asList("-map", "[v]", "-c:v", "mpeg4", "-q:v", "2"));
		}
		command.addAll(Arrays.asList("-map", "[s]", "-c:a", "aac", file.getPath()));
		if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
			throw new IOException("ffmpeg failed to make " + file);
		}
		return file;
	}
}
