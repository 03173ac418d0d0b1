/*
 * Runs each Unicode table generator in a JVM of its own, with a temporary folder as its working
 * directory, compiles the Java source it writes, and compares the entries parsed from that source
 * with the BidiMirror and CharacterDecomposition classes already on the test class path. generate
 * links the two data files into place, launches the generator, requires exit code 0 and a clean
 * compile, and returns the source text. Each test then scans that text with a regular expression.
 */
package de.zendemex.mtsdk.core.typography;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The generators read the Unicode data (Debian's unicode-data) as class-path resources beside
 * their classes and write ./src-generated, so they run in a JVM of their own in a scratch folder.
 */
class UnicodeGeneratorsTest {

	/**
	 * The ucd folder mirrors the package path, so the linked data files are found as class-path
	 * resources beside the generator class. Returns the generated source as UTF-8 text.
	 */
	private static String generate(Path dir, Class<?> generator, String output) throws Exception {
		Path ucd = dir.resolve("ucd/de/zendemex/mtsdk/core/typography");
		Files.createDirectories(ucd);
		// A link is made only when missing, so a second call with the same folder does not fail on
		// an existing file.
		for (String data : new String[] { "BidiMirroring.txt", "NamesList.txt" })
			if (!Files.exists(ucd.resolve(data)))
				Files.createSymbolicLink(ucd.resolve(data), Paths.get("/usr/share/unicode", data));
		// The child JVM gets the test's own class path plus the ucd folder. Its working directory
		// is the scratch folder, so ./src-generated lands there, and inheritIO puts its output in
		// the test log.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path") + File.pathSeparator + dir.resolve("ucd"), generator.getName())
				.directory(dir.toFile()).inheritIO().start();
		assertEquals(0, process.waitFor());
		Path file = dir.resolve("src-generated/de/zendemex/mtsdk/core/typography/" + output + ".java");
		// Compiling into out only proves the generated source is valid Java. The comparisons below
		// still use the classes already on the class path.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.resolve("out").toString(), file.toString()));
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	@Test
	void bidiMirrorGeneratorReproducesTheMirrorTable(@TempDir Path dir) throws Exception {
		Map<Integer, Integer> generated = new HashMap<Integer, Integer>();
		// Each "case N: return M;" gives a code point and its mirror, both in decimal.
		Matcher cases = Pattern.compile("case (\\d+): return (\\d+);").matcher(generate(dir, BidiMirrorGenerator.class, "BidiMirror"));
		while (cases.find())
			generated.put(Integer.parseInt(cases.group(1)), Integer.parseInt(cases.group(2)));
		int mirrored = 0;
		// The loop stops below Character.MAX_VALUE: a char loop running up to it inclusive would
		// wrap to 0 and never end.
		for (char c = 0; c < Character.MAX_VALUE; c++) {
			if (BidiMirror.conv(c) != c) {
				assertEquals(Integer.valueOf(BidiMirror.conv(c)), generated.get((int) c), "U+" + Integer.toHexString(c));
				mirrored++;
			}
		}
		// Every mirrored character must appear in the generated table, which may hold more entries
		// than the existing class maps.
		assertTrue(mirrored > 200 && generated.size() >= mirrored);
	}

	@Test
	void decompositionGeneratorReproducesTheDecompositions(@TempDir Path dir) throws Exception {
		// Group 1 is the code point in hex, group 2 the method name and group 3 the whole ", 0x.."
		// list. That list is compared as text with lowercase hex from Integer.toHexString.
		Matcher entries = Pattern.compile("demap.put\\(0x(\\p{XDigit}+), mkDe\\(Method.(\\w+)((?:, 0x\\p{XDigit}+)+)\\)\\)")
				.matcher(generate(dir, CharacterDecompositionGenerator.class, "CharacterDecomposition"));
		int found = 0;
		while (entries.find()) {
			CharacterDecomposition.Decomposition known = CharacterDecomposition.find(Integer.parseInt(entries.group(1), 16));
			if (known == null)
				continue; // newer than the table in the tree
			assertEquals(known.method.name(), entries.group(2));
			StringBuilder chars = new StringBuilder();
			for (char c : known.characters)
				chars.append(", 0x").append(Integer.toHexString(c));
			assertEquals(chars.toString(), entries.group(3));
			found++;
		}
		assertNotNull(CharacterDecomposition.find(0xB2));
		// Exactly 184 generated entries must match known ones, so a data file or generator that
		// changes this count fails here.
		assertEquals(184, found);
	}
}
