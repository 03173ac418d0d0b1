/*
 * Defines the FTP operations the program uses: session control, downloading a remote file into a
 * local temporary file, uploading a local file, and creating remote directories. Each operation
 * reports failure as ContextException.
 */
package de.zendemex.mtide.context.ftp;

import de.zendemex.mtide.context.ContextException;

import java.io.File;

public interface FTPConnection {

	public File receiveChached(String file, String fileSuffix) throws ContextException;

	public void send(String remote, File local) throws ContextException;

	public void makeDirectory(String path) throws ContextException;
	
	public void makeDirectories(String pathToCreate) throws ContextException;

	public void connect() throws ContextException;

	public void disconnect() throws ContextException;

	public void login() throws ContextException;

	public void logout() throws ContextException;

}
