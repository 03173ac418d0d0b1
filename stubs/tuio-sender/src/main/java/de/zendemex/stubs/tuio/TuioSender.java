// Stand-in for a TUIO tracker (stubs/): plays a script of TUIO 1.1 messages over OSC/UDP (see the class comment).
package de.zendemex.stubs.tuio;

import com.illposed.osc.OSCBundle;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortOut;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;

/**
 * Stand-in for a TUIO tracker (stubs/): plays a script of TUIO 1.1 cursor and object messages
 * over OSC/UDP to a host (default localhost:3333), using javaosc.
 * <p>
 * One message a line; "#" starts a comment. The profile is "cur" (/tuio/2Dcur) or "obj"
 * (/tuio/2Dobj), followed by the TUIO command and its arguments:
 * <pre>
 * cur alive 1 2            session ids
 * cur set 1 0.5 0.5        s x y [X Y m]
 * obj set 7 12 0.3 0.3 0   s i x y a [X Y A m r]
 * cur fseq                 frame number, counted up when left out
 * sleep 20                 milliseconds
 * </pre>
 * Messages are collected in a bundle that is sent with its fseq message, as trackers do.
 * Arguments left out of a set message are sent as 0.
 */
public class TuioSender {

	private final OSCPortOut port;
	private OSCBundle bundle = new OSCBundle();
	private int frame = 0;

	public TuioSender(String host, int port) throws IOException {
		this.port = new OSCPortOut(InetAddress.getByName(host), port);
	}

	public void play(Reader script) throws IOException, InterruptedException {
		BufferedReader in = new BufferedReader(script);
		String line;
		while ((line = in.readLine()) != null) {
			int comment = line.indexOf('#');
			String[] words = (comment < 0 ? line : line.substring(0, comment)).trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			if (words[0].equals("sleep")) {
				Thread.sleep(Long.parseLong(words[1]));
			} else {
				send(words);
			}
		}
	}

	private void send(String[] words) throws IOException {
		boolean cursor = words[0].equals("cur");
		if (!cursor && !words[0].equals("obj")) {
			throw new IllegalArgumentException("unknown profile: " + words[0]);
		}
		OSCMessage message = new OSCMessage(cursor ? "/tuio/2Dcur" : "/tuio/2Dobj");
		String command = words[1];
		message.addArgument(command);
		if (command.equals("alive")) {
			for (int i = 2; i < words.length; i++) {
				message.addArgument(Integer.valueOf(words[i]));
			}
		} else if (command.equals("fseq")) {
			frame = words.length > 2 ? Integer.parseInt(words[2]) : frame + 1;
			message.addArgument(Integer.valueOf(frame));
		} else if (command.equals("set")) {
			// cursors: s_id, then x y X Y m; objects: s_id, class id, then x y a X Y A m r
			int ints = cursor ? 1 : 2;
			int floats = cursor ? 5 : 8;
			for (int i = 0; i < ints + floats; i++) {
				String word = i + 2 < words.length ? words[i + 2] : "0";
				message.addArgument(i < ints ? (Object) Integer.valueOf(word) : (Object) Float.valueOf(word));
			}
		} else {
			throw new IllegalArgumentException("unknown command: " + command);
		}
		bundle.addPacket(message);
		if (command.equals("fseq")) {
			port.send(bundle);
			bundle = new OSCBundle();
		}
	}

	public void close() {
		port.close();
	}

	/**
	 * Usage: TuioSender script [port [host]]
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: TuioSender <script> [port [host]]");
			System.exit(1);
		}
		TuioSender sender = new TuioSender(args.length > 2 ? args[2] : "localhost", args.length > 1 ? Integer.parseInt(args[1]) : 3333);
		try (Reader script = new FileReader(args[0])) {
			sender.play(script);
		} finally {
			sender.close();
		}
	}
}
