/*
 * Compiles marked-up text once, in the constructor, through MarkupParser.compile, and keeps the
 * resulting instruction list together with the ellipsis string. Both are read through the getters.
 * When debugging is enabled, the compiled program is printed one instruction per line.
 */
package de.zendemex.mtsdk.core.typography;

import de.zendemex.mtsdk.core.scenegraph.model.MtFontProvider;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIResolver;
import de.zendemex.mtsdk.mtos.TextStyle;

import java.util.List;

/**
 * Class representing the instruction program compiled from marked-up text.
 *
 */
public class TextParsingProg {

	private final List<Ins> ins;
	private final String ellipsis;

	public TextParsingProg(String text, String withEllipsis, TextStyle[] textStyles,
						   MtFontProvider fontProvider, MtURIResolver mtURIResolver,
						   String baseDirection, double textScale) {
		// The compiled prog
		final MarkupParser markupParser = new MarkupParser();
		ellipsis = withEllipsis;
		// MarkupParser takes the styles before the text, which is the reverse of the order the
		// constructor receives them.
		ins = markupParser.compile(textStyles, text, fontProvider, mtURIResolver, baseDirection, textScale);

		if(DebugUtility.shallDebug()) {
			for(Ins i : ins) {
				// Ins.toString formats each line, so opcodes it does not cover print as the
				// undefined placeholder.
				System.out.println("| " + i);
			}
		}
	}

	public String getEllipsis() { return ellipsis; }
	/**
	 * Callers receive the list the parser returned, not a copy.
	 */
	public List<Ins> getIns() { return ins; }
}
