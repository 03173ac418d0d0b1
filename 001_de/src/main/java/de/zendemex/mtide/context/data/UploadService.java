/*
 * Declares uploading of a file or a stream to a named target on behalf of a given user.
 */
package de.zendemex.mtide.context.data;

import de.zendemex.mtide.context.ContextException;

import java.io.File;
import java.io.InputStream;

public interface UploadService {

	void uploadFile(File filePath, String target, String user) throws ContextException;

	void upload(InputStream is, String target, String user) throws ContextException;
	
}
