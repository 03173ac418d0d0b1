/*
 * Creates FTP connections backed by the Apache Commons Net implementation, which callers see only
 * through the interface.
 */
package de.zendemex.mtide.context.ftp;

import de.zendemex.mtide.context.ftp.impl.ApacheFTP;

public class FTPFactory {

    public static FTPConnection createFTP(String host, String user, String pass, boolean binary) {
    	return new ApacheFTP(host, user, pass, binary);
    }
}
