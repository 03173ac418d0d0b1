package de.zendemex.mtide.launcher.components;

import de.zendemex.mtide.launcher.exceptions.LicenseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

/**
 * Holds the launcher's licence and announces it to its listeners. A new launcher runs as DEMO; a
 * serial number is checked by the licence server (the URL in the system property
 * mtlauncher.license.url), and only its answer VALID registers the launcher.
 */
public class LicenseStore extends ChangeAnnouncer<License> {

	public static final String KEY_LICENSE_URL = "mtlauncher.license.url";

	private static final Logger log = Logger.getLogger(LicenseStore.class.getName());

	private License license = License.DEMO;

	public License getLicense() {
		return license;
	}

	@Override
	protected License announceAbout() {
		return license;
	}

	/**
	 * Sends the serial number to the licence server. A refusal gives LICENSE_INVALID; a server
	 * that cannot be reached gives a LicenseException without reason.
	 */
	public void register(String serial) throws LicenseException {
		String url = System.getProperty(KEY_LICENSE_URL);
		if (url == null) {
			log.warning("No licence server set (" + KEY_LICENSE_URL + ")");
			throw new LicenseException(null);
		}
		String answer;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(("serial=" + URLEncoder.encode(serial, "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new LicenseException(LicenseException.Reason.LICENSE_INVALID);
			}
			try (InputStream in = con.getInputStream()) {
				answer = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			}
		} catch (IOException e) {
			log.warning("Cannot reach the licence server: " + e);
			throw new LicenseException(null);
		}
		if (!"VALID".equals(answer)) {
			throw new LicenseException(LicenseException.Reason.LICENSE_INVALID);
		}
		license = License.REGISTERED;
		announceAll(null);
	}
}
