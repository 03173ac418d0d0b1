package de.zendemex.stubs.license;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the launcher's licence server, on loopback: it reads the serial number that is
 * posted to /register and refuses it (403, INVALID), whatever it is. It never registers anyone.
 */
public class LicenseServer {

	private final HttpServer server;

	/**
	 * Listens on 127.0.0.1 at the port (0: a free one).
	 */
	public LicenseServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/register", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				in.readAllBytes();
			}
			byte[] answer = "INVALID".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(403, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	/** The URL to give the launcher as mtlauncher.license.url. */
	public String getURL() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/register";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		LicenseServer server = new LicenseServer(args.length > 0 ? Integer.parseInt(args[0]) : 45716);
		System.out.println("Licence server stand-in (refuses every serial) at " + server.getURL());
	}
}
