/*
 * Uploads a stream to the setFile API endpoint, resolved against a configured root, in fixed-size
 * chunks, each sent as its own OAuth-signed multipart POST. upload reads one chunk ahead so it can
 * mark the last chunk as final, and it retries each chunk up to ten times. All chunks of one
 * upload carry the same random session number and a running part index in the query string.
 * uploadChunk builds and signs the URL, and writeChuckPOSTRequest and appendPostBinaryData write
 * the body. An upload counts as complete only if the reply to the last chunk contains "File-Upload
 * complete".
 */
package de.zendemex.mtide.context.lesscmsupload;

import de.zendemex.mtide.context.ContextException;
import de.zendemex.mtide.context.data.UploadService;
import de.zendemex.mtide.context.data.authentication.ScribeAuthenticationService;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.scribe.model.Verb;

public class LessCMSUpload implements UploadService {

    private static Logger log = Logger.getLogger(LessCMSUpload.class.getName());

    private URI apiRoot = null;
    /**
     * Set per instance to 524288 bytes by default; upload allocates its buffers from this value
     * when it starts, so a setChunkSize call affects only later uploads.
     */
    private int CHUNKSIZE = 1024 * 512; // 512kb per chunk
    private static URI apiRelativeURI = null;;
    private static Random rnd = new Random();

    private static final int CHUNK_RETRIES = 10;

    /**
     * A CR LF pair ends every multipart header line and every part.
     */
    private static final char[] EOL = {
	(char) 0x0d,
	(char) 0x0a
    };
    /**
     * The boundary is chosen once, when the class loads, using a random long, and every request
     * from this class shares it.
     */
    private static final String BDRY = "************" + rnd.nextLong() + "************";

    private ScribeAuthenticationService authenticationService = null;

    static {
	try {
	    apiRelativeURI = new URI("api/DesignerDataManager/setFile.xml");
	} catch (Throwable t) {
	    log.warning("could not create LessCMS upload api URI");
	}
    }

    public LessCMSUpload(URI root, String token, String apiSecret) {
	this.apiRoot = root.resolve(apiRelativeURI);
	this.authenticationService = new ScribeAuthenticationService(token, apiSecret);
    }

    public void uploadFile(File f, String path, String fileName) throws ContextException {
	try {
	    FileInputStream fin = new FileInputStream(f);
	    try {
		upload(fin, path, fileName);
	    } finally {
		fin.close();
	    }
	} catch (Throwable t) {
	    throw new ContextException(t);
	}
    }

    public void upload(InputStream in, String path, String fileName) throws ContextException {
	// The session is the decimal form of a random int, which can be negative.
	String session = "" + rnd.nextInt();
	int read, nextRead;
	// chunk1 holds the bytes being sent, and chunk2 holds the next read, which tells whether the
	// current chunk is the last one.
	byte[] chunk1 = new byte[CHUNKSIZE];
	byte[] chunk2 = new byte[chunk1.length];
	byte[] tmp;
	boolean success;
	int index = 1;
	IOException lastException;
	int numTries;
	String response = "";
	try {
	    URL dstURL = apiRoot.toURL();
	    read = in.read(chunk1);
	    // Example: if reads return 524288, 524288, 209715 and then -1, parts 1 and 2 are sent as
	    // not final, and part 3 is sent as final because the read after it returned -1. A short
	    // read just makes a smaller chunk.
	    while (read > 0) {
		nextRead = in.read(chunk2);
		success = false;
		numTries = 0;
		lastException = null;
		// Only an IOException leads to another try; any other exception skips the retries and ends
		// the upload through the outer catch.
		while (!success && numTries < CHUNK_RETRIES) {
		    try {
			boolean isFinal = nextRead < 0;
			response = uploadChunk(session, path, index, isFinal, fileName, chunk1, read, dstURL);
			success = true;
		    } catch (IOException e) {
			lastException = e;
		    } finally {
			numTries++;
		    }
		}
		if (!success) {
		    throw new ContextException("could not upload chunk " + index + " for file " + fileName + ", "
			    + lastException);
		}
		if (numTries > 1) {
		    log.warning("needed " + numTries + " tries to upload chunk " + index + " of " + fileName);
		}
		// Swapping the buffers makes the read-ahead data the current chunk without copying it.
		read = nextRead;
		tmp = chunk1;
		chunk1 = chunk2;
		chunk2 = tmp;
		index++;
	    }
	    // The stream is closed here only on success; uploadFile closes it again in its finally
	    // block.
	    in.close();
	} catch (Throwable t) {
	    throw new ContextException(t);
	}
	// response holds only the reply to the last chunk sent, and an empty stream sends no chunk at
	// all, so response stays empty and fails here.
	if (!response.contains("File-Upload complete")) {
	    throw new ContextException("error uploding file " + fileName + ":\n" + response);
	}
    }

    protected String uploadChunk(String session, String path, int index, boolean isFinalChunk, String fileName, byte[] chunk, int len, URL dst) throws IOException {
	// sign request with oauth
	String authURLString = dst.toString() + "?";
	authURLString += "luAPI_final=" + (isFinalChunk ? "1" : "0") + "&";
	authURLString += "luAPI_path=" + URLEncoder.encode(path, "UTF-8").replace("+", "%20") + "&";
	authURLString += "luAPI_part=" + index + "&";
	authURLString += "luAPI_session=" + session;
	dst = new URL(authURLString);

	Map<String, String> oAuthHeader = authenticationService.signRequest(Verb.POST, dst);

	int responseCode;
	OutputStream out;
	HttpURLConnection conn;

	conn = (HttpURLConnection) dst.openConnection();
	conn.setRequestMethod("POST");
	conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BDRY);

	// The headers returned by signRequest are copied onto the request unchanged.
	for (String headerKey : oAuthHeader.keySet()) {
	    conn.setRequestProperty(headerKey, oAuthHeader.get(headerKey));
	}

	conn.setDoInput(true);
	conn.setDoOutput(true);
	out = conn.getOutputStream();
	writeChuckPOSTRequest(session, path, index, isFinalChunk, fileName, chunk, len, out);
	out.close();

	responseCode = conn.getResponseCode();
	// Any status other than 200 becomes an IOException, which is the case upload's retry loop
	// catches.
	if (responseCode != HttpURLConnection.HTTP_OK) {
	    throw new IOException("error uploading chunk");
	}
	log.log(Level.FINEST, "upload " + fileName + ": chunk " + index + ", session " + session + ", isFinal " + isFinalChunk + ", chunk length " + len
		+ ", data " + chunk[0]);
	// The reply is read line by line and joined with newline characters, so upload can search the
	// last reply for the completion text.
	InputStreamReader in = new InputStreamReader(conn.getInputStream());
	LineNumberReader lnr = new LineNumberReader(in);
	String line = lnr.readLine();
	String result = "";
	while (null != line) {
	    result += line + "\n";
	    line = lnr.readLine();
	}
	return result;
    }

    /**
     * The session, part number and final flag travel in the query string; the body holds only the
     * file part named luAPI_File, then the closing boundary.
     */
    void writeChuckPOSTRequest(String session, String path, int index, boolean isFinalChunk, String fileName, byte[] chunk, int len, OutputStream out)
	    throws IOException {
	PrintStream charOut = new PrintStream(out);
	// Both writers sit on the same stream, so text and bytes go out in the order they are written.
	DataOutputStream binaryOut = new DataOutputStream(out);
	appendPostBinaryData("luAPI_File", fileName, chunk, len, charOut, binaryOut);
	charOut.print("--" + BDRY + "--");
	charOut.print(EOL);
    }

    void appendPostParameter(String key, String value, PrintStream out) {
	out.print("--" + BDRY);
	out.print(EOL);
	out.print("Content-Disposition: form-data; name=\"" + key + "\"");
	out.print(EOL);
	out.print(EOL);
	out.print(value);
	out.print(EOL);
    }

    /**
     * Writes the boundary line, the Content-Disposition header with the file name, the
     * octet-stream Content-Type header and a blank line, then the first length bytes of data and a
     * closing CR LF.
     */
    void appendPostBinaryData(String name, String fileName, byte[] data, int length, PrintStream charOut, DataOutputStream binOut) throws IOException {
	charOut.print("--" + BDRY);
	charOut.print(EOL);
	charOut.print("Content-Disposition: form-data; name=\"" + name + "\"; ");
	charOut.print("filename=\"" + fileName + "\"");
	charOut.print(EOL);
	charOut.print("Content-Type: application/octet-stream");
	charOut.print(EOL);
	charOut.print(EOL);
	binOut.write(data, 0, length);
	charOut.print(EOL);
    }
    protected void setChunkSize(int chunkSize) {
	this.CHUNKSIZE = chunkSize;
    }
    
    protected int getChunkSize() {
	return CHUNKSIZE;
    }

    /**
     * This is the same boundary that appears in the Content-Type header of every chunk request.
     */
    protected static String getRequestBoundary() {
	return BDRY;
    }
}
