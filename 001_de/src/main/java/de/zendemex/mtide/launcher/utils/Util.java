/*
 * Static helpers for the launcher: a SHA-1 hex digest of a string, directory creation, zip
 * extraction and fitting or centring windows within the usable screen area.
 */
package de.zendemex.mtide.launcher.utils;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Helpers of the launcher: hashing, directories, unzipping and window placement.
 */
public class Util {

	/**
	 * The SHA-1 hash of the string as 40 lowercase hex digits.
	 */
	public static String simpleHash(String s) {
		try {
			StringBuilder res = new StringBuilder();
			// Each of the 20 digest bytes becomes two hex digits, negative bytes included (byte -1
			// gives ff), so the result is always 40 characters.
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
				res.append(String.format("%02x", b));
			}
			return res.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void ensureDirectory(String path) {
		new File(path).mkdirs();
	}

	/**
	 * Extracts every entry of the zip file into the target directory; a failure is printed.
	 */
	public static void unzip(String zipPath, String targetDir) {
		try (ZipFile zip = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(targetDir, entry.getName());
				// The trailing separator keeps a sibling such as /tmp/app2 from passing as inside
				// /tmp/app; an entry like ../x throws, which ends the whole extraction in the
				// catch below with the earlier entries already written.
				if (!(file.getCanonicalPath() + File.separator).startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
					throw new IOException("Zip entry lies outside the target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
					in.transferTo(out);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static Rectangle screen() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}

	/**
	 * Moves and shrinks the component so that it lies within the screen.
	 */
	public static void ensureOnScreen(Component c) {
		Rectangle s = screen();
		int w = Math.min(c.getWidth(), s.width);
		int h = Math.min(c.getHeight(), s.height);
		// Clamps into the screen: on a 1920-wide screen at x 0, a 2000-wide component at x 100
		// gets w 1920 and x min(100, 0) = 0.
		int x = Math.max(s.x, Math.min(c.getX(), s.x + s.width - w));
		int y = Math.max(s.y, Math.min(c.getY(), s.y + s.height - h));
		c.setBounds(x, y, w, h);
	}

	public static void centerOnScreen(Window w) {
		Rectangle s = screen();
		// Integer halving; a window bigger than the screen gets a position before the screen's
		// origin.
		w.setLocation(s.x + (s.width - w.getWidth()) / 2, s.y + (s.height - w.getHeight()) / 2);
	}
}
