/*
 * Implements the FTP connection with the JDK's built-in ftp URL handler. Each transfer opens its
 * own URLConnection, with the user, password and host written into the URL. Because of that,
 * connect, disconnect, login and logout do nothing, and directory creation only logs a warning.
 * Downloads go into workspace temporary files, and every transfer failure surfaces as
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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

public class JDKFTP implements FTPConnection {

    private Logger log = Logger.getLogger(JDKFTP.class.getName());

    public String host = "";
    public String user = "";
    public String pass = "";
    public boolean binary = true;
    public Workspace workspace = WorkspaceFactory.createWorkspace();

    public JDKFTP(String host, String user, String pass, boolean binary) {
	this.host = host;
	this.user = user;
	this.pass = pass;
    }

    /**
     * No session state is kept here, because each transfer connects by itself.
     */
    @Override
    public void connect() throws ContextException {
    }

    @Override
    public void disconnect() throws ContextException {
    }

    @Override
    public void login() throws ContextException {
    }

    @Override
    public void logout() throws ContextException {
    }

    @Override
    public File receiveChached(String remote, String fileSuffix) throws ContextException {
	File templateTmpFile = workspace.getTemporaryFile("ftpReceive", fileSuffix);
	log.info("receiving data via ftp: " + remote + " -> " + templateTmpFile);
	try {

	    URL url = new URL("ftp://" + user + ":" + pass + "@" + host + "/" + remote);
	    URLConnection con = url.openConnection();
	    // Caching is turned off so that each call really fetches from the server.
	    con.setUseCaches(false);
	    // Try-with-resources closes both streams even when the copy fails partway.
	    try (InputStream in = con.getInputStream();
		    FileOutputStream fout = new FileOutputStream(templateTmpFile)) {

	    // Copies in blocks of up to 512 bytes until read returns -1 at the end of the stream.
	    byte[] buf = new byte[512];
	    for (int read = in.read(buf); read != -1; read = in.read(buf)) {
		fout.write(buf, 0, read);
	    }
	    }

	} catch (Throwable t) {
	    throw new ContextException(t);
	}
	return templateTmpFile;
    }

    @Override
    public void send(String remote, File f) throws ContextException {
	log.info("sending data via ftp: " + f + " -> " + remote);
	try {
	    URL url = new URL("ftp://" + user + ":" + pass + "@" + host + "/" + remote);
	    URLConnection con = url.openConnection();
	    con.setUseCaches(false);
	    // The upload streams the local file straight into the connection's output stream, which
	    // writes it to the remote path.
	    try (OutputStream out = con.getOutputStream();
		    FileInputStream fin = new FileInputStream(f)) {
	    byte[] buf = new byte[512];
	    for (int read = fin.read(buf); read != -1; read = fin.read(buf)) {
		out.write(buf, 0, read);
	    }
	    }

	} catch (Throwable t) {
	    throw new ContextException(t);
	}
    }

    @Override
    public void makeDirectory(String name) throws ContextException {
	log.warning("make directory not yet implemented.");
    }
    
	@Override
	public void makeDirectories(String name) throws ContextException {
		log.warning("make directories not yet implemented.");
	}
}
