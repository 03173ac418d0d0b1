/*
 * Runs external commands and captures their output, then parses output of the Windows reg tool
 * into subkey paths, name/type/data triples or a single string value, which getFileAssoc uses to
 * find the program that opens a file extension. It also wraps a native library that is loaded once
 * on demand. A background thread pumps file system events from that library to the registered
 * receivers, and another native call turns the screens off. These native features act only when
 * os.name begins with windows.
 */
package de.zendemex.mtsdk.util;

import de.zendemex.mtsdk.core.jni.NativeLibrary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

public class WinUtils {
	
	private static final Logger log = Logger.getLogger( WinUtils.class.getName() );
	private static boolean runningOnWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");
	
	public static String readExecution(String... commandAndArgs) {
		return readExecution(commandAndArgs, false);
	}
	
	/**
	 * Reads the chosen stream byte by byte until end of stream, each byte value becoming one char,
	 * and leaves the other stream unread. On IOException it logs and returns the output read so
	 * far, possibly empty.
	 */
	public static String readExecution(String[] commandAndArgs, boolean useErrorStream) {
		StringWriter sw = new StringWriter();
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(commandAndArgs);
			InputStream is = useErrorStream ? p.getErrorStream() : p.getInputStream(); 
			int c;
			while((c = is.read()) != -1) {
				sw.write(c);
			}
		} catch (IOException e) {
			log.severe("Exception while executing: " + Arrays.toString(commandAndArgs));
			e.printStackTrace();
		} finally {
			if(null != p) {
				try {
					p.getErrorStream().close();
					p.getInputStream().close();
					p.getOutputStream().close();
				} catch (IOException e) {
					//ok
				}
			}
		}
		return sw.toString();
	}
	
	public static class RegistryValue {
		public final String name, type, data;
		public RegistryValue(String name, String type, String data) {
			this.name = name;
			this.type = type;
			this.data = data;
		}
	}
	
	public static String[] readRegSubKey(String key) {
		String res = readExecution("reg", "query", key);
		if(res == null) {
			return null;
		}
		ArrayList<String> values = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new StringReader(res));
		String line = null;
		try {
			while((line = br.readLine()) != null) {
				// The queried key's own header line is dropped, so only child key paths remain.
				if(line.startsWith("HKEY_") && !line.equals(key)) {
					values.add(line);
				}
			} 
			br.close();
			br = null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return values.toArray(new String[values.size()]);
	}
	
	public static RegistryValue[] readRegKey(String key) {
		String res = readExecution("reg", "query", key);
		if(res == null) {
			return null;
		}
		ArrayList<RegistryValue> values = new ArrayList<WinUtils.RegistryValue>();
		BufferedReader br = new BufferedReader(new StringReader(res));
		String line = null;
		try {
			while((line = br.readLine()) != null) {
				// A line of four spaces, name, four spaces, type, four spaces, data splits into an
				// empty first element plus name, type and data; lines giving any other element
				// count are skipped.
				String[] elems = line.split("    ");
				if(elems.length == 4) {
					values.add(new RegistryValue(elems[1], elems[2], elems[3]));
				}
			} 
			br.close();
			br = null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return values.toArray(new RegistryValue[values.size()]);
	}
	
	/**
	 * Uses /v for a named value, or /ve for the key's default value when value is null. The result
	 * is the trimmed text after the first REG_SZ, so output ending in REG_SZ    abc gives abc; no
	 * REG_SZ gives null.
	 */
	public static String readRegStr(String query, String value) {
		String cmd = "reg query \"" + query + "\"";
		if(value != null)
			cmd +=  " /v \"" + value + "\"";
		else {
			cmd += " /ve";
		}
		String res = readExecution(cmd);
    	if(res == null) {
    		return null;
    	}
    	String reg_type = "REG_SZ";
    	if(!res.contains(reg_type)) {
    		return null;
    	}
    	return res.substring(res.indexOf(reg_type) + reg_type.length()).trim();
	}
	
	/**
	 * Reads the extension key's default value as a class name, then that class's
	 * Shell\Open\Command default, and returns the text between its first two quotes:
	 * "C:\app\tool.exe" "%1" gives C:\app\tool.exe. A command not starting with a quote gives
	 * null.
	 */
	public static String getFileAssoc(String ext) {
    	//\\ get the assigned class-name
    	String assigned_class = readRegStr("HKEY_CLASSES_ROOT\\" + ext, null);
    	if(assigned_class == null) {
    		return null;
    	}
    	String command = readRegStr("HKCR\\" + assigned_class + "\\Shell\\Open\\Command", null);
    	if(command == null) {
    		return null;
    	}
    	if(command.length() == 0 || command.charAt(0) != '"') {
    		return null;
    	}
    	command = command.substring(1);
    	if(command.indexOf('"') < 0) {
    		return null;
    	}
    	command = command.substring(0, command.indexOf('"'));
    	return command;
	}
	
	//\\ native functions
	private static boolean loadedNatives = false;
	
	/**
	 * Synchronized so that loading and init run at most once, even when several threads call it
	 * first.
	 */
	private static synchronized void loadNativeIfNeeded() {
		if(!loadedNatives) {
			NativeLibrary.loadLibrary("mtutil");
			init();
			loadedNatives = true;
		}
	}
	
	public static class FSEvent {
		public String type;
		public char drive;
	}
	private static native void init();
	private static native void waitNextFSEvent(FSEvent ev);
	private static native void blackout();
	
	public static interface FSEventReceiver {
		public void receive(FSEvent ev);
	}
	
	private static ArrayList<FSEventReceiver> fsReceivers = new ArrayList<FSEventReceiver>();
	
	/**
	 * Each pass blocks in waitNextFSEvent until a fresh event is filled. It then calls every
	 * receiver on this thread while holding the fsReceivers lock, so a slow receiver delays later
	 * events and blocks addFSEventReceiver.
	 */
	private static void startFSEventPump() {
		loadNativeIfNeeded();
		Thread t = new Thread() {
			public void run() {
				super.run();
				while(true) {
					FSEvent ev = new FSEvent();
					waitNextFSEvent(ev);
					synchronized(fsReceivers) {
						for(FSEventReceiver r : fsReceivers) {
							r.receive(ev);
						}
					}
				}
				
			}
		};
		t.start();
	}
	
	public static void addFSEventReceiver(FSEventReceiver r) {
		if(runningOnWindows) {
			synchronized(fsReceivers) {
				// The list never shrinks, so only the first receiver starts the pump.
				if(fsReceivers.size() == 0) { //\\needs to start
					startFSEventPump();
				}
				fsReceivers.add(r);
			}
		} else {
			System.err.println("WinUtils.FSEvents are only available in windows");
		}
	}
	
	public static void turnScreensOff() {
		if(runningOnWindows) {
			loadNativeIfNeeded();
			blackout();
		}
	}

	/**
	 * On Windows the non-daemon pump thread keeps the JVM running after main returns.
	 */
	public static void main(String[] args) {
		addFSEventReceiver(new FSEventReceiver() {
			@Override
			public void receive(FSEvent ev) {
				System.out.println("Drive " + ev.drive + ":  did: " + ev.type);
			}
		});
	}
}
