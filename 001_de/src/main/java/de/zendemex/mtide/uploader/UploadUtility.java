package de.zendemex.mtide.uploader;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Utility methods for the uploader section.
 */
public class UploadUtility {

	/**
	 * List of filenames that exclude files.
	 */
	public static final List<String> fileBlackList = new LinkedList<String>();

	static {
		// The filter below compares against the literal name, not against this list.
		fileBlackList.add(".svn");
	}

	/**
	 * Find all files in a folder with a specified ending.
	 * 
	 * @param postfix file name ending to search for.
	 * @param root place to search from.
	 * @return list of the files with the given ending.
	 */
	public static List<File> findFile(String postfix, File root) {
		List<File> result = new LinkedList<File>();

		// The start file itself is included when its name matches. Directories are then searched
		// depth first.
		if(root.getName().endsWith(postfix)) {
			result.add(root);
		}

		if(!root.isDirectory()) {
			return result;
		}

		File[] files = root.listFiles();
		if(files == null) {
			return result;
		}
		for(File f: files) {
			result.addAll(findFile(postfix, f));
		}

		return result;
	}

	/**
	 * List all files in the given directory. Excludes hidden and blacklisted files.
	 * @param root The path to search.
	 * @param result the result list.
	 */
	public static void listAll(File root, List<File> result) {
		// Only non-directories are collected. Directories are walked but never added.
		if(!root.isDirectory()) {
			result.add(root);
		} else {
			File[] files = root.listFiles();
			List<File> children = new LinkedList<File>(Arrays.asList(files != null ? files : new File[0]));
			filterHiddenFiles(children);
			for(File child: children) {
				listAll(child, result);
			}
		}

		// This runs on the whole accumulated list at every level, so it also removes entries the
		// caller put into result beforehand.
		filterHiddenFiles(result);
	}

	/**
	 * Remove all blacklisted or hidden files.
	 * @param files a list of files.
	 */
	public static void filterHiddenFiles(List<File> files) {
		// The loop iterates a copy so that entries can be removed from files without a
		// ConcurrentModificationException.
		Set<File> all = new HashSet<File>(files);
		for(File f: all) {
			if(f.isHidden()) {
				files.remove(f);
			} else if(f.getName().equals(".svn")) {
				files.remove(f);
			}
		}
	}

}
