/*
 * Starts an external program directly, with the binary first and then each argument, in which
 * #InstallDir# is replaced by the working directory. When an argument has a file extension, the
 * directory of the binary that WinUtils.getFileAssoc returns for that extension is searched for an
 * entry named exactly like the binary, and a match replaces the binary with that full path. If
 * starting fails, it retries once with the binary prefixed by the working directory.
 */
package de.zendemex.mtide.launcher.components.impl;

import de.zendemex.mtide.launcher.LogSink;
import de.zendemex.mtide.launcher.WinUtils;
import de.zendemex.mtide.launcher.components.Launchable;
import de.zendemex.mtide.launcher.exceptions.LaunchException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExecLaunchable implements Launchable {

	private String workingDir;
	private String execBinary;
	private List<String> arguments;

	ExecLaunchable(String workingDir, String execBinary, List<String> arguments) {
		this.workingDir = workingDir;
		this.execBinary = execBinary;
		this.arguments = arguments;
	}

	@Override
	public String getWorkingDir() {
		return workingDir;
	}

	@Override
	public Process launch(LogSink logging) throws LaunchException {

		// A null environment makes the child inherit this process's environment.
		String[] env = null;

		List<String> args = new ArrayList<String>();

		args.add(execBinary);

		for (String arg : arguments) {
			arg = arg.replace("#InstallDir#", workingDir);
			args.add(arg);
			int dot_pos = arg.lastIndexOf('.');
			// Position 0 is excluded, so a name like ".cfg" counts as having no extension.
			if (dot_pos > 0) {
				String ext = arg.substring(dot_pos);
				String bin = WinUtils.getFileAssoc(ext);
				if (bin != null) {
					File bin_file = new File(bin);
					String parent = bin_file.getParent();
					if (null != parent) {
						File bin_dir = new File(parent);
						String[] names = bin_dir.list();
						if (names != null) {
							for (String n : names) {
								if (n.equals(execBinary)) {
									// A later argument can overwrite an earlier match, so the last
									// matching argument decides the binary.
									args.set(0, bin_dir + File.separator + n);
								}
							}
						}
					}
				}
			}
		}

		String[] argsArray = args.toArray(new String[0]);
		try {
			return Runtime.getRuntime().exec(argsArray, env, new File(workingDir));
		} catch (IOException e) {
			try {
				// retry with the binary resolved relative to the working directory
				argsArray[0] = workingDir + File.separator + argsArray[0];
				return Runtime.getRuntime().exec(argsArray, env, new File(workingDir));
			} catch (IOException e1) {
				e1.printStackTrace();
				// The second failure ends in a LaunchException without the IOException attached.
				throw new LaunchException();
			}
		}
	}

}
