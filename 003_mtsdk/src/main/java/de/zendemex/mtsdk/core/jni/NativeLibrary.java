/*
 * Finds jars of native libraries on the class path, and optionally among a class loader's URLs,
 * and keeps those built for the current OS and arch whose manifest declares native version "1". It
 * copies the files listed in such a jar into a cache folder for that jar and loads them. The
 * static block scans the class path once. loadLibrary and extractNativeJar first scan any given
 * loader, then search the shared sLibraries map. Each instance records which entries it has
 * extracted and loaded, so repeated calls skip that work; the public static methods are
 * synchronized on the class.
 */
package de.zendemex.mtsdk.core.jni;

import de.zendemex.mtsdk.core.io.FileIO;
import de.zendemex.mtsdk.viewer.StaticSetup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibrary {
	private static final Logger log = Logger.getLogger(NativeLibrary.class.getName());
	
	/**
	 * Class-path entries are absolute paths, so the separator before the jar name follows the
	 * platform. Group 1 is the library name, group 2 the OS and group 3 the arch;
	 * ".../foo-natives-linux-amd64.jar" yields "foo", "linux" and "amd64".
	 */
	private static Pattern sNativeFileNames = Pattern.compile(".*" + (StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.WIN32 || StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.WIN64 ? "\\\\" : "/") + "([a-zA-Z0-9\\-]+)-natives-(windows|linux|macosx)-(i586|amd64|universal)\\.jar");
	/**
	 * When no writable data folder was found, the parent is null and this resolves as the relative
	 * path "cache/natives".
	 */
	private static File CACHE_DIR = new File(FileIO.WRITABLE_APP_DATA_FOLDER, "cache/natives");
	
	/**
	 * Keyed by absolute jar path; HashMap order is unspecified, so when two jars list the same
	 * file, which one is used is not fixed.
	 */
	private static HashMap<String, NativeLibrary> sLibraries = new HashMap<String, NativeLibrary>();
	
	static {
		// Runs after the fields above have been set, which addLibrary relies on.
		String[] classPathEntries = getClassPathEntries();
		for (String entry : classPathEntries) {
			addLibrary(entry);
		}
	}
	
	/**
	 * Returns absolute paths of the existing non-directory class-path entries plus the jars their
	 * manifests reference, followed transitively.
	 */
	private static String[] getClassPathEntries() {
		ArrayList<File> files = new ArrayList<File>();
		
		String classPath = System.getProperty("java.class.path");
		// split takes a regex; the usual ":" or ";" separators are matched literally.
		for (String classPathEntry : classPath.split(System.getProperty("path.separator"))) {
			File file = new File(classPathEntry).getAbsoluteFile();
			if (file.isDirectory() || !file.exists()) {
				continue;
			}
			
			files.add(file);
		}
		
		// Follow manifest Class-Path references; the list grows while it is walked
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			Manifest manifest = extractManifest(file.getAbsolutePath());
			if (manifest == null) {
				continue;
			}
			Attributes attributes = manifest.getMainAttributes();
			String classPathValue = attributes.getValue("Class-Path");
			if (classPathValue != null) {
				for (String refFileName : classPathValue.split(" ")) {
					// Class-Path references are resolved relative to the folder of the jar that
					// names them.
					File refFile = new File(file.getParentFile(), refFileName).getAbsoluteFile();
					if (refFile.isDirectory() || !refFile.exists()) {
						continue;
					}
					
					// File equality compares paths, so a jar is queued only once and reference
					// cycles end.
					if (!files.contains(refFile)) {
						files.add(refFile);
					}
				}
			}
		}
		
		String[] entries = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			entries[i] = files.get(i).getAbsolutePath();
		}
		return entries;
	}
	
	/**
	 * Adding the same jar twice is harmless because of the containsKey check; unmatched names,
	 * other platforms, missing manifests and other versions are ignored without logging.
	 */
	private static void addLibrary(String entry) {
		Matcher matcher = sNativeFileNames.matcher(entry);
		if (matcher.matches()) {
			if (!isCompatibleWithSystem(matcher.group(2), matcher.group(3))) {
				// Not compatible with the current OS
				return;
			}
			
			Manifest manifest = extractManifest(entry);
			if (manifest == null) {
				return;
			}
			Attributes attributes = manifest.getMainAttributes();
			String version = attributes.getValue("MTSDK-NATIVE-VERSION");
			if (version != null && "1".equals(version) && !sLibraries.containsKey(entry)) {
				// Valid
				sLibraries.put(entry, new NativeLibrary(entry, matcher.group(1), manifest));
			}
		}
	}
	
	/**
	 * Walks the loader and all of its parents; URLs that cannot be turned into a File throw and
	 * are skipped.
	 */
	private static final void addLibraries(ClassLoader loader) {
		while (loader != null) {
			if (loader instanceof URLClassLoader) {
				URL[] urls = ((URLClassLoader) loader).getURLs();
				for (URL url : urls) {
					try {
						File file = new File(url.toURI());
						if (file.isDirectory() || !file.exists()) {
							continue;
						}
						
						addLibrary(file.toString());
					} catch (Exception e) {
						continue;
					}
				}
			}
			loader = loader.getParent();
		}
	}
	
	/**
	 * Returns a copy of the jar's manifest, or null if the jar has none or cannot be read.
	 */
	private static Manifest extractManifest(String file) {
		InputStream in = null;
		JarInputStream jar = null;
		
		try {
			in = new FileInputStream(file);
			jar = new JarInputStream(in);
			Manifest manifest = jar.getManifest();
			return manifest != null ? new Manifest(manifest) : null;
		} catch (IOException e) {
			log.severe("IO Exception reading " + file + " (" + e.toString() + ")");
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
				in = null;
			}
			if (jar != null) {
				try {
					jar.close();
				} catch (IOException ignore) {
				}
				jar = null;
			}
		}
	}
	
	/**
	 * For example WIN64 maps to windows/amd64, so a "windows-i586" jar is rejected while a
	 * "windows-universal" jar is accepted.
	 */
	private static boolean isCompatibleWithSystem(String libOsName, String libArch) {
		String systemName = "";
		String systemArch = "";
		if (StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.WIN32) {
			systemName = "windows";
			systemArch = "i586";
		} else if (StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.WIN64) {
			systemName = "windows";
			systemArch = "amd64";
		} else if (StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.LINUX32) {
			systemName = "linux";
			systemArch = "i586";
		} else if (StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.LINUX64) {
			systemName = "linux";
			systemArch = "amd64";
		} else if (StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.MACOSX) {
			systemName = "macosx";
		}
		
		// The OS must match exactly, and the arch exactly or as "universal". On macosx the arch
		// is empty, so only universal jars match. An unknown arch matches nothing.
		return systemName.equals(libOsName) && (systemArch.equals(libArch) || "universal".equals(libArch));
	}

	public static synchronized final NativeLibrary loadLibrary(String libname) {
		return loadLibrary(libname, null);
	}
	
	/**
	 * The name is decorated per platform: "foo" becomes "libfoo.so" on Linux and "foo.dll" on
	 * Windows, and must equal a manifest entry exactly. Returns null when no library lists it, or
	 * when extraction failed, which shows up as the path missing from the loaded set.
	 */
	public static synchronized final NativeLibrary loadLibrary(String libname, ClassLoader loader) {
		if (loader != null) {
			addLibraries(loader);
		}
		
		String prefix = getLibraryPrefix();
		String suffix = getLibrarySuffix();
		for (NativeLibrary l : sLibraries.values()) {
			if (l.contains(prefix + libname + suffix)) {
				log.config("Found " + libname + " in " + l.jarFile);
				l.load(prefix + libname + suffix);
				if (!l.loaded.contains(prefix + libname + suffix)) {
					return null;
				}
				return l;
			}
		}
		
		return null;
	}
	
	public static synchronized NativeLibrary extractNativeJar(String nativeName, boolean addToLibraryPath) {
		return extractNativeJar(nativeName, addToLibraryPath, null);
	}
	
	/**
	 * Matches on the name captured from the jar file name. The library is returned even if some
	 * files failed to extract, because extractAll ignores each result.
	 */
	public static synchronized NativeLibrary extractNativeJar(String nativeName, boolean addToLibraryPath, ClassLoader loader) {
		if (loader != null) {
			addLibraries(loader);
		}
		
		for (NativeLibrary l : sLibraries.values()) {
			if (l.name.equals(nativeName)) {
				l.extractAll();
				if (addToLibraryPath) {
					NativeLibraryUtils.addLibraryPath(l.folder);
				}
				return l;
			}
		}
		
		return null;
	}
	
	private static String getLibraryPrefix() {
		if (StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.LINUX32 || StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.LINUX64) {
			return "lib";
		} else {
			return "";
		}
	}
	
	/**
	 * An unknown arch gets no prefix and no suffix, so the bare libname is searched.
	 */
	private static String getLibrarySuffix() {
		if (StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.WIN32 || StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.WIN64) {
			return ".dll";
		} else if (StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.LINUX32 || StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.LINUX64) {
			return ".so";
		} else if (StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.MACOSX) {
			return ".dylib";
		} else {
			return "";
		}
	}
	
	
	private final String jarFile;
	private final String name;
	/**
	 * Hex String.hashCode of the jar path, so the same path maps to the same cache folder on every
	 * run.
	 */
	private final String UUID;
	private final File folder;
	/**
	 * Maps each manifest entry path, with forward slashes, to its "hash" attribute.
	 */
	private final HashMap<String, String> files = new HashMap<String, String>();
	private final HashSet<String> extracted = new HashSet<String>();
	private final HashSet<String> loaded = new HashSet<String>();

	private NativeLibrary(String jarFile, String name, Manifest manifest) {
		this.jarFile = jarFile;
		this.name = name;
		this.UUID = Integer.toHexString(jarFile.hashCode());
		this.folder = new File(CACHE_DIR, this.UUID + "/").getAbsoluteFile();
		
		for (Map.Entry<String, Attributes> fileEntry : manifest.getEntries().entrySet()) {
			String file = fileEntry.getKey();
			// Normalize backslashes to forward slashes
			file = file.replace('\\', '/');
			String hash = fileEntry.getValue().getValue("hash");
			files.put(file, hash);
		}
	}
	
	private boolean contains(String path) {
		return files.containsKey(path);
	}
	
	private void extractAll() {
		for (String path : files.keySet()) {
			this.extract(path);
		}
	}

	/**
	 * Returns true when the entry was already extracted in this run, or when the cached copy can
	 * be kept or has been rewritten.
	 */
	private boolean extract(String path) {
		if (extracted.contains(path)) {
			return true;
		}
		if (!contains(path)) {
			return false;
		}
		
		File dst = getLocalPath(path);
		
		if (dst.exists() && !dst.canWrite()) {
			log.severe("File cannot be written: " + path);
			return false;
		}
		dst.getParentFile().mkdirs();
		
		ZipFile zipFile = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			zipFile = new ZipFile(jarFile);
			
			ZipEntry entry = zipFile.getEntry(path);
			// A marker file named after the hash signals a completed extraction
			File hashFile = getLocalPath(files.get(path));
			
			if (entry == null) {
				log.severe("Could not find " + path + " in " + jarFile);
				return false;
			}
			
			// A false result means a file is already there. It is kept when its length equals the
			// entry size and the marker exists. An unknown entry size of -1 never matches, so such
			// files are always rewritten.
			if (!dst.createNewFile()) {
				if (entry.getSize() == dst.length() && hashFile.exists()) {
					return true;
				}
				
				if (!dst.delete()) {
					log.severe("File has changed but is in use and cannot be written: " + path);
					return false;
				}
			}
			
			in = zipFile.getInputStream(entry);
			out = new FileOutputStream(dst);
			// Copies in 1 MiB chunks; read returns -1 only at end of stream.
			int bufferSize = 1048576;
			byte[] buffer = new byte[bufferSize];
			
			int read = 0;
			while ((read = in.read(buffer, 0, bufferSize)) > -1) {
				out.write(buffer, 0, read);
			}
			
			// Closing before the marker is created means the marker appears only after the whole
			// copy is written; the second close in finally does nothing.
			in.close();
			out.close();
			
			hashFile.createNewFile();
			
			extracted.add(path);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException ignore) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignore) {
				}
			}
		}
		
		// Reached only after an IOException; the path stays out of extracted, so a later call
		// tries again.
		return false;
	}
	
	/**
	 * Each path is passed to System.load at most once per instance; nothing is loaded when
	 * extraction fails.
	 */
	private void load(String path) {
		if (extract(path)) {
			if (!loaded.contains(path)) {
				System.load(getLocalPath(path).toString());
				loaded.add(path);
			}
		}
	}
	
	/**
	 * Entry paths may contain subfolders, which extract creates under the cache folder.
	 */
	private File getLocalPath(String path) {
		return new File(folder, path);
	}
	
	public String getName() {
		return name;
	}
	
	public File getFolder() {
		return folder;
	}
}
