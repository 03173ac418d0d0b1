/*
 * Lets launcher instances on one machine pass one-line text commands over TCP port 45715 on the
 * loopback address. run, the thread body, accepts one connection at a time, reads a single line,
 * closes the connection, and maps the "REQUESTFOCUS" and "IMPORT<path>" prefixes to
 * RemoteCommands. Each command goes to every registered listener on this thread. The static
 * senders open a fresh connection, write one line and close it, and they throw IPCException on any
 * I/O error.
 */
package de.zendemex.mtide.launcher.components;

import de.zendemex.mtide.launcher.exceptions.IPCException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * The IPCService is responsible for inter-process communication between
 * multiple launcher instances to transfer certain "commands" from one
 * running instance to the other.
 * 
 *
 */
public class IPCService extends Thread {
	private static InetAddress localhost;

	private static Charset charset = Charset.forName("UTF-8");

	static {
		try {
			// A null host name resolves to the loopback address, so only local processes can
			// connect.
			localhost = InetAddress.getByName(null);
		} catch (UnknownHostException e) {
			// trust the localhost daemon and hope it will never happen
		}
	}

	private ArrayList<RemoteCommandListener> listeners = new ArrayList<RemoteCommandListener>();

	public void addListener(RemoteCommandListener listener) {
		listeners.add(listener);
	}

	private void processRequestString(String request) {
		RemoteCommand cmd = null;
		
		System.err.println("Received following IPC Request: " + request);

		// For now, keep it very simple, this can become more complex if the need arises.
		if (request.startsWith("REQUESTFOCUS")) {
			cmd = new RemoteCommand(RemoteCommand.Type.REQUEST_FOCUS);
		} else if (request.startsWith("IMPORT")) {
			// substring(6) removes the six-letter "IMPORT" prefix, so "IMPORTfoo.mta" gives the
			// path "foo.mta".
			cmd = new RemoteCommand(RemoteCommand.Type.IMPORT_MTA, request.substring(6));
		}

		if (cmd != null) {
			for (RemoteCommandListener listener : listeners) {
				listener.received(cmd);
			}
		}
	}

	public void run() {
		ServerSocket socket;
		try {
			// A backlog of 0 leaves the queue length to the implementation default; if the port is
			// already taken, the thread ends.
			socket = new ServerSocket(45715, 0, localhost);
		} catch (IOException e) {
			System.err.println("Couldn't bind IPC_SOCKET_PORT, giving up.");
			return;
		}

		while (true) {
			Socket client;
			try {
				client = socket.accept();
			} catch (IOException e) {
				System.err.println("IOExcpetion on IPC Socket. Giving up.");
				return;
			}

			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), charset));
				String request = in.readLine();

				// The connection is closed before dispatch, so the sender is not held open while
				// listeners run.
				client.close();
				
				// readLine returns null when the client closes without sending a line.
				if (request != null) {
					processRequestString(request);
				}

			} catch (IOException e) {
				System.err.println("IOException while trying to read IPC client. Ignoring.");
				try { client.close(); } catch (IOException ignored) { }
				// A read failure drops only that client, and the loop keeps accepting.
				continue;
			}
		}
	}

	private static void sendLine(String line) throws IPCException {
		Socket socket = null;
		try {
			socket = new Socket(localhost, 45715);
			OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream(), charset);
			// The newline ends the line that the server's readLine is waiting for.
			writer.write(line + "\n");
			writer.flush();
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (socket != null) try { socket.close(); } catch (IOException ignored) { }
			throw new IPCException();
		}
	}

	public static void remoteImportMTA(String path) throws IPCException {
		sendLine("IMPORT" + path);
	}

	public static void remoteRequestFocus() throws IPCException {
		sendLine("REQUESTFOCUS");
	}

	public static void main(String[] args) throws IPCException {
		remoteImportMTA("foo.mta");
	}
}
