package de.zendemex.mtide.artifact;

import de.zendemex.mtide.MTIDEEnvironment;
import de.zendemex.mtide.MTIDETranslations;
import de.zendemex.mtide.artifact.binding.ArtifactContext;
import de.zendemex.mtide.artifact.binding.ContentProvider;
import de.zendemex.mtide.artifact.binding.Info;
import de.zendemex.mtide.artifact.binding.InfoTranslation;
import de.zendemex.mtide.artifact.binding.MTArtifact;
import de.zendemex.mtide.artifact.binding.Navigation;
import de.zendemex.mtide.artifact.binding.ObjectFactory;
import de.zendemex.mtide.artifact.binding.OptionsType;
import de.zendemex.mtide.artifact.binding.Property;
import de.zendemex.mtide.launcher.LauncherException;
import de.zendemex.mtide.launcher.StatusSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * This Class wraps the ArtifactData and provides helper methods that are not
 * covered from ArtifactFactory
 * 
 */
public class Artifact {

	/** The current Artifact version supported by the MTIDE */
	public final static int ARTIFACT_VERSION = 2;

	private final Logger log;

	/** access to the raw artifact data. */
	private MTArtifact binding = null;

	/** The location of the file corresponding to this Artifact */
	private URI location = null;

	/**
	 * Standard Constructor.
	 */
	public Artifact(MTArtifact binding, URI location) {
		log = Logger.getLogger(getClass().getName());
		this.binding = binding;
		this.location = location;
	}

	/**
	 * Returns the Artifact location (org: file.toURI())
	 * 
	 * @return URI to Artifact (contains the main .mta file)
	 */
	public URI getLocation() {
		return location;
	}

	/**
	 * Sets the Artifact location (org: file.toURI())
	 * 
	 * @param location
	 *            The path to the Artifact (contains the main .mta file)
	 */
	public void setLocation(String location) {
		// The trailing slash that writeToArtifactFile relies on is only added if the directory
		// exists now.
		this.location = (new File(location)).toURI();
	}

	/**
	 * Returns the name of the Artifact
	 * 
	 * @return name;
	 */
	public String getSelectableName() {
		String projectName = null;
		String targetName = null;

		for (Property property : binding.getContext().getProperties()) {
			if ("jnlp.mtide.context.projectname".equals(property.getKey())) {
				projectName = property.getValue();
			} else if ("jnlp.mtide.context.targetname".equals(property.getKey())) {
				targetName = property.getValue();
			}
		}

		if (projectName != null) {
			// A target named "application" counts as the default and is not shown in the name.
			if (targetName == null || "application".equals(targetName)) {
				return projectName;
			}
			return projectName + " (" + targetName + ")";
		}
		return binding.getName();
	}

	/**
	 * Returns the id of the Artifact. The id is unique for each build target
	 * 
	 * @return id;
	 */
	public String getGUID() {
		// The pieces are appended in a fixed order with no separators, and any absent piece is
		// skipped. Reordering them or adding one changes every id, and with it the library
		// directory derived in getCanonicalPath.
		String uid = "uid_";

		if (this.getOrigin() != null) {
			uid += this.getOrigin();
		}
		if (this.getProjectId() != null) {
			uid += this.getProjectId();
		}
		if (this.getContextProperty("jnlp.lesscms.root") != null) {
			uid += this.getContextProperty("jnlp.lesscms.root").getValue();
		}
		if (this.getContextProperty("jnlp.mtide.context.targetname") != null) {
			uid += this.getContextProperty("jnlp.mtide.context.targetname").getValue();
		}
		// for older artifacts
		if (binding.getGuid() != null) {
			uid += binding.getGuid();
		}
		// generate uuid
		UUID myid = new UUID(uid.hashCode(), uid.hashCode() + 1);
		return myid.toString();
	}

	/**
	 * Retrieves the creation date of the Artifact.
	 * 
	 * @return XMLGregorianCalendar the creation date of the Artifact
	 */
	public XMLGregorianCalendar getDate() {
		return binding.getDate();
	}

	/**
	 * Returns the version of the Artifact.
	 * 
	 * @return the Artifact version.
	 */
	public int getArtifactVersion() {
		return binding.getVersion();
	}

	/**
	 * Returns the id of the project that the Artifact was released to.
	 * 
	 * @return the project id.
	 */
	public String getProjectId() {
		return binding.getProjectId();
	}

	/**
	 * Returns the MTA generator.
	 * 
	 * @return the MTA generator.
	 */
	public String getOrigin() {
		return binding.getOrigin();
	}

	/**
	 * Retrieves optional static information and translations in different
	 * languages
	 * 
	 * @return List of infos and translations
	 */
	public List<Info> getInfos() {
		return binding.getInfos();
	}

	/**
	 * The data holding class
	 * 
	 * @return data holding class
	 */
	public MTArtifact getBinding() {
		return binding;
	}

	/**
	 * The context of the runtime
	 * 
	 * @return context of the runtime
	 */
	public ArtifactContext getContext() {
		return binding.getContext();
	}

	/**
	 * The content provider of the Artifact
	 * 
	 * @return content provider of the Artifact
	 */
	public ContentProvider getContentProvider() {
		return binding.getContentProvider();
	}

	/**
	 * Retrieves the navigation element. This element contains an optional tree
	 * structure to group scenes.
	 * 
	 * @return navigation element
	 */
	public Navigation getNavigation() {
		return binding.getNavigation();
	}

	/**
	 * Retrieves the Translation for the given Info <-> Language Pair
	 * 
	 * @param info
	 * @param langPrefs
	 * @return translation or first translation by default
	 */
	public InfoTranslation getInfoTranslation(Info info, List<String> langPrefs) {
		// Preference order wins over translation order, and languages are compared
		// case-insensitively.
		for (String testLang : langPrefs) {
			for (InfoTranslation t : info.getTranslations()) {
				String infoLang = t.getLang().toLowerCase();
				if (infoLang.equals(testLang.toLowerCase())) {
					return t;
				}
			}
		}
		// With no match, the first translation is used. An info without translations throws here.
		return info.getTranslations().get(0);
	}

	/**
	 * Compares the guids
	 */
	public boolean equals(Artifact other) {
		// Equality is defined by the derived GUID, so artifacts with the same ids and context
		// compare equal regardless of location.
		return getGUID().equals(other.getGUID());
	}

	/**
	 * Joins context properties as key=value pairs separated by '&', leaving out the project name.
	 * For example, properties a=1 and b=2 give "a=1&b=2", and no other properties give an empty
	 * string.
	 */
	public String getContextQueryString() {
		String result = "";

		for (Property property : getContext().getProperties()) {
			if (property.getKey().equals("jnlp.mtide.context.projectname")) {
				continue;
			}
			String value = property.getValue();
			result += property.getKey() + "=" + value + "&";
		}
		if (result.length() > 0 && result.charAt(result.length() - 1) == '&') {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	public File getUpdatedTempFile(String libPath, StatusSink status) throws ArtifactException {
		try {
			File artifactFile = new File(libPath + File.separator + "artifact.xml");
			ContentProvider provider = getBinding().getContentProvider();

			// init an update and try to get an update id
			URI updateURI = new URI(null, null, provider.getHref() + "MTIDEUpdate", getContextQueryString(), null);

			URL updateURL = updateURI.toURL();
			// Posts the local artifact.xml. The returned hash identifies the server-side job in
			// the status and download URLs below.
			String updateHash = sendUpdateRequest(updateURL, artifactFile, 0);

			log.info("updating with service hash " + updateHash + "...");

			String response = "";

			// check status of update and download file as soon as its prepared
			// on server
			URI statusURI = new URI(null, null, provider.getHref() + "MTIDEStatus", getContextQueryString() + "&hash=" + updateHash, null);
			URL statusURL = statusURI.toURL();
			// Polls every half second until the first trimmed line is exactly "100%" or contains
			// "error". A response with no line throws and ends in a null return.
			while (!response.equals("100%") && !response.contains("error")) {
				HttpURLConnection statusCon = (HttpURLConnection) statusURL.openConnection();
				statusCon.setDoInput(true);
				InputStream statusIn = statusCon.getInputStream();

				InputStreamReader statusReader = new InputStreamReader(statusIn);
				LineNumberReader statusLineReader = new LineNumberReader(statusReader);
				response = statusLineReader.readLine().trim();

				statusCon.disconnect();
				if (status != null) {
					status.update(MTIDETranslations.getString("Artifact.Preparing_on_server") + response);
				}
				Thread.sleep(500);
			}
			if (response.contains("error")) {
				throw new ArtifactException();
			}

			if (status != null) {
				status.update(MTIDETranslations.getString("Artifact.Downloading") + "0%");
			}

			URI downloadURI = new URI(null, null, provider.getHref() + "MTIDEDownload", getContextQueryString() + "&hash=" + updateHash, null);
			URL downloadURL = downloadURI.toURL();
			HttpURLConnection downloadCon = (HttpURLConnection) downloadURL.openConnection();

			downloadCon.setDoInput(true);
			// The server must send Content-Length. Without it, parseLong throws and the catch
			// below returns null.
			long length = Long.parseLong(downloadCon.getHeaderField("Content-Length"));
			InputStream downloadIn = downloadCon.getInputStream();
			ReadableByteChannel downloadChannel = Channels.newChannel(downloadIn);
			File tmpFile = File.createTempFile("updateArtifactFile", ".mta");

			FileOutputStream tmpOut = new FileOutputStream(tmpFile);
			try {
				FileChannel tmpOutChannel = tmpOut.getChannel();
				// Each transfer moves at least 22 bytes and otherwise about one percent of the length,
				// so progress is reported roughly a hundred times. For example, 1,000,000 bytes gives
				// 10,000-byte chunks and 1,000 bytes gives 22-byte chunks.
				long chunkSize = Math.max(22, length / 100);
				long read = 0;

				while (read < length) {
					// Each write lands at offset read, and the request never exceeds the remaining
					// byte count, so the file stops at exactly Content-Length bytes.
					long transferred = tmpOutChannel.transferFrom(downloadChannel, read, Math.min(chunkSize, length - read));
					if (transferred == 0) {
						throw new IOException("download ended before Content-Length was reached");
					}
					read += transferred;
					if (status != null) {
						status.update(MTIDETranslations.getString("Artifact.Downloading") + ((read * 100) / length) + "%");
					}
				}
			} finally {
				downloadIn.close();
				downloadCon.disconnect();
				tmpOut.close();
			}

			return tmpFile;
		} catch (Exception e) {
			if (e instanceof ArtifactException) { // ArtifactExceptions are
													// forwarded
				throw ((ArtifactException) e);
			} else {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Redirects are handled here by re-sending the whole file to the Location header. Hops 0
	 * through 5 may redirect, so at most six redirects are followed before the next one throws.
	 */
	private String sendUpdateRequest(URL updateURL, File artifactFile, int redirectHops) throws Exception {
		FileInputStream artifactIn = new FileInputStream(artifactFile);
		HttpURLConnection updateCon;
		try {
			FileChannel channel = artifactIn.getChannel();
			updateCon = (HttpURLConnection) updateURL.openConnection();

			updateCon.setDoInput(true);
			updateCon.setDoOutput(true);
			updateCon.setInstanceFollowRedirects(false);
			updateCon.setRequestProperty("Content-Type", "text/plain; charset=utf-8");

			OutputStream updateOut = updateCon.getOutputStream();
			WritableByteChannel artifactOut = Channels.newChannel(updateOut);
			channel.transferTo(0, channel.size(), artifactOut);
			updateOut.flush();
			updateOut.close();
		} finally {
			artifactIn.close();
		}

		int responseCode = updateCon.getResponseCode();

		InputStream responseIn = updateCon.getInputStream();
		InputStreamReader responseReader = new InputStreamReader(responseIn);
		LineNumberReader responseLineReader = new LineNumberReader(responseReader);
		String response = responseLineReader.readLine();
		responseIn.close();
		updateCon.disconnect();

		// interpret http response
		if (responseCode >= 300 && responseCode < 400) { // redirect
			if (redirectHops > 5) {
				throw new LauncherException("too many redirects in update");
			}
			// The headers were received by getResponseCode, so they can still be read after
			// disconnect.
			String redirectURL = updateCon.getHeaderField("Location");
			URL newUpdateURL = new URL(redirectURL);
			return sendUpdateRequest(newUpdateURL, artifactFile, redirectHops + 1);
		} else if (responseCode != HttpURLConnection.HTTP_OK) {
			throw new LauncherException("could not update " + response);
		}

		return response.trim();
	}

	public String getTempPath() {
		// getLibraryPath already ends with a separator, so this resolves to
		// <workspace>/launcher/tmp/.
		return getLibraryPath() + "tmp" + File.separator;
	}

	public String getCanonicalTempPath() {
		return getTempPath() + getCanonicalPath();
	}

	public static String getAppdataPath() {
		return MTIDEEnvironment.getWorkspaceLocation() + File.separator + "launcher";
	}

	public static String getLibraryPath() {
		return getAppdataPath() + File.separator;
	}

	public String getCanonicalPath() {
		String res = "";
		String guid = getGUID();
		// create fixed length hash of library directory instead of use guid directly
		// expensive operation, consider caching
		try {
			// Hashes the GUID so the directory name is always 40 lowercase hex characters. Each
			// byte is formatted as two digits, and negative bytes are printed unsigned, so -1
			// gives "ff".
			MessageDigest hsh = MessageDigest.getInstance("SHA-1");
			hsh.reset();
			hsh.update(guid.getBytes("utf8"));
			byte[] bytehash = hsh.digest();
			for (int i = 0; i < bytehash.length; i++) {
				res += String.format("%1$02x", new Object[] { (bytehash[i]) });
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If hashing fails, the result is empty and the canonical paths resolve to the library or
		// tmp directory itself.
		return res;
	}

	public String getCanonicalLibraryPath() {
		return getLibraryPath() + getCanonicalPath();
	}

	public Property getContextProperty(String key) {
		for (Property property : getBinding().getContext().getProperties()) {
			if (property.getKey().equals(key)) {
				return property;
			}
		}
		return null;
	}

	public String getSDKStartupJar() {
		return binding.getSDK().getStartup();
	}

	public void setUserSelectedNavigationIdByIndex(int index) {
		Navigation navi = binding.getNavigation();
		if (null == navi) {
			return;
		}
		// A negative index clears the selection. A non-negative index must lie within the
		// navigation tree, or get throws.
		if (index >= 0) {
			navi.setUserSelectedId(navi.getTree().get(index).getId());
		} else {
			navi.setUserSelectedId(null);
		}
		// Every selection change is persisted to artifact.xml at once.
		this.writeToArtifactFile();
	}

	public void writeToArtifactFile() {
		FileOutputStream out = null;
		// location is concatenated without a separator. File.toURI adds the trailing slash only
		// when the directory existed when the URI was made.
		String urlString = this.location + "artifact.xml";

		try {
			URL url = new URL(urlString);
			out = new FileOutputStream(new File(URI.create(url.toString())));
			ArtifactFactory.storeArtifactData(binding, out);
		} catch (FileNotFoundException e) {
			log.severe("Could not write artifact to: " + urlString);
			e.printStackTrace();
		} catch (ArtifactException e) {
			log.severe("Could not write artifact to: " + urlString);
			e.printStackTrace();
		} catch (MalformedURLException e) {
			log.severe("Could not write artifact to: " + urlString);
			e.printStackTrace();
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Creates an optional options document if the artifact contains an option
	 * block
	 * 
	 * @return Container document with the option binding
	 */
	public Document getOptionsDocument() {
		OptionsType options = getOptions();
		if (null == options) {
			return null;
		}
		Document doc = null;

		try {
			JAXBContext context = JAXBContext.newInstance(OptionsType.class);
			Marshaller m = context.createMarshaller();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.newDocument();
			m.marshal((new ObjectFactory()).createOptions(options), doc);
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
		return doc;
	}

	private OptionsType getOptions() {
		return binding.getOptions();
	}

}
