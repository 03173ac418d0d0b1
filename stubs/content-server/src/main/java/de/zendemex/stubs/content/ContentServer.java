package de.zendemex.stubs.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the content server (LessCMS) that the IDE's LessCMSContext talks to, on loopback.
 * It serves the files of a data folder under their paths (api/system.xml, api/media/media.xml,
 * Templates/..., Media/...; the query and the OAuth signature are ignored, a missing file is 404)
 * and takes the chunked uploads of api/DesignerDataManager/setFile.xml into the folder's
 * Templates/ (luAPI_path/luAPI_File); api/DesignerDataManager/getFiles.xml lists the files below
 * Templates/ with their times. A project management call (projectmanagement/launcherapi) gets its
 * body back.
 */
public class ContentServer {

	private final HttpServer server;

	private final File folder;

	/**
	 * Serves the folder on 127.0.0.1 at the port (0: a free one).
	 */
	public ContentServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serveFile);
		server.createContext("/api/DesignerDataManager/setFile.xml", this::storeChunk);
		server.createContext("/api/DesignerDataManager/getFiles.xml", this::listFiles);
		server.createContext("/projectmanagement/launcherapi", exchange -> answer(exchange, 200, read(exchange)));
		server.start();
	}

	/** The root URL to give the IDE as jnlp.lesscms.root. */
	public String getRoot() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private static byte[] read(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			return in.readAllBytes();
		}
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath());
		if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
			answer(exchange, 404, new byte[0]);
			return;
		}
		answer(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			query.put(pair.substring(0, Math.max(eq, 0)), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	/**
	 * One chunk of an upload: part 1 starts the file, later parts are appended, the final part
	 * completes it.
	 */
	private void storeChunk(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		byte[] body = read(exchange);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("name=\"luAPI_File\"");
		int nameStart = text.indexOf("filename=\"", part) + 10;
		String name = text.substring(nameStart, text.indexOf('"', nameStart));
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.indexOf("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1), start);
		File file = new File(new File(new File(folder, "Templates"), query.get("luAPI_path")), name);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file, !"1".equals(query.get("luAPI_part")))) {
			out.write(body, start, end - start);
		}
		answer(exchange, 200, ("1".equals(query.get("luAPI_final")) ? "File-Upload complete" : "Part received")
				.getBytes(StandardCharsets.UTF_8));
	}

	private void listFiles(HttpExchange exchange) throws IOException {
		read(exchange);
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		xml.write("<less>".getBytes(StandardCharsets.UTF_8));
		list(new File(folder, "Templates"), "Templates/", xml);
		xml.write("</less>".getBytes(StandardCharsets.UTF_8));
		answer(exchange, 200, xml.toByteArray());
	}

	private static void list(File dir, String path, ByteArrayOutputStream xml) throws IOException {
		File[] files = dir.listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.isDirectory()) {
				list(f, path + f.getName() + "/", xml);
			} else {
				xml.write(("<data><path>" + path + "</path><filename>" + f.getName() + "</filename><mTime>"
						+ f.lastModified() / 1000 + "</mTime></data>").getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	public static void main(String[] args) throws IOException {
		ContentServer server = new ContentServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 45717);
		System.out.println("Content server stand-in for " + args[0] + " at " + server.getRoot());
	}
}
