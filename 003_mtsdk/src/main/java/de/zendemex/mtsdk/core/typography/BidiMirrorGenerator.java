/*
 * Reads a BidiMirroring.txt resource from its own package and collects each pair of hexadecimal
 * code points. It then writes a BidiMirror class whose conv method switches on a char and returns
 * its mirrored partner, or the char itself when it is not listed. run must parse before calling
 * generate so that printBody sees the collected pairs.
 */
package de.zendemex.mtsdk.core.typography;

import de.zendemex.mtsdk.generators.util.JavaFile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BidiMirrorGenerator extends JavaFile {

	private class Conv {
		int from;
		int to;
		public Conv(int from, int to) {
			this.from = from;
			this.to = to;
		}
	}
	/**
	 * Filled by run and read by printBody while the class is generated.
	 */
	List<Conv> conversions = new ArrayList<Conv>();

	public BidiMirrorGenerator() {
		super(BidiMirrorGenerator.class.getPackage().getName(), "BidiMirror", JavaFileType.CLASS);
	}

	@Override
	protected void printBody(PrintStream out) {
		out.println("\tpublic static final char conv(char from) {");
		out.println("\t\tswitch(from) {");
		for (Conv conversion : conversions) {
			out.println("\t\t\tcase " + conversion.from + ": return " + conversion.to + ";");
		}
		out.println("\t\t}");
		out.println("\t\treturn from;");
		out.println("\t}");
	}

	public void run() throws Exception {
		InputStream is = getClass().getResourceAsStream("BidiMirroring.txt");
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		try {
			// A matching line holds two hex fields separated by a semicolon and a space, then a
			// comment. Blank lines and lines starting with # do not match and are skipped.
			Pattern pattern = Pattern.compile("([0-9A-F]+); ([0-9A-F]+) #.+");
			String line = null;
			while ((line = reader.readLine()) != null) {
				Matcher matcher = pattern.matcher(line);
				if (matcher.matches()) {
					int from = Integer.parseInt(line.substring(matcher.start(1), matcher.end(1)), 16);
					int to = Integer.parseInt(line.substring(matcher.start(2), matcher.end(2)), 16);
					conversions.add(new Conv(from, to));
				}
			}
		} finally {
			reader.close();
		}

		generate();
	}

	public static void main(String[] args) throws Exception {
		new BidiMirrorGenerator().run();
	}
}
