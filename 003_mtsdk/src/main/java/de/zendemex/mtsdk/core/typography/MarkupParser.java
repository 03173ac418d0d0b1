/*
 * Compiles text with HTML-like markup into a list of Ins layout instructions for a text renderer.
 * compile resets all per-run state, rewrites a few tags and characters, then scans the text once:
 * delimiters and CJK break rules split it into Atom instructions, and each tag goes to
 * interpreteMarkup. interpreteMarkup updates a tree of open HtmlTags and emits break, alignment,
 * list and sub/superscript instructions. On each style change, TextStyles whose CSS selector
 * matches the current tag are layered through applyStyle, which emits an instruction only when a
 * tracked value changes. Fonts are deduplicated into slots whose LoadFont instructions are put at
 * the front of the list, and the result passes through Bidifier and SubAndSuperscripter.
 */
package de.zendemex.mtsdk.core.typography;

import de.zendemex.mtsdk.core.scenegraph.model.MtFontProvider;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIResolver;
import de.zendemex.mtsdk.core.typography.fonts.FontDesc;
import de.zendemex.mtsdk.core.typography.markup.HtmlTag;
import de.zendemex.mtsdk.core.typography.markup.RootHtmlTag;
import de.zendemex.mtsdk.mtos.TextStyle;
import de.zendemex.mtsdk.mtos.UnicodeScript;
import de.zendemex.mtsdk.mtos.UnicodeTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Parses and interprets text containing markup tags.
 */
public class MarkupParser {

	/**
	 * Reports unbalanced, empty and unfinished tags; parsing goes on after each of these.
	 */
	private static final Logger log = Logger.getLogger(MarkupParser.class
			.getName());

	////////////////////////////////////////////
	// Identification of Atoms and Markup Tags
	////////////////////////////////////////////

	private static final char TAG_BEGIN_CHAR = '<';
	/**
	 * A tag runs from '<' to the first '>' after it, so a '>' inside an attribute value ends the
	 * tag early.
	 */
	private static final char TAG_END_CHAR = '>';

	/**
	 * Only these four ASCII whitespace characters separate atoms; other Unicode spaces stay inside
	 * atoms.
	 */
	private static final String DELIMITERS = " \t\n\r";

	/**
	 * Any '<' starts a tag; a literal '<' reaches atoms only through the &lt; replacement at the
	 * end of compile.
	 */
	private static boolean startsMarkup(char c) {
		return c == TAG_BEGIN_CHAR;
	}

	private static boolean isDelim(char currentChar) {
		return DELIMITERS.indexOf(currentChar) != -1;
	}

	/**
	 * True for characters in the Han, Hangul, Hiragana or Katakana script ranges; compile may then
	 * break between adjacent characters without whitespace.
	 */
	private static boolean isAsianCharacter(char c) {
		return (UnicodeScript.SCRIPT_HAN.contains(c)
				|| UnicodeScript.SCRIPT_HANGUL.contains(c)
				|| UnicodeScript.SCRIPT_HIRAGANA.contains(c) || UnicodeScript.SCRIPT_KATAKANA
					.contains(c));
	}

	//////////////////////////////////////////////////////////////////////////
	// Rules regarding what characters are allowed to start/end a line
	//////////////////////////////////////////////////////////////////////////

	private static final String SIMPLIFIED_CHINESE_CHARS_NOT_ALLOWED_AT_LINE_START = "!%),.:;>?]}\u00a2\u00a8\u00b0\u00b7\u02c7\u02c9\u2015\u2016\u2019\u201d\u201e\u201f\u2020\u2021\u203a\u2103\u2236\u3001\u3002\u3003\u3006\u3008\u300a\u300c\u300e\u3015\u3017\u301e\ufe35\ufe39\ufe3d\ufe3f\ufe43\ufe58\ufe5a\ufe5c\uff01\uff02\uff05\uff07\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d\uff5e";

	/**
	 * Each of these sets is a plain string searched with indexOf, so character order does not
	 * matter and a space inside a set counts as a member.
	 */
	private static final String SIMPLIFIED_CHINESE_CHARS_NOT_ALLOWED_AT_LINE_END = "$(*,\u00a3\u00a5\u00b7\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\u3016\u301d\ufe57\ufe59\ufe5b\uff04\uff08\uff0e\uff3b\uff5b\uffe1\uffe5";

	private static final String TRADITIONAL_CHINESE_CHARS_NOT_ALLOWED_AT_LINE_START = "!),.:;?]}\u00a2\u00b7\u2013\u2014 \u2019\u201d\u2022\u2025\u201e\u2027 \u2020\u2574 \u3001\u3002\u3006\u3008\u300a\u300c\u300e\u3015\u301e\ufe30\ufe31\ufe32\ufe33\ufe35\ufe37\ufe39\ufe3b\ufe3d\ufe3f\ufe41\ufe43\ufe4f\ufe50\ufe51\ufe52\ufe53\ufe54\ufe55\ufe56\ufe58\ufe5a\ufe5c\uff01\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5c\uff5d\uff64";

	private static final String TRADITIONAL_CHINESE_CHARS_NOT_ALLOWED_AT_LINE_END = "([{\u00a3\u00a5\u2018\u201c\u2035\u3005\u3007\u3009\u300b\u300d\u3014\u301d\ufe34\ufe36\ufe38\ufe3a\ufe3c\ufe3e\ufe40\ufe42\ufe57\ufe59\ufe5b\uff08\uff5b";

	private static final String JAPANESE_CHARS_NOT_ALLOWED_AT_LINE_START = ")]\uff5d\u3015\u3009\u300b\u300d\u300f\u3011\u3019\u3017\u301f\u2019\u201d\uff60\u00bb\u30fd\u30fe\u30fc\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u3095\u3096\u31f0\u31f1\u31f2\u31f3\u31f4\u31f5\u31f6\u31f7\u31f8\u31f9\u31fa\u31fb\u31fc\u31fd\u31fe\u31ff\u3005\u303b\u2010\u30a0\u2013\u301c ?!\u203c\u2047\u2048\u2049\u30fb\u3001:;,\u3002.";

	private static final String JAPANESE_CHARS_NOT_ALLOWED_AT_LINE_END = "([\uff5b\u3014\u3008\u300a\u300c\u300e\u3010\u3018\u3016\u301d\u2018\u201c\uff5f\u00ab";

	private static final String KOREAN_CHARS_NOT_ALLOWED_AT_LINE_START = "!%),.:;?]}\u00a2\u00b0\u2019\u201d\u2020\u2021\u2103\u3006\u3008\u300a\u300c\u300e\u3015\uff01\uff05\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff5d";

	private static final String KOREAN_CHARS_NOT_ALLOWED_AT_LINE_END = "$([\\{\u00a3\u00a5\u2018\u201c\u3005\u3007\u3009\u300b\u300d\u3014\uff04\uff08\uff3b\uff5b\uff60\uffe5\uffe6 #";

	// union of all language-specific sets above
	private static final String ASIAN_CHARS_NOT_ALLOWED_AT_LINE_START;

	/**
	 * Filled once by the static initializer; both unions are built by merging the per-language
	 * strings.
	 */
	private static final String ASIAN_CHARS_NOT_ALLOWED_AT_LINE_END;

	static {
		// Merge order is traditional Chinese, simplified Chinese, Japanese, Korean; a character
		// appears once, at its first occurrence in that order.
		StringBuilder sb = new StringBuilder();

		addNonDuplicateCharacters(sb,
				TRADITIONAL_CHINESE_CHARS_NOT_ALLOWED_AT_LINE_START);
		addNonDuplicateCharacters(sb,
				SIMPLIFIED_CHINESE_CHARS_NOT_ALLOWED_AT_LINE_START);
		addNonDuplicateCharacters(sb,
				JAPANESE_CHARS_NOT_ALLOWED_AT_LINE_START);
		addNonDuplicateCharacters(sb,
				KOREAN_CHARS_NOT_ALLOWED_AT_LINE_START);
		ASIAN_CHARS_NOT_ALLOWED_AT_LINE_START = sb.toString();

		sb = new StringBuilder();
		addNonDuplicateCharacters(sb,
				TRADITIONAL_CHINESE_CHARS_NOT_ALLOWED_AT_LINE_END);
		addNonDuplicateCharacters(sb,
				SIMPLIFIED_CHINESE_CHARS_NOT_ALLOWED_AT_LINE_END);
		addNonDuplicateCharacters(sb,
				JAPANESE_CHARS_NOT_ALLOWED_AT_LINE_END);
		addNonDuplicateCharacters(sb,
				KOREAN_CHARS_NOT_ALLOWED_AT_LINE_END);
		ASIAN_CHARS_NOT_ALLOWED_AT_LINE_END = sb.toString();
	}

	/**
	 * Appends each char of characters that sb does not yet hold. The search is quadratic, which is
	 * fine because it runs only once, at class load.
	 */
	private static void addNonDuplicateCharacters(StringBuilder sb,
			String characters) {
		for (int i = 0, len = characters.length(); i < len; ++i) {
			final char c = characters.charAt(i);
			if (sb.indexOf(Character.toString(c)) == -1) {
				sb.append(c);
			}
		}
	}

	/**
	 * Called in compile with previousChar, which is 0 before the first character.
	 */
	private static boolean isAsianCharacterAllowedAtLineStart(char c) {
		return (ASIAN_CHARS_NOT_ALLOWED_AT_LINE_START.indexOf(c) == -1);
	}

	private static boolean isAsianCharacterAllowedAtLineEnd(char c) {
		return (ASIAN_CHARS_NOT_ALLOWED_AT_LINE_END.indexOf(c) == -1);
	}

	////////////////////////////////////////////
	// Interpretation of Markup Tags
	////////////////////////////////////////////

	public class TextEndedException extends Exception {
		/**
		 * An inner non-static class, so an instance can only be created through an enclosing
		 * MarkupParser instance.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Remaining unparsed text carried with the exception; null until setLeftover is called.
		 */
		private String leftover;

		public void setLeftover(String in) {
			leftover = in;
		}

		public String getLeftover() {
			return leftover;
		}
	}

	/**
	 * Thrown if illegal markup should be interpreted.
	 */
	public class MalformedTextException extends Exception {
		private static final long serialVersionUID = 1L;
		/**
		 * Message returned by toString; getMessage is not overridden and still returns null.
		 */
		private final String s;

		public MalformedTextException(String reason) {
			s = reason;
		}

		/**
		 * Used when no reason is given, so toString never returns null.
		 */
		public MalformedTextException() {
			s = "unkown error occured while parsing markup";
		}

		@Override
		public String toString() {
			return s;
		}
	}

	// the whole parse tree
	// include in an outer root tag to be sure to have single root in doc
	private HtmlTag rootHtmlTag = new RootHtmlTag();
	/**
	 * Cursor into the tag tree: start tags descend into a new child, matching end tags return to
	 * the parent. Tags are matched against style selectors through it.
	 */
	private HtmlTag currentHtmlTag = rootHtmlTag;

	/**
	 * Tag names are compared with the full text between '<' and '>', so a self-closing break must
	 * be written exactly "br /", with one space.
	 */
	static final String tagNameBreak = "br /";

	static final String tagNameLeft = "left";
	static final String tagNameCenter = "center";
	static final String tagNameRight = "right";

	static final String tagNameBoldStart = "b";
	static final String tagNameBoldEnd = "/b";
	static final String tagNameItalicStart = "i";
	static final String tagNameItalicEnd = "/i";

	static final String tagBreakPar = "p /";

	static final String tagWS = "ws /";

	static final String tagStartSub = "sub";
	static final String tagEndSub = "/sub";
	static final String tagStartSup = "sup";
	static final String tagEndSup = "/sup";

	// all required state
	String fontFamily;
	/**
	 * Current font parameters; applyStyle updates them and getFontSlot(boolean, boolean) builds a
	 * FontDesc from family and size.
	 */
	double fontSize;
	TextStyle.FontStyle fontStyle;
	TextStyle.FontWeight fontWeight;
	int currentSlot;
	LinkedList<Ins> prog;
	ArrayList<FontDesc> fontSlots;
	int fontSlot;

	// current values of the leading multiplier, margins etc.; instructions
	// are only emitted when a value changes
	double curLeadMul = 0.0;
	/**
	 * Each cur* field mirrors the value last sent to the instruction list, so applyStyle can skip
	 * instructions that would repeat it.
	 */
	double curLineHeight = 0.0;
	double curMarginTop = 0.0;
	double curMarginBottom = 0.0;
	GlyphColor curCol = new GlyphColor(0.0F, 0.0F, 0.0F);
	double curLetterSpacing = 0;
	double curLeading = 0;
	double curMarginLeft = 0;
	String curBulletText = "";
	GlyphColor curBulletColor = new GlyphColor(0.0F, 0.0F, 0.0F);
	int curBulletFont = -1;
	/**
	 * Null stands for no underline colour set; applyStyle compares it null-aware.
	 */
	GlyphColor curUnderlineColor = null;
	double curUnderlineWidth = 0;
	double curUnderlineOffset = 0;

	// counters of currently open tags (e.g. <i>)
	int openBold;
	/**
	 * Nesting depth of open tags; end tags stop at zero, so a stray closing tag cannot make a
	 * count negative.
	 */
	int openItalic;
	int openHeader;

	/**
	 * Passed into every FontDesc created while compiling; set again by each initState call.
	 */
	private MtFontProvider fontProvider;
	private MtURIResolver mtURIResolver;

	/**
	 * Resets every field compile depends on, including the tag tree and atom-linking flags. This
	 * lets one parser instance be reused, while compile is synchronized because all of this state
	 * sits in instance fields.
	 */
	private void initState(MtFontProvider fontProvider, MtURIResolver mtURIResolver) {
		prog = new LinkedList<Ins>();
		fontSlots = new ArrayList<FontDesc>();
		openBold = 0;
		openItalic = 0;
		openHeader = 0;
		fontSlot = 0;
		// -1 matches no slot, so the first updateFontWith call always emits an ActivateFont.
		currentSlot = -1;
		fontFamily = "Times New Roman";
		fontSize = 18;
		fontStyle = TextStyle.FontStyle.NORMAL;
		fontWeight = TextStyle.FontWeight.NORMAL;
		curLeadMul = 0.0;
		curLineHeight = 0;
		curMarginTop = 0;
		curMarginBottom = 0;
		curLetterSpacing = 0;
		curLeading = 0;
		curMarginLeft = 0;
		curBulletText = "";
		curBulletColor = new GlyphColor(0.0F, 0.0F, 0.0F);
		curBulletFont = -1;
		curCol = new GlyphColor(0.0F, 0.0F, 0.0F);
		curUnderlineColor = null;
		curUnderlineWidth = 0;
		curUnderlineOffset = 0;
		lastAtom = null;
		wsSinceLastTyping = false;
		allowLineBreakAfterAtom = false;
		rootHtmlTag = new RootHtmlTag();
		currentHtmlTag = rootHtmlTag;

		this.fontProvider = fontProvider;
		this.mtURIResolver = mtURIResolver;
	}

	/**
	 * Returns the slot of an equal FontDesc by linear search. If there is none, it adds one and
	 * puts its LoadFont at the front of prog, so every font is loaded before any instruction that
	 * uses it. Example: with slots 0 and 1 filled, a new font gets slot 2 and its LoadFont goes
	 * before the other two.
	 */
	private int getFontSlot(FontDesc fd) {
		for (int i = 0; i < fontSlots.size(); i++) {
			if (fontSlots.get(i).equals(fd))
				return i;
		}
		// not found, have to insert fontdesc
		prog.addFirst(new Ins(Ins.Opcode.LoadFont).withDesc(fd).withi(
				fontSlots.size()));
		// The new slot index equals the list size before this add, matching the withi value above.
		fontSlots.add(fd);
		return fontSlots.size() - 1;
	}

	/**
	 * The FontDesc style comes only from the bold and italic flags; the fontStyle and fontWeight
	 * fields are not read here.
	 */
	private int getFontSlot(boolean isBold, boolean isItalic) {
		return getFontSlot(new FontDesc(fontFamily,
				FontDesc.FontStyle.get(isBold, isItalic), fontSize, fontProvider, mtURIResolver));
	}

	/**
	 * Emits ActivateFont only when the slot differs from currentSlot, so repeated calls with the
	 * same font add nothing.
	 */
	private void updateFontWith(boolean isItalic, boolean isBold) {
		int i = getFontSlot(isBold, isItalic);
		if (i != currentSlot) {
			prog.add(new Ins(Ins.Opcode.ActivateFont).withi(i));
			currentSlot = i;
		}
	}

	private void updateFont() {
		updateFontWith(openItalic > 0, openBold > 0);
	}

	/**
	 * Last Atom typed, kept so the next atom can be linked to it when no break is allowed between
	 * them.
	 */
	private Ins lastAtom = null;
	/**
	 * True once whitespace or a line or paragraph break has occurred since the last atom; a true
	 * value allows a line break before the next atom.
	 */
	private boolean wsSinceLastTyping = false;
	/**
	 * Set by compile when the CJK rules allow a break between two adjacent characters with no
	 * whitespace between them.
	 */
	private boolean allowLineBreakAfterAtom = false;

	/**
	 * Empty atoms are dropped, which happens after trimming the final atom.
	 */
	private void typeAtom(int atomStart, String a) {
		if (a.length() == 0)
			return;

		// Ensures a font is loaded and activated before the first atom, even if no style has set
		// one.
		if (0 == fontSlots.size()) {
			updateFont();
		}
		Ins i = new Ins(Ins.Opcode.Atom).with(a).withStartPos(atomStart);
		// Every atom starts out as followed by a break opportunity; the next typeAtom call clears
		// this when that next atom is glued to it.
		i.hasWS = true;
		// Records the innermost open tag at the moment the atom is typed.
		i.tag = currentHtmlTag;
		// new atom directly follows the previous one without a possible break
		if (lastAtom != null && !wsSinceLastTyping && !allowLineBreakAfterAtom) {
			// Example: "foo<b>bar" types "foo" then "bar" with no whitespace between, so the two
			// are linked both ways and cannot be split across lines.
			lastAtom.hasWS = false;
			lastAtom.nextNonBreakTo = i;
			i.prevNonBreakTo = lastAtom;
		} else if (lastAtom != null && allowLineBreakAfterAtom) {
			// done in case new atom is CJK
			lastAtom.hasWS = false;
			// A CJK break point: the previous atom gets no trailing space but stays unlinked, so a
			// line may end after it.
			lastAtom.nextNonBreakTo = null;
		}

		prog.add(i);
		lastAtom = i;
		wsSinceLastTyping = false;
		allowLineBreakAfterAtom = false;
	}

	/**
	 * Matches any two-character name starting with 'h', such as "h1".
	 */
	private boolean isTagStartingHeader(String s) {
		return (s.length() == 2 && s.charAt(0) == 'h');
	}

	private boolean isTagEndingHeader(String s) {
		return (s.length() == 3 && s.charAt(0) == '/' && s.charAt(1) == 'h');
	}

	/**
	 * fromLI selects BreakLineFromLI, which is emitted for list markup; removeTrailingLineBreaks
	 * leaves this opcode in place.
	 */
	private void breakLine(boolean fromLI) {
		prog.add(new Ins(fromLI ? Ins.Opcode.BreakLineFromLI
				: Ins.Opcode.BreakLine));
		wsSinceLastTyping = true;
	}

	private void breakPar() {
		prog.add(new Ins(Ins.Opcode.BreakPar));
		wsSinceLastTyping = true;
	}

	/**
	 * Tags ending in "/" are self-closing and leave the tag tree unchanged. Start tags push a new
	 * HtmlTag, and end tags pop it only when the name matches the innermost open tag.
	 */
	private void interpreteMarkup(final String tag) {
		// if tag is not unpaired standalone,
		// but a starting or ending tag
		String tagName = tag;

		if (!tag.endsWith("/")) {
			if (!tag.startsWith("/")) {
				// The whole tag text, attributes included, goes to HtmlTag; for start tags,
				// tagName is then replaced by the name HtmlTag reports.
				HtmlTag htmlTag = new HtmlTag(tag);
				currentHtmlTag.addChild(htmlTag);
				currentHtmlTag = htmlTag;
				tagName = htmlTag.getName();
			} else {
				// For end tags tagName keeps the leading "/", which the "/b", "/i" and "/h.."
				// checks below depend on.
				if (currentHtmlTag.getName().equals(tag.substring(1))) {
					currentHtmlTag = currentHtmlTag.getParent();
				} else {
					// On a mismatch the cursor stays where it is, so tags opened later become
					// children of the still-open tag.
					log.severe("Unbalanced tag: " + tag);
				}
			}
		}

		if (tagName.equals(tagNameBreak)) {
			breakLine(false);
		} else if (tagName.equals("/li")) {
			breakLine(true);
		} else if (tagName.equals(tagNameLeft)) {
			// Alignment tags start a new paragraph only when the lead multiplier changes: 0.0
			// left, 0.5 centre, 1.0 right.
			if (curLeadMul != 0.0) {
				breakPar();
				prog.add(new Ins(Ins.Opcode.SetLeadMul).with(0.0));
				curLeadMul = 0.0;
			}
		} else if (tagName.equals(tagNameCenter)) {
			if (curLeadMul != 0.5) {
				breakPar();
				prog.add(new Ins(Ins.Opcode.SetLeadMul).with(0.5));
				curLeadMul = 0.5;
			}
		} else if (tagName.equals(tagNameRight)) {
			if (curLeadMul != 1.0) {
				breakPar();
				prog.add(new Ins(Ins.Opcode.SetLeadMul).with(1.0));
				curLeadMul = 1.0;
			}
		} else if (tagName.equals(tagNameBoldStart)) {
			// Only the counter changes here; the font itself is switched when compile next
			// reapplies styles.
			openBold++;
		} else if (tagName.equals(tagNameBoldEnd)) {
			if (openBold > 0)
				openBold--;
		} else if (tagName.equals(tagNameItalicStart)) {
			openItalic++;
		} else if (tagName.equals(tagNameItalicEnd)) {
			if (openItalic > 0)
				openItalic--;
		} else if (isTagStartingHeader(tagName)) {
			// Headings are set off by a paragraph break both before and after.
			breakPar();
			openHeader++;
		} else if (isTagEndingHeader(tagName)) {
			breakPar();
			if (openHeader > 0)
				openHeader--;
		} else if (tagName.equals(tagBreakPar)) {
			breakPar();
		} else if (tagName.equals("ul")) {
			// when encountering an UL, acts as a linebreak:
			// this signals that a new level of lists has been entered
			breakLine(true);

		} else if (tagName.equals(tagWS)) {
			// A forced space atom; it is not passed through typeAtom, so lastAtom and its links
			// stay unchanged.
			prog.add(new Ins(Ins.Opcode.Atom).with(" "));

		} else if (tagName.equals(tagStartSub)) {
			// Sub and superscript markers are emitted as given; SubAndSuperscripter processes them
			// after compile.
			prog.add(new Ins(Ins.Opcode.SubStart));
		} else if (tagName.equals(tagEndSub)) {
			prog.add(new Ins(Ins.Opcode.SubEnd));
		} else if (tagName.equals(tagStartSup)) {
			prog.add(new Ins(Ins.Opcode.SupStart));
		} else if (tagName.equals(tagEndSup)) {
			prog.add(new Ins(Ins.Opcode.SupEnd));
		} else if (tagName.equals("/ul")) {
			// dont put breaklines after lists, this leads to excessive spaces
			if (prog.getLast().op == Ins.Opcode.BreakLine
					|| prog.getLast().op == Ins.Opcode.BreakLineFromLI)
				prog.removeLast();
			// The trailing line break is removed above before the paragraph break is added.
			breakPar();
		}
	}

	/**
	 * Emits instructions for the properties of s. With applyAll every property is taken; otherwise
	 * only those set on s, so higher-priority styles can override single properties. Length values
	 * are multiplied by textScale, but underline width and offset are not.
	 */
	private void applyStyle(TextStyle s, double textScale, boolean applyAll) {
		// Collects font changes so that at most one font switch is emitted per call.
		boolean fontDirty = false;
		if (s != null) {
			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.MARGIN_LEFT)) {
				double newMarginLeft = s.getMarginLeft() * textScale;
				if (curMarginLeft != newMarginLeft) {
					curMarginLeft = newMarginLeft;
					prog.add(new Ins(Ins.Opcode.SetMarginLeft)
							.with(curMarginLeft));
				}
			}
			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.MARGIN_TOP)) {
				double newMarginTop = s.getMarginTop() * textScale;
				if (curMarginTop != newMarginTop) {
					curMarginTop = newMarginTop;
					prog.add(new Ins(Ins.Opcode.SetMarginTop)
							.with(curMarginTop));
				}
			}
			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.MARGIN_BOTTOM)) {
				double newMarginBottom = s.getMarginBottom() * textScale;
				if (curMarginBottom != newMarginBottom) {
					curMarginBottom = newMarginBottom;
					prog.add(new Ins(Ins.Opcode.SetMarginBottom)
							.with(curMarginBottom));
				}
			}
			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.LEADING)) {
				double newLeading = s.getLeading() * textScale;
				if (curLeading != newLeading) {
					curLeading = newLeading;
					prog.add(new Ins(Ins.Opcode.SetLeading).with(curLeading));
				}
			}
			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.LINE_HEIGHT)) {
				double newLineHeight = s.getLineHeight() * textScale;
				if (curLineHeight != newLineHeight) {
					curLineHeight = newLineHeight;
					prog.add(new Ins(Ins.Opcode.SetLineHeight)
							.with(curLineHeight));
				}
			}
			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.LETTERSPACING)) {
				double newLetterSpacing = s.getLetterSpacing() * textScale;
				if (curLetterSpacing != newLetterSpacing) {
					curLetterSpacing = newLetterSpacing;
					prog.add(new Ins(Ins.Opcode.SetLetterSpacing)
							.with(curLetterSpacing));
				}
			}
			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.TEXT_ALIGN)) {
				// Unlike the alignment tags, a style's text alignment changes the lead multiplier
				// without a paragraph break.
				if (s.getTextAlign() == TextStyle.TextAlign.CENTER) {
					if (curLeadMul != 0.5) {
						prog.add(new Ins(Ins.Opcode.SetLeadMul).with(0.5));
						curLeadMul = 0.5;
					}
				} else if (s.getTextAlign() == TextStyle.TextAlign.RIGHT) {
					if (curLeadMul != 1.0) {
						prog.add(new Ins(Ins.Opcode.SetLeadMul).with(1.0));
						curLeadMul = 1.0;
					}
				} else {
					if (curLeadMul != 0.0) {
						prog.add(new Ins(Ins.Opcode.SetLeadMul).with(0.0));
						curLeadMul = 0.0;
					}
				}
			}

			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.TEXT_COLOR)) {
				// The colour is read as 0xRRGGBB. Example: 0xFF8000 gives red 255/255 = 1.0, green
				// 128/255 ≈ 0.502, blue 0.0; bits above 24 are ignored.
				GlyphColor col = new GlyphColor(
						((s.getColor() >> 16) & 0xff) / 255f,
						((s.getColor() >> 8) & 0xff) / 255f,
						((s.getColor()) & 0xff) / 255f);
				if (!col.equals(curCol)) {
					prog.add(new Ins(Ins.Opcode.SetColor).withCol(col));
					curCol = col;
				}
			}

			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.TEXT_DECORATION)) {
				if (s.getTextDecoration() == TextStyle.TextDecoration.UNDERLINE) {
					// Underline state is emitted every time it is applied, with no tracked current
					// value.
					prog.add(new Ins(Ins.Opcode.SetUnderline).with(true));
				} else {
					prog.add(new Ins(Ins.Opcode.SetUnderline).with(false));
				}
			}

			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.UNDERLINE_COLOR)) {
				// When applyAll runs on a style without an underline colour, col is null and a set
				// colour is reset to null.
				GlyphColor col = s
						.isPropertySet(TextStyle.TextStyleProperty.UNDERLINE_COLOR) ? new GlyphColor(
						((s.getUnderlineColor() >> 16) & 0xff) / 255f,
						((s.getUnderlineColor() >> 8) & 0xff) / 255f,
						((s.getUnderlineColor()) & 0xff) / 255f)
						: null;
				// Emits only when exactly one side is null or both are non-null and differ.
				if ((col != null && !col.equals(curUnderlineColor))
						|| (curUnderlineColor != null && !curUnderlineColor
								.equals(col))) {
					prog.add(new Ins(Ins.Opcode.SetUnderlineColor)
							.withCol(col));
					curUnderlineColor = col;
				}
			}

			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.UNDERLINE_WIDTH)) {
				// Compares the unscaled value from the style.
				if (curUnderlineWidth != s.getUnderlineWidth()) {
					curUnderlineWidth = s.getUnderlineWidth();
					prog.add(new Ins(Ins.Opcode.SetUnderlineWidth)
							.with(curUnderlineWidth));
				}
			}

			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.UNDERLINE_OFFSET)) {
				if (curUnderlineOffset != s.getUnderlineOffset()) {
					curUnderlineOffset = s.getUnderlineOffset();
					prog.add(new Ins(Ins.Opcode.SetUnderlineOffset)
							.with(curUnderlineOffset));
				}
			}

			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.FONT_FAMILY)) {
				// The font settings are stored here, but the font is only switched once after all
				// four are read.
				fontFamily = s.getFontFamily();
				fontDirty = true;
			}
			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.FONT_SIZE)) {
				fontSize = s.getFontSize() * textScale;
				fontDirty = true;
			}
			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.FONT_STYLE)) {
				fontStyle = s.getFontStyle();
				fontDirty = true;
			}
			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.FONT_WEIGHT)) {
				fontWeight = s.getFontWeight();
				fontDirty = true;
			}

			// Bold and italic come from the style being applied, not from the open <b> and <i>
			// counters.
			if (fontDirty) {
				updateFontWith(
						s.getFontStyle() == TextStyle.FontStyle.ITALIC,
						s.getFontWeight() == TextStyle.FontWeight.BOLD);
			}

			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.BULLET_TEXT)) {
				// Bullet text, colour and font only take effect on later list items through the
				// emitted instructions.
				String newBulletText = s.getBulletText();
				if (!newBulletText.equals(curBulletText)) {
					curBulletText = newBulletText;
					prog.add(new Ins(Ins.Opcode.SetBulletText)
							.with(newBulletText));
				}
			}
			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.BULLET_COLOR)) {
				GlyphColor bcol = new GlyphColor(
						((s.getBulletColor() >> 16) & 0xff) / 255f,
						((s.getBulletColor() >> 8) & 0xff) / 255f,
						((s.getBulletColor()) & 0xff) / 255f);

				if (!curBulletColor.equals(bcol)) {
					curBulletColor = bcol;
					prog.add(new Ins(Ins.Opcode.SetBulletColor)
							.withCol(curBulletColor));
				}
			}
			if (applyAll
					|| s.isPropertySet(TextStyle.TextStyleProperty.BULLET_FONT)) {
				// The bullet font is a separate slot with regular style and its own size, loaded
				// through the same slot table.
				int newBulletFontSlot = getFontSlot(new FontDesc(
						s.getBulletFont(), FontDesc.FontStyle.REGULAR,
						s.getBulletSize(), fontProvider, mtURIResolver));

				if (curBulletFont != newBulletFontSlot) {
					curBulletFont = newBulletFontSlot;
					prog.add(new Ins(Ins.Opcode.SetBulletFont)
							.withi(curBulletFont));
				}
			}
		}
	}

	//////////////////////////////////////////////////
	// Immediate API of the compiler
	//////////////////////////////////////////////////

	private TextStyle[] textStyles;

	/**
	 * Sorts styles by descending selector priority; at equal priority, styles with a Unicode
	 * target come first, so compile picks the most specific match first.
	 */
	private final Comparator<TextStyle> textStyleComparatorDescending = new Comparator<TextStyle>() {
		@Override
		public int compare(TextStyle o1, TextStyle o2) {
			int p2 = o2.compileCssSelector().getPriority();
			int p1 = o1.compileCssSelector().getPriority();
			// Equal priority with both or neither having a target returns 0; Arrays.sort on
			// objects is stable, so these keep their input order.
			if (p1 == p2) {
				// CSS selectors have the same priority
				boolean hasUnicodeTarget1 = (o1.getUnicodeTarget() != null);
				boolean hasUnicodeTarget2 = (o2.getUnicodeTarget() != null);
				
				if (hasUnicodeTarget1 == hasUnicodeTarget2) {
					return 0;
				} else if (hasUnicodeTarget1) {
					// o1 should be ordered before o2
					return -1;
				} else if (hasUnicodeTarget2) {
					// o2 should be ordered before o1
					return 1;
				}
			}
			// Differences of ints; this is correct as long as priorities are small enough not to
			// overflow.
			return p2 - p1;
		}
	};

	/**
	 * Creates tokens for all planned actions to emit graphics.
	 * 
	 * @param textStyles
	 * @param txt
	 * @param fontProvider
	 * @param mtURIResolver
	 * @param baseDirection
	 * @param textScale
	 * @return
	 */
	public synchronized List<Ins> compile(TextStyle[] textStyles, String txt,
			MtFontProvider fontProvider, MtURIResolver mtURIResolver, String baseDirection, double textScale) {
		// Must run first, since the substitutions and the loop below read and write the fields it
		// resets.
		initState(fontProvider, mtURIResolver);

		// Entities are decoded before tags are scanned, so an escaped tag becomes real markup. A
		// double-escaped sequence such as &amp;lt; decodes to &lt; and is only turned into a
		// character at the end, after scanning, so it prints as text.
		txt = StringEscapeUtils.unescapeHtml4(txt);

		// handle p:
		txt = txt.replaceAll("<p>", "");
		// Opening <p> tags are dropped and closing ones become paragraph breaks. Only these exact
		// spellings match, without attributes or upper case.
		txt = txt.replaceAll("</p>", "<p />");
		txt = txt.replaceAll("<em>", "<i>");
		txt = txt.replaceAll("</em>", "</i>");
		txt = txt.replaceAll("<strong>", "<b>");
		txt = txt.replaceAll("</strong>", "</b>");
		txt = txt.replaceAll("&nbsp;", "<ws />");
		// U+2028 is a line separator and is removed; U+2029 is a paragraph separator and becomes a
		// paragraph break; no-break space becomes a forced space.
		txt = txt.replaceAll(Character.toString('\u2028'), "");
		txt = txt.replaceAll(Character.toString('\u2029'), "<p />");
		txt = txt.replaceAll(Character.toString('\u00A0'), "<ws />");

		// an extra default style is added; it is the style used for
		// properties that are not set inside the text styles
		if (textStyles != null) {
			// The input array is copied, so sorting does not reorder the caller's array.
			this.textStyles = Arrays.copyOf(textStyles, textStyles.length + 1);
			this.textStyles[textStyles.length] = new TextStyle();

			// After sorting, the style at the last index has the lowest priority and is used as
			// the base with all properties.
			Arrays.sort(this.textStyles, textStyleComparatorDescending);
		} else {
			this.textStyles = new TextStyle[] { new TextStyle() };
		}


		// Length of the rewritten text; all positions stored in atoms refer to this string, not to
		// the caller's input.
		int length = txt.length();
		// start index of the current atom
		int atomStart = 0;
		// Unicode target of the active style; characters inside it skip the style search unless
		// markup has changed.
		UnicodeTarget unicodeSet = null;
		// Set after every tag so the next non-delimiter character forces a style search against
		// the new tag context.
		boolean markupDirty = false;
		// true if the character at the current cursor position is an Asian
		// full-width character; Asian characters may be broken into
		// multiple lines between characters even without a space
		boolean wasAsianCharacter = false;
		boolean isAsianCharacter = false;

		// the text style which was last active for the currently processed tag
		TextStyle currentTS = null;

		// Sets every tracked value from the base style before any text, so each later change is
		// emitted relative to it.
		applyStyle(this.textStyles[this.textStyles.length - 1], textScale, true);

		char currentChar = 0;
		char previousChar = 0;

		// (i) -- iterate to find markups and collect atoms
		for (int currentPos = 0; currentPos < length; ++currentPos) {

			// the "look behind"
			previousChar = currentChar;

			// previousChar is the last character seen, which may be the '>' of a tag or a
			// delimiter, not only a text character.
			currentChar = txt.charAt(currentPos);

			if (startsMarkup(currentChar)) {
				// handle markup
				// first, check if markup is finished
				int tagEndPos = txt.indexOf(TAG_END_CHAR, currentPos);

				// With no closing '>', the '<' is kept in the current atom and scanning goes on
				// with the next character.
				if (tagEndPos != -1) {
					// "<>" is only logged; its characters remain part of the text for the next
					// atom.
					if (tagEndPos == currentPos + 1) {
						log.warning("empty tag in " + txt);
					} else {

						// (i.1) dispatch atom before the tag
						if (currentPos > atomStart) {
							typeAtom(atomStart, txt.substring(atomStart,
									currentPos));
						}

						// Everything between the brackets, attributes included, is passed on as
						// the tag.
						String tagName = txt
								.substring(currentPos + 1, tagEndPos);

						// The atom before the tag is typed first, so it carries the tag context
						// that was active before this tag.
						interpreteMarkup(tagName);
						markupDirty = true;

						// (ii) -- ignore markup
						currentPos = tagEndPos;

						// set the beginning of the next atom to the next
						// character after the tag
						// and thus ignore whitespaces between the tag and the
						// next word
						atomStart = currentPos + 1;
					}
				} else {
					// The '<' and the rest of the text stay as atom text.
					log.warning("unfinished tag : " + txt.substring(currentPos));
				}
			} else {
				// the next atom has been found
				if (isDelim(currentChar)) {
					// create a new atom from the
					// currently recognized characters
					if (currentPos > atomStart) {
						// A run of delimiters types nothing extra, since currentPos equals
						// atomStart after the first one.
						typeAtom(atomStart, txt.substring(atomStart,
								currentPos));
					}

					// set the beginning of the next atom to the next character
					// after the space
					atomStart = currentPos + 1;
					// Marks a break opportunity so typeAtom will not glue the next atom to the
					// previous one.
					wsSinceLastTyping = true;
				} else {
					// in a series of Asian characters, a new atom is started
					// before each character that may begin a line, unless the
					// previous character may not end a line
					wasAsianCharacter = isAsianCharacter;
					// Previous and current Asian flags are updated only on text characters, so
					// delimiters and tags do not reset them.
					isAsianCharacter = isAsianCharacter(currentChar);
					// Example: for two Han characters, where the first may end a line and the
					// second may start one, an atom is cut before the second and typeAtom leaves
					// the pair unlinked.
					if ((wasAsianCharacter || isAsianCharacter)
							&& isAsianCharacterAllowedAtLineEnd(previousChar)
							&& isAsianCharacterAllowedAtLineStart(currentChar)) {
						// break before current character
						if (currentPos > atomStart) {
							typeAtom(atomStart, txt.substring(atomStart,
									currentPos));
						}
						// The current character begins the next atom instead of being skipped as a
						// delimiter would be.
						atomStart = currentPos;
						wsSinceLastTyping = false;
						// Consumed by the next typeAtom call, which then leaves a break
						// opportunity between the two atoms.
						allowLineBreakAfterAtom = true;
					}

					// The style search runs on the first character, on characters outside the
					// active style's Unicode target, and after any tag.
					if (unicodeSet == null || !unicodeSet.contains(currentChar)
							|| markupDirty) {
						// reconsider ts:
						TextStyle newTS = null;
						int newTSIdx = -1;

						// The array is sorted by priority, so the first style that matches both
						// the character and the current tag wins.
						for (int i = 0, idx = this.textStyles.length; i != idx; ++i) {
							TextStyle candidate = this.textStyles[i];
							if (
								(
									candidate.getUnicodeTarget() == null ||
									candidate.getUnicodeTarget().contains(currentChar)
								) && candidate.compileCssSelector().isValid(
									currentHtmlTag
								)
							) {
								// If the winner is already active and no tag has intervened,
								// nothing is reapplied and the search ends.
								if ((currentTS != candidate || markupDirty)) {
									newTS = candidate;
									newTSIdx = i;
								}
								break;
							}
						}

						// Pending text is typed before the style instructions, so it keeps the
						// previous style.
						if (newTSIdx != -1) {
							// add an atom with the currently detected
							// characters as argument
							if (currentPos > atomStart) {
								typeAtom(atomStart, txt.substring(atomStart,
										currentPos));
							}

							// just stop the typing
							atomStart = currentPos;

							// apply default ts (with all properties set)
							applyStyle(
									this.textStyles[this.textStyles.length - 1],
									textScale,
									true
							);
							// apply other ts in reverse order
							for (int j = this.textStyles.length - 2; j >= newTSIdx; --j) {
								// Runs from lowest priority up to the winner, so each
								// higher-priority style overrides the properties it sets. Styles
								// ranked above the winner are not applied.
								TextStyle candidate = this.textStyles[j];
								if (
									(
										candidate.getUnicodeTarget() == null ||
										candidate.getUnicodeTarget().contains(currentChar)
									) && candidate.compileCssSelector().isValid(
										currentHtmlTag
									)
								) {
									applyStyle(candidate, textScale, false);
								}
							}

							// applyStyle chooses the font from style properties only, so when the
							// universal selector wins, open <b> or <i> tags are applied on top of
							// it.
							if (openBold > 0 || openItalic > 0) {
								if ("*".equals(newTS.getCssSelector())) {
									// we just reached universal selector, activate bold and italic font
									updateFontWith(openItalic > 0, openBold > 0);
								}
							}

							// Remembered so the next search can tell whether the winning style
							// actually changed.
							currentTS = newTS;

							// A null target makes every following text character repeat the style
							// search.
							unicodeSet = currentTS.getUnicodeTarget();
						}
						// Cleared even when no new style was applied, so the next character in the
						// same context skips the search if the Unicode target allows it.
						markupDirty = false;
					}
				}
			}
		}

		// final word

		if (length > atomStart) {
			// Trimmed so whitespace after the final tag does not become an atom; an all-whitespace
			// tail yields an empty string, which typeAtom drops.
			typeAtom(atomStart, txt.substring(atomStart, length).trim());
		}

		// Remove the <BR> and <P> elements when they are at the end
		removeTrailingLineBreaks(prog);

		// Replaced only now, after the scan, so these sequences cannot be read as tags.
		for (Ins i : prog) {
			if (i.op == Ins.Opcode.Atom) {
				i.sarg = i.sarg.replaceAll("&lt;", "<");
				i.sarg = i.sarg.replaceAll("&gt;", ">");
			}
		}
		// The instruction list goes through bidirectional analysis with baseDirection, then
		// sub/superscript processing, and their result is returned.
		List<Ins> temp = Bidifier.analyze(prog, baseDirection);
		temp = SubAndSuperscripter.analyze(temp);
		return temp;
	}

	/**
	 * Removes BreakLine and BreakPar instructions from the end of prog until another opcode is
	 * reached; BreakLineFromLI stops the removal.
	 */
	private static void removeTrailingLineBreaks(List<Ins> prog) {
		if (prog.isEmpty()) {
			return;
		}

		// The iterator starts before the last element, so next() returns it and remove() can
		// delete it.
		ListIterator<Ins> it = prog.listIterator(prog.size() - 1);
		Ins current = it.next();

		// After each removal, previous() moves to the element that is now last; removing
		// everything ends through the hasPrevious check.
		while (current.op == Ins.Opcode.BreakLine
				|| current.op == Ins.Opcode.BreakPar) {
			it.remove();
			if (it.hasPrevious()) {
				current = it.previous();
			} else {
				break;
			}
		}
	}
}
