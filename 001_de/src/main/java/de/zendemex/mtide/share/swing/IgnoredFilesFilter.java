/*
 * Rejects file names that are on a blacklist or that name a hidden file in the given directory,
 * and accepts the rest.
 */
package de.zendemex.mtide.share.swing;

import java.io.File;
import java.io.FilenameFilter;
import java.util.LinkedList;
import java.util.List;

public class IgnoredFilesFilter implements FilenameFilter {

    private List<String> blackList = new LinkedList<String>();

    public IgnoredFilesFilter() {
    }

    public IgnoredFilesFilter(List<String> blackList) {
        // The given list is kept as is, so later changes the caller makes to it change what gets
        // filtered.
        this.blackList = blackList;
    }

    /*
     * (non-Javadoc)
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    @Override
    public boolean accept(File dir, String name) {
        File check = new File(dir + "/" + name);

        // Matches exact names only, not paths or patterns.
        if (blackList.contains(name)) return false;

        return check.isHidden() == false;
    }

}
