/*
 * Implements the FTP connection on one Apache Commons Net FTPClient that lives as long as the
 * object and holds the connection and login state between calls. The expected order of calls is
 * connect, then login, which also sets binary or ASCII transfer, then any transfers or directory
 * creation, and finally logout and disconnect. Downloads go into new workspace temporary files,
 * and uploads are checked against the server's reply code. Every failure reaches the caller as
 * ContextException.
 */
package de.zendemex.mtide.context.ftp.impl;

import de.zendemex.mtide.context.ContextException;
import de.zendemex.mtide.context.ftp.FTPConnection;
import de.zendemex.mtide.workspace.Workspace;
import de.zendemex.mtide.workspace.WorkspaceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class ApacheFTP implements FTPConnection {

	private Logger log = Logger.getLogger(ApacheFTP.class.getName());
	private FTPClient ftp = new FTPClient();

	public String host = "";
	public String user = "";
	public String pass = "";
	public boolean binary = true;
	public Workspace workspace = WorkspaceFactory.createWorkspace();

	public ApacheFTP(String host, String user, String pass, boolean binary) {
		this.host = host;
		this.user = user;
		this.pass = pass;
		this.binary = binary;
	}

	@Override
	public void connect() throws ContextException {
		// A second connect while already connected does nothing.
		if (ftp.isConnected()) {
			return;
		}
		try {
			ftp.connect(host);
		} catch (Exception e) {
			throw new ContextException(e);
		}
	}

	@Override
	public void disconnect() throws ContextException {
		// Disconnecting an unconnected client does nothing, so disconnect can be called during
		// cleanup without checking first.
		if (!ftp.isConnected()) {
			return;
		}
		try {
			ftp.disconnect();
		} catch (Exception e) {
			throw new ContextException(e);
		}
	}

	@Override
	public void login() throws ContextException {
		try {
			boolean success = ftp.login(user, pass);
			if (!success) {
				throw new ContextException(ApacheFTP.class.getSimpleName() + ": could not log in");
			}
			// The transfer type follows the binary flag at login time, so changing the public flag
			// later has no effect until the next login.
			success = ftp.setFileType(binary ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE);
			if (!success) {
				throw new ContextException(ApacheFTP.class.getSimpleName() + ": could not set file type");
			}
		} catch (IOException e) {
			throw new ContextException(e);
		}
	}

	@Override
	public void logout() throws ContextException {
		try {
			boolean success = ftp.logout();
			if (!success) {
				throw new ContextException(ApacheFTP.class.getSimpleName() + ": could not log out");
			}
		} catch (IOException e) {
			throw new ContextException(e);
		}
	}

	@Override
	public File receiveChached(String file, String fileSuffix) throws ContextException {
		// Each call makes a new temporary file with prefix ftpReceive and the given suffix, and
		// that file is what the method returns.
		File templateTmpFile = workspace.getTemporaryFile("ftpReceive", fileSuffix);
		log.info("receiving data via ftp: " + file + " -> " + templateTmpFile);
		try {

			FileOutputStream fout = new FileOutputStream(templateTmpFile);
			boolean success;
			try {
				success = ftp.retrieveFile(file, fout);
			} finally {
				// The file stream is closed before the result is checked, even when retrieveFile
				// throws.
				fout.close();
			}
			if (!success) {
				throw new ContextException("could not retrieve file: " + file);
			}
		} catch (Throwable t) {
			// This also catches the ContextException thrown just above, so a failed retrieval
			// comes out wrapped inside another ContextException.
			throw new ContextException(t);
		}
		return templateTmpFile;
	}

	@Override
	public void send(String remote, File f) throws ContextException {

		log.info("sending data via ftp: " + f + " -> " + remote);
		try {
			FileInputStream fin = new FileInputStream(f);
			try {
				ftp.storeFile(remote, fin);
			} finally {
				fin.close();
			}
			// Success is judged by the reply code after storing; any code outside the 2xx range
			// carries the server's reply text into the exception.
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				throw new RuntimeException(ftp.getReplyString());
			}
		} catch (Throwable t) {
			throw new ContextException(t);
		}
	}

	@Override
	public void makeDirectory(String name) throws ContextException {
		try {
			// The directory is created relative to the current working directory on the server.
			ftp.makeDirectory(name);
		} catch (Throwable t) {
			throw new ContextException(t);
		}
	}

	@Override
	public void makeDirectories(String name) throws ContextException {
		try {
			// Each segment is created inside the directory built from the segments before it, so
			// a/b makes a first and then b inside a. makeDirectory results are not checked, so a
			// segment that already exists does not stop the loop.
			String[] dirs = name.split("/");
			String workingDir = "/";
			for (String dir : dirs) {
				ftp.changeWorkingDirectory(workingDir);
				ftp.makeDirectory(dir);
				workingDir += "/" + dir;
			}
		} catch (Throwable t) {
			throw new ContextException(t);
		}

	}
}
