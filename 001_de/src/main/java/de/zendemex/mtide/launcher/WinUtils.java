package de.zendemex.mtide.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

/**
 * Implements useful procedures reg read, etc. 
 *
 */
public class WinUtils {

	/**
	 * Executes commands via the operating system.
	 * @param toExec The input string.
	 * @return The standard output of the command, or null on failure.
	 */
	public static String readExecution(String toExec) {
		return readExecution(toExec, false);
	}

	/**
	 * Executes commands via the operating system.
	 * @param toExec The input string.
	 * @param useErrorStream If error stream should be read.
	 * @return The output read from the chosen stream, or null on failure.
	 */
	public static String readExecution(String toExec, boolean useErrorStream) {
		// Only the chosen stream is read, until end of stream. Any IOException yields null instead
		// of partial output.
		StringWriter sw = new StringWriter();
		try {
			Process process = Runtime.getRuntime().exec(toExec);
			InputStream is = useErrorStream ? process.getErrorStream() : process.getInputStream();
			int c;
			try {
				while ((c = is.read()) != -1) {
					sw.write(c);
				}
			} finally {
				process.getInputStream().close();
				process.getErrorStream().close();
				process.getOutputStream().close();
			}
			process.waitFor();
		} catch(InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch(IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return sw.toString();
	}

	/**
	 * Registers the autostart executable in the registry.
	 */
	public static void activateLauncherAutostart() {
		String installDir = readRegStr("HKCU\\Software\\JavaSoft\\Prefs\\de\\zendemex\\mtlauncher4", "instdir");
		if (installDir == null) return;
		// The Run value points at autostart.exe inside the install directory recorded under the
		// preferences key.
		setRegString("HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run", "EasireAutostart", installDir + "\\autostart.exe");
	}
	
	/**
	 * Deletes registry information.
	 */
	public static void deleteLauncherAutostart() {
		deleteRegValue("HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run", "EasireAutostart");
	}
	
	public static void setRegString(String path, String value, String data) {
		// /f overwrites an existing value without prompting.
		readExecution("reg add " + path + " /v " + value + " /f /t REG_SZ /d \"" + data + "\"");
	}
	
	public static void deleteRegValue(String path, String value) {
		System.out.println("Deletion:" + readExecution("reg delete " + path + " /f /v " + value));
	}
	
	/**
	 * A null value queries the key's default value through /ve. The result is the trimmed text
	 * after the first "REG_SZ", e.g. "instdir    REG_SZ    C:\App" gives "C:\App". It is null if
	 * the command fails or the output has no REG_SZ.
	 */
	public static String readRegStr(String query, String value) {
		String cmd = "reg query " + query;
		
		if (value != null) {
			cmd += " /v " + value;
		} else {
			cmd += " /ve";
		}
		
		String res = readExecution(cmd);
		
		if (res == null) {
			return null;
		}
		
		String reg_type = "REG_SZ";

		if (!res.contains("REG_SZ")) {
			return null;
		}
		
		return res.substring(res.indexOf(reg_type) + reg_type.length()).trim();
	}	
	
	/**
	 * Returns the executable path of the open command associated with a file extension.
	 */
	public static String getFileAssoc(String ext) {
		// The extension's default value names a class, whose open command holds the executable.
		String assigned_class = readRegStr("HKEY_CLASSES_ROOT\\" + ext, null);
		if (assigned_class == null) return null;
		
		String command = readRegStr("HKCR\\" + assigned_class + "\\Shell\\Open\\Command", null);
		if (command == null) return null;
		
		// ex:
		// "C:\Windows\NOTEPAD.EXE" %1
		// -> C:\Windows\NOTEPAD.EXE
		
		if (command.isEmpty() || command.charAt(0) != '\"') {
			// Only commands that start with a quoted path are handled.
			return null;
		}
		
		// The leading quote is dropped and the text is kept up to the closing quote.
		command = command.substring(1);
		command = command.substring(0, command.indexOf('\"'));
		return command;
	}
}
