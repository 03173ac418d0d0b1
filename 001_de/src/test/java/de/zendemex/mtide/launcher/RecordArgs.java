package de.zendemex.mtide.launcher;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The startup program of the test apps: writes its arguments to args.txt in its working folder.
 */
public class RecordArgs {
	public static void main(String[] args) throws Exception {
		Files.write(Paths.get("args.txt"), String.join("\n", args).getBytes("UTF-8"));
	}
}
