/*
 * Writes the Java source of the CharacterDecomposition lookup class, which maps code points to
 * superscript or subscript decompositions taken from the NamesList glyph data. run registers the
 * imports that the emitted code needs and then calls generate. printBody writes the body in a
 * fixed order: the Method enum, the Decomposition holder, the map, the mkDe builder, a static
 * block with one put per glyph, and the find method. main simply builds the generator and runs it.
 */
package de.zendemex.mtsdk.core.typography;

import de.zendemex.mtsdk.generators.util.JavaFile;

import java.io.PrintStream;
import java.util.Collection;
import java.util.List;

public class CharacterDecompositionGenerator extends JavaFile {

	public CharacterDecompositionGenerator() {
		super(CharacterDecompositionGenerator.class.getPackage().getName(), "CharacterDecomposition", JavaFile.JavaFileType.CLASS);
	}

	protected void printBody(PrintStream p) {
		Collection<NamesList.GlyphInfo> glyphs = NamesList.getGlyphs();

		// Generate method enum
		p.println("\tpublic static enum Method {");
		p.println("\t\tSUPER,");
		p.println("\t\tSUB,");
		p.println("\t};");
		p.println("");

		// Generate the decomposition class
		p.println("\tpublic static class Decomposition {");
		// The embedded newline leaves a blank line after the method field in the generated class.
		p.println("\t\tpublic Method method;\n");
		p.println("\t\tpublic List<Character> characters;");
		p.println("\t}");
		p.println("");

		// Generate the final map
		p.println("\tprivate static HashMap<Integer, Decomposition> demap = new HashMap<Integer, Decomposition>();");
		p.println("");
		p.println("\tprivate static Decomposition mkDe(Method m, int ...chars) {");
		p.println("\t\tDecomposition de = new Decomposition();");
		p.println("\t\tde.method = m;");
		p.println("\t\tde.characters = new ArrayList<Character>();");
		p.println("\t\tfor (int c : chars) {");
		p.println("\t\t\tde.characters.add((char)c);");
		p.println("\t\t}");
		p.println("\t\treturn de;");
		p.println("\t}");
		p.println("");
		p.println("\tstatic {");
		for (NamesList.GlyphInfo g : glyphs) {
			// Glyphs without either decomposition are skipped, so find returns null for them.
			if (g.subDecomposition == null && g.superDecomposition == null)
				continue;

			// SUB is only the default; when a glyph has both lists, the super list wins and the
			// glyph is emitted as Method.SUPER.
			String m = "SUB";
			List<Integer> chars = g.subDecomposition;
			if (g.superDecomposition != null) {
				m = "SUPER";
				chars = g.superDecomposition;
			}

			// Hex is written unpadded, so code 8482 becomes 0x2122.
			p.print("\t\tdemap.put(0x" + Integer.toHexString(g.code) + ", mkDe(Method." + m);
			for (Integer c : chars)
				p.print(", 0x" + Integer.toHexString(c));
			// The glyph name follows the comment slashes with no space between them.
			p.println(")); //" + g.name);
		}
		p.println("\t}");
		p.println("");

		p.println("\tpublic static Decomposition find(int code) {");
		p.println("\t\treturn demap.get(code);");
		p.println("\t}");
		
	}

	public void run() throws Exception {
		// The emitted body uses List, HashMap and ArrayList, so these imports are registered
		// before generate runs.
		addImport("java.util.List");
		addImport("java.util.HashMap");
		addImport("java.util.ArrayList");

		generate();
	}

	public static void main(String[] args) throws Exception {
		CharacterDecompositionGenerator gen = new CharacterDecompositionGenerator();
		gen.run();
	}

}
