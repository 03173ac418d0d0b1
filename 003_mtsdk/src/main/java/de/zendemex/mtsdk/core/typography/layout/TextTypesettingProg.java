/*
 * Lays out a parsed instruction stream of text as lines of positioned characters, and all of the
 * work runs in the constructor. A measuring pass loads and activates fonts and writes each atom's
 * width and trailing-space width back into its instruction. A first pass then walks the
 * instructions again with the running TypesettingState. It wraps non-breaking chains of atoms onto
 * Line objects, hyphenates a chain or flags overlong lines, and stops early when the layout master
 * asks for truncation. A second pass justifies lines, turns atoms into characters, applies bidi
 * reordering and places glyphs with kerning, while activateFont keeps exactly one font acquired at
 * a time.
 */
package de.zendemex.mtsdk.core.typography.layout;

import de.zendemex.mtsdk.core.typography.BidiMirror;
import de.zendemex.mtsdk.core.typography.CountedResource;
import de.zendemex.mtsdk.core.typography.GlyphColor;
import de.zendemex.mtsdk.core.typography.Ins;
import de.zendemex.mtsdk.core.typography.TextParsingProg;
import de.zendemex.mtsdk.core.typography.fonts.Font;
import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography.fonts.FontFactory;
import de.zendemex.mtsdk.core.typography.fonts.FontGlyphMetrics;
import de.zendemex.mtsdk.share.hyphenation.HyphenationTreeInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.apache.fop.hyphenation.Hyphenation;

public class TextTypesettingProg extends CountedResource {
	private static final Logger log = Logger.getLogger(TextTypesettingProg.class.getName());
	/**
	 * Inserted as its own atom after the first part of a hyphenated word; doJustification
	 * recognises a trailing atom with exactly this text.
	 */
	private static String HYPHENATION_CHARACTER = "-";

	TextParsingProg cProg;
	
	// this object contains external information about the text's dimensions.
	private final TextLayoutMaster layoutMaster;

	/**
	 * Flattened view of a non-breaking chain of atoms, so the chain can be hyphenated as one
	 * string. The parallel arrays hold, per atom, its instruction, font index, letter spacing,
	 * start offset in word and start x relative to the chain. They start with eight slots and
	 * computeWordForHyphenation doubles them as needed; only the first atomCount entries are
	 * valid.
	 */
	static class HyphenationWord {
		public String word;
		public int atomCount;
		
		public Ins[] atomIns = new Ins[8];
		public int[] atomFontIdx = new int[8];
		public double[] atomLetterSpacing = new double[8];
		public int[] atomStartIdx = new int[8];
		public double[] atomStartPixel = new double[8];
	}

	/**
	 * Result of doHyphenation, reused between calls: hyphenationIns is the atom to split (null
	 * when no split fits), hyphenationPoint the split offset inside that atom's own text and
	 * hyphenationLength the width of the first part plus the hyphen.
	 */
	private static class HyphenationState {
		private HyphenationWord hyphenationWord;
		private Ins hyphenationIns;
		private int hyphenationPoint;
		private double hyphenationLength;
	}

	// contains the fonts used in this text. these are indexed by the
	// font numbers in the instruction stream.
	private final ArrayList<FontFactory> loadedFonts = new ArrayList<>(30);

	// bounding box of the resulting layout
	private double textHeight, textWidth;

	private final HyphenationTreeInstance hyphTree;
	
	/**
	 * Both flags only become true when a hyphenation tree is passed to the constructor; otherwise
	 * they stay false.
	 */
	private boolean forceJustification = false;
	private boolean forceJustificationToLongestLine = false;
	
	// this information is used intensively while typesetting. it is initialized by the layout master.
	TypesettingState state;
	
	public static class TypesettingState {
		public double cursor_x, cursor_y;
		public double leadMul, curAscender, yshift, curFontHeight, curDescender;
		public double curMarginTop, curMarginBottom, curLineHeight = 0.;
		public double curLetterSpacing = 0., curMarginLeft = 0.;
		public String curBulletText = "";
		public int curBulletFont = -1;
		public GlyphColor curBulletColor = new GlyphColor(0,0,0);
		public int wordsInParagraph = 0;
		public int curFontIdx = -1;
		public GlyphColor curCol = new GlyphColor(0,0,0);
		public boolean shallUnderline = false;
		public GlyphColor curUnderlineCol = null;
		public double curUnderlineWidth = 0., curUnderlineOffset = 0.;
	}
	
	/**
	 * Factory and acquired font for state.curFontIdx; activateFont releases the old font before
	 * acquiring a new one, and doTypesetting releases the last one at its end.
	 */
	public FontFactory curFontFactory = null;
	public Font ft = null;
	
	/**
	 * The line currently being filled; only endLine appends it to lines, so after a truncation the
	 * line still open is dropped.
	 */
	private Line line;
	private final List<Line> lines = new ArrayList<>();

	/**
	 * Set when a word or line is wider than maxTypesettableWidth and could not be broken to fit;
	 * cleared at the start of doTypesetting.
	 */
	private volatile boolean overlongLine;

	public TextTypesettingProg(TextParsingProg withProg, TextLayoutMaster layoutMaster) {
		this (withProg, layoutMaster, null, false, false);
	}
	
	/**
	 * The limit depends on the current line and state, so it is queried again each time rather
	 * than cached.
	 */
	private double maxTypesettableWidth() {
		return layoutMaster.maxTypesettableWidth(line, state);
	}
	
	public TextTypesettingProg(TextParsingProg withProg, TextLayoutMaster layoutMaster,
			HyphenationTreeInstance hyphTree, boolean forceJustification, boolean forceJustificationToLongestLine) {
		this.cProg = withProg;
		this.layoutMaster = layoutMaster;
		this.hyphTree = hyphTree;
		if (hyphTree != null && forceJustification) {
			this.forceJustification = forceJustification;
			this.forceJustificationToLongestLine = forceJustificationToLongestLine;
		} else if (forceJustification) {
			log.warning ("text justification can only be enabled in combination with hyphenation");
		}
		// The layout is complete once construction returns.
		doTypesetting();
	}
	
	/**
	 * @return the external information used during this typesetting.
	 */
	public TextLayoutMaster getLayoutMaster() {
		return layoutMaster;
	}
	
	/**
	 * @return the width of the bounding box of the resulting text layout.
	 */
	public double getTextWidth() { return textWidth; }

	/**
	 * @return the height of the bounding box of the resulting text layout.
	 */
	public double getTextHeight() { return textHeight; }
	
	public TextParsingProg getCProg() { return cProg; }

	/**
	 * @return the list of fonts required by this text, indexed by their font numbers.
	 * 
	 * a reference to our loadedFonts list is returned.
	 */
	public synchronized List<FontFactory> getFonts() { return loadedFonts; }

	protected void dropResource() {
		super.dropResource();
	}

	/*
	 * typesetting-related things remain here.
	 */
	public List<Line> getLines() {
		return lines;
	}

	public int getLineCount() {
		return lines.size();
	}
	
	public boolean isOverlongLine() {
		return overlongLine;
	}

	private void doTypesetting() {
		overlongLine = false;

		state = new TypesettingState();

		// The layout master fills in the initial cursor and metrics before any instruction is
		// read.
		layoutMaster.init(state);

		// Measuring pass: font and letter-spacing instructions are replayed in stream order, so
		// each atom is measured with the font and spacing in effect at its position. The results
		// are stored in the instructions (darg, whiteFollow) and used by both later passes.
		for (Ins i : cProg.getIns()) {
			if (i.op == Ins.Opcode.SetLetterSpacing) {
				state.curLetterSpacing = i.darg;
			} else if (i.op == Ins.Opcode.LoadFont) {
				loadFont(i);
				
			} else if (i.op == Ins.Opcode.ActivateFont) {
				activateFont(i);
				
			} else if (i.op == Ins.Opcode.Atom) {
				i.darg = measureString(i.sarg, ft, state.curLetterSpacing);
				// Trailing space is the font's whitespace width plus letter spacing on both sides,
				// or zero when the atom has no following whitespace; e.g. whitespace 6 and spacing
				// 1 give 8.
				i.whiteFollow = (i.hasWS ? 1. : 0.) * (curFontFactory.getWhitespaceWidth() + state.curLetterSpacing * 2);
			}
		}

		// The first line is created without calling startLine; that happens when its first atom is
		// placed.
		newLine(false);

		final String ellipsis = cProg.getEllipsis();
		final boolean doEllipsis = ellipsis != null && !ellipsis.isEmpty();
		boolean truncated = false;

		HyphenationState hyphState = null;		// for reuse
		final boolean doHyphenation = hyphTree != null && !hyphTree.isLoadedWithError();

		//
		// first pass. compute dimensions of lines in terms of row count.
		//
		final List<Ins> ins = cProg.getIns();
		final int length = ins.size();
		for (int idx = 0; idx < length; idx++) {
			Ins i = ins.get(idx);
			/* compute a bounding box for the resulting text. i couldn't find
			 * a better method than doing the line accounting twice. */
			if (i.op == Ins.Opcode.Atom) {
				// A paragraph's first atom adds the top margin both to the cursor and to the line
				// already open.
				if (state.wordsInParagraph == 0) {
					state.cursor_y += state.curMarginTop;
					line.y += state.curMarginTop;
					
					if (lines.size() == 0) {
						layoutMaster.startLine (line, state);
					}
				}
				/*
				 * word wrap
				 */
				state.wordsInParagraph++;
				
				// Width of the whole non-breaking chain starting at this atom, which is what has
				// to fit.
				double wordWidth = computeWordLength(i);
				boolean emptyLine = line.width == 0.;
				// we overflow an empty line with a single long word. this will clip the word but will not
				// make word wrapping enter endless recursion.
				if (  (emptyLine && wordWidth > maxTypesettableWidth())
					|| (!emptyLine && line.width + line.whiteFollow + wordWidth > maxTypesettableWidth())) {
					
					// we overflow. hyphenate, if possible and sensible
					if (doHyphenation && !hyphTree.isLoadedWithError()) {
						// Tries to split the chain at the rightmost hyphenation point whose first
						// part still fits on this line.
						hyphState = doHyphenation(ins, idx, hyphTree, hyphState);
						if (hyphState == null || hyphState.hyphenationIns == null) {
							// doHyphenation will have initialized the hyphenation information. we are interested in:
							// hyphenationIns, hyphenationLength, hyphenationPoint, hyphenationWord
							
							// no hyphenation point found. break line if there was sth on it before.
							if (!emptyLine) {
								// No split fits here: the chain moves to a fresh line, and if it
								// is still too wide there, hyphenation is tried again against the
								// empty line before the line is flagged overlong.
								breakLine(true);
								if (wordWidth > maxTypesettableWidth()) {
									hyphState = doHyphenation(ins, idx, hyphTree, hyphState);
									if (hyphState.hyphenationIns == null) overlongLine = true;
								}
							} else {
								overlongLine = true;
							}
						}
					} else {
						if (!emptyLine) {
							if (line.width > maxTypesettableWidth()) overlongLine = true;
							breakLine(true);
						} else {
							overlongLine = true;
						}
					}
				}
				
				// Places every atom of the non-breaking chain, applies the style instructions
				// between them in order, and links the atoms both ways. The loop stops on the
				// chain's last atom so the outer loop continues after it.
				WordAtom prevAtom = null;
				WordAtom currAtom = null;
				for (; idx < length; idx++) {
					i = ins.get(idx);
					if (i.op == Ins.Opcode.Atom) {
						// For the atom chosen for splitting, the helper emits first part, hyphen,
						// line break and rest, and links the first part to prevAtom itself, so
						// prevAtom is cleared to skip the linking below.
						if (doHyphenation && hyphState != null && hyphState.hyphenationIns == i) {
							currAtom = createHyphenatedWordAtom(hyphState.hyphenationIns, hyphState.hyphenationPoint,
									hyphState.hyphenationLength, prevAtom);
							prevAtom = null;
						} else {
							currAtom = createWordAtom(i);
						}

						if (prevAtom != null) {
							prevAtom.nextWordAtom = currAtom;
							currAtom.prevWordAtom = prevAtom;
						}
						
						if (i.nextNonBreakTo == null) {
							break;
						}
						
						prevAtom = currAtom;
					} else {
						processIns(i);
					}
				}
			} else {
				processIns (i);
			}

			// multi-line text truncation respects line granularity, so check after each break
			if(layoutMaster.truncateTextBeforeLine(line, state)) {
				truncated = true;
				break;
			}
		}
		
		if (line.width > maxTypesettableWidth()) overlongLine = true;
		if (!truncated) {
			// The final line counts as explicitly broken, so justification leaves it ragged.
			line.explicitLineBreak = true;
			endLine();
		} else if (doEllipsis && !lines.isEmpty()) {
			applyEllipsisToLastLine (ellipsis);
		}

		// Taken before the second pass, because doJustification overwrites line widths.
		double longestLineWidth = 0.;
		for (Line line : lines) {
			if (line.width > longestLineWidth) {
				longestLineWidth = line.width;
			}
		}
		
		// BreakPar adds its own bottom margin and resets wordsInParagraph to zero, so the margin
		// is added here only for a paragraph still open at the end.
		textHeight = state.cursor_y;
		if (state.wordsInParagraph > 0) {
			textHeight += state.curMarginBottom;
		}

		//
		// second pass. this is where the 2nd layouting steps goes.
		// we do  the bidi reordering, justification and character-based layout here.
		//
		for (Line line : lines) {
			// Justification runs before atoms are offset by line.x, since it repositions atoms
			// from zero and resets line.x to 0.
			if (forceJustification) {
				if (forceJustificationToLongestLine) {
					doJustification(line, longestLineWidth);
				} else {
					doJustification(line, maxTypesettableWidth());
				}
			
			}
			
			// Moves atom positions from line-relative to absolute and sets each atom's baseline
			// before its characters are generated.
			for (WordAtom atom : line.atoms) {
				atom.x += line.x;
				atom.y += line.y;
				atom.baseline = atom.y + line.baseline;
				addCharactersToLine (line, atom);
			}

			// Reordering works on the characters built above, and layout needs the final visual
			// order.
			reorderCharacters(line);
			layoutCharacters(line);
		}

		// Computed after justification, so justified lines count with their target width.
		textWidth = 0.;
		for (Line line : lines) {
			if (line.width > textWidth) {
				textWidth = line.width;
			}
		}
		
		if (curFontFactory != null && ft != null) {
			curFontFactory.release(ft);
		}
	}
	
	/**
	 * Pitch of the string plus one letter spacing between each pair of neighbouring characters;
	 * e.g. a pitch of 30 for a three-letter string with spacing 2 gives 34.
	 */
	private static double measureString(String str, Font ft, double curLetterSpacing) {
		return ft.horizontalPitch(str) + (str.length() - 1) * curLetterSpacing;
	}

	/**
	 * Places the atom after the previous atom's trailing space (line.whiteFollow) and then stores
	 * its own trailing space there, so a space only counts toward the line width once another atom
	 * follows it.
	 */
	private WordAtom createWordAtom(Ins i) {
		WordAtom atom = new WordAtom (line, i, this);
		atom.x = state.cursor_x + line.whiteFollow;
		atom.y = state.yshift;
		atom.yshift = state.yshift;
		this.line.atoms.add(atom);

		state.cursor_x += line.whiteFollow + i.darg;
		line.width += line.whiteFollow + i.darg;

		line.height = Math.max(state.curFontHeight, line.height);
		line.whiteFollow = i.whiteFollow;

		updateLineState();

		return atom;
	}

	/**
	 * Emits three atoms for one instruction: the first part and a hyphen on the current line, then
	 * a line break, then the rest on the next line. The hyphen sits one letter spacing after the
	 * first part and has no neighbour links, which doJustification relies on. The returned second
	 * part carries the instruction's trailing space and links the chain to later atoms.
	 */
	private WordAtom createHyphenatedWordAtom(Ins hyphenationIns, int hyphenationPoint, double hyphenationLength,
			WordAtom previousAtom) {
		/*
		 * ------------------------------
		 * hyphenate
		 * ------------------------------
		 */
		String preHyph = hyphenationIns.sarg.substring(0, hyphenationPoint);
		String postHyph = hyphenationIns.sarg.substring(hyphenationPoint);

		WordAtom preAtom = new WordAtom (line, hyphenationIns, this);
		preAtom.atom = preHyph;
		preAtom.width = measureString(preHyph, ft, state.curLetterSpacing);
		preAtom.x = state.cursor_x + line.whiteFollow;
		preAtom.y = state.yshift;
		preAtom.yshift = state.yshift;
		preAtom.whiteFollow = 0.;
		line.atoms.add(preAtom);

		state.cursor_x += line.whiteFollow + preAtom.width;
		line.width += line.whiteFollow + preAtom.width;

		updateLineState();

		WordAtom hyphAtom = new WordAtom (line, hyphenationIns, this);
		hyphAtom.atom = HYPHENATION_CHARACTER;
		hyphAtom.width = measureString(HYPHENATION_CHARACTER, ft, state.curLetterSpacing);
		hyphAtom.x = state.cursor_x + state.curLetterSpacing;
		hyphAtom.y = state.yshift;
		hyphAtom.yshift = state.yshift;
		hyphAtom.whiteFollow = 0.;
		line.atoms.add(hyphAtom);

		state.cursor_x += state.curLetterSpacing + hyphAtom.width;
		line.width += state.curLetterSpacing + hyphAtom.width;

		updateLineState();

		/*
		 * ------------------------------
		 * *** break line
		 * ------------------------------
		 */
		breakLine (true);		// the continuation line gets no bullet prepend

		/*
		 * ------------------------------
		 * remainingwordlength
		 * ------------------------------
		 */
		WordAtom postAtom = new WordAtom (line, hyphenationIns, this);
		postAtom.atom = postHyph;
		postAtom.width = measureString(postHyph, ft, state.curLetterSpacing);
		// No leading space: the continuation starts right at the new line's cursor.
		postAtom.x = state.cursor_x;
		postAtom.y = state.yshift;
		postAtom.yshift = state.yshift;
		line.atoms.add(postAtom);

		state.cursor_x += postAtom.width;
		line.width += postAtom.width;
		line.whiteFollow = hyphenationIns.whiteFollow;

		updateLineState();

		preAtom.prevWordAtom = previousAtom;
		if (previousAtom != null) previousAtom.nextWordAtom = preAtom;
		preAtom.nextWordAtom = postAtom;
		postAtom.prevWordAtom = preAtom;
		
		return postAtom;
	}

	/**
	 * Folds the active font's metrics into the line's running maxima, which endLine turns into
	 * height and baseline.
	 */
	private void updateLineState() {
		line.height = Math.max(state.curFontHeight, line.height);
		line.maxFontHeight = Math.max(line.maxFontHeight, state.curFontHeight);
		line.maxAscender = Math.max(line.maxAscender, state.curAscender);
		line.maxDescender = Math.max(line.maxDescender, state.curDescender);
		line.maxLineHeight = Math.max(line.maxLineHeight, state.curLineHeight);
	}

	/**
	 * Searches atoms from last to first, and within each atom the points from right to left, so
	 * the first fit found is the longest prefix that fits. maxWordLength is the space left after
	 * the line's content and its pending trailing space. Each atom is measured with its own font
	 * and letter spacing, and the caller's font is restored at the end. Example: one atom
	 * "typesetting" with points 4 and 7 and 50 px left; "typeset-" at 60 px fails and "type-" at
	 * 35 px fits, so the point becomes 4.
	 */
	private HyphenationState doHyphenation(final List<Ins> ins, int idx, HyphenationTreeInstance hyphTree,
			HyphenationState hyphState) {
		if (hyphState == null) {
			hyphState = new HyphenationState();
		}
		hyphState.hyphenationIns = null;
		hyphState.hyphenationLength = 0.;
		hyphState.hyphenationPoint = 0;
		
		hyphState.hyphenationWord = computeWordForHyphenation(ins, idx, hyphState.hyphenationWord);
		final HyphenationWord hyphWord = hyphState.hyphenationWord;
		final Hyphenation hyphenation = hyphTree.hyphenate(hyphWord.word);
		// Without a hyphenation for the word, the state returns with hyphenationIns null.
		if (hyphenation == null) {
			return hyphState;
		}
		
		final int[] hyphenationPoints = hyphenation.getHyphenationPoints();

		double maxWordLength = maxTypesettableWidth() - line.width - line.whiteFollow;
		int atomEndIdx = hyphWord.word.length();
		int oldFontIdx = state.curFontIdx;
		for (int atomIdx = hyphWord.atomCount - 1; atomIdx >= 0; atomIdx--) {
			final int atomStartIdx = hyphWord.atomStartIdx[atomIdx];
			final double atomStartPixel = hyphWord.atomStartPixel[atomIdx];
			if (hyphWord.atomStartPixel[atomIdx] < maxWordLength) {
				activateFont(hyphWord.atomFontIdx[atomIdx]);
				for (int hyphIdx = hyphenationPoints.length - 1; hyphIdx >= 0; hyphIdx--) {
					final int hyphPoint = hyphenationPoints[hyphIdx];
					// Points are checked from right to left, so once one lies before this atom the
					// remaining ones do too.
					if (hyphPoint < atomStartIdx) {
						break;
					}
					// Points at or past atomEndIdx belong to a later atom, which was already
					// tried.
					if (hyphPoint < atomEndIdx) {
						hyphState.hyphenationLength =
								measureString(hyphWord.word.substring(atomStartIdx, hyphPoint) + HYPHENATION_CHARACTER,
										ft, hyphWord.atomLetterSpacing[atomIdx]);
						if (atomStartPixel + hyphState.hyphenationLength <= maxWordLength) {
							hyphState.hyphenationIns = hyphWord.atomIns[atomIdx];
							// Stored relative to the atom's own text, because
							// createHyphenatedWordAtom splits sarg at this offset.
							hyphState.hyphenationPoint = hyphPoint - atomStartIdx;
							break;
						}
					}
				}
			}
			if (hyphState.hyphenationIns != null) {
				break;
			}
			atomEndIdx = atomStartIdx;
		}
		activateFont(oldFontIdx);
		return hyphState;
	}

	/**
	 * Collects the chain from idx up to the first atom without nextNonBreakTo, following font and
	 * letter-spacing changes between atoms. Texts are joined without separators, while each start
	 * pixel includes the preceding atoms' widths and trailing spaces.
	 */
	private HyphenationWord computeWordForHyphenation(final List<Ins> ins, int idx, HyphenationWord word) {
		if (word == null) {
			word = new HyphenationWord();
		}
		final StringBuilder stringBuilder = new StringBuilder();
		double letterSpacing = state.curLetterSpacing;
		int fontIdx = state.curFontIdx;
		int atomIdx = 0;
		double atomStartPixel = 0.;
		final int length = ins.size();
		for (; idx < length; idx++) {
			final Ins i = ins.get(idx);
			if (i.op == Ins.Opcode.SetLetterSpacing) {
				letterSpacing = i.darg;
				
			} else if (i.op == Ins.Opcode.ActivateFont) {
				fontIdx = i.iarg;

			} else if (i.op == Ins.Opcode.Atom) {
				int maxAtomCount = word.atomIns.length;
				if (atomIdx >= maxAtomCount) {
					maxAtomCount *= 2;
					word.atomIns = Arrays.copyOf(word.atomIns, maxAtomCount);
					word.atomStartIdx = Arrays.copyOf(word.atomStartIdx, maxAtomCount);
					word.atomFontIdx = Arrays.copyOf(word.atomFontIdx, maxAtomCount);
					word.atomStartPixel = Arrays.copyOf(word.atomStartPixel, maxAtomCount);
					word.atomLetterSpacing = Arrays.copyOf(word.atomLetterSpacing, maxAtomCount);
				}
				word.atomIns[atomIdx] = i;
				word.atomStartPixel[atomIdx] = atomStartPixel;
				word.atomStartIdx[atomIdx] = stringBuilder.length();
				stringBuilder.append(i.sarg);
				word.atomFontIdx[atomIdx] = fontIdx;
				word.atomLetterSpacing[atomIdx] = letterSpacing;
				atomIdx++;
				if (i.nextNonBreakTo == null) {
					break;
				}
				atomStartPixel += i.darg + i.whiteFollow;
			}
		}
		word.word = stringBuilder.toString();
		word.atomCount = atomIdx;
		return word;
	}

	/**
	 * Chain width is the atom widths plus the trailing spaces between them, not counting the last
	 * atom's; e.g. atoms of 40 and 30 with a 5 px space between give 75.
	 */
	private double computeWordLength(Ins i) {
		double accumulatedAtomWidth = i.darg;
		Ins current = i;
		Ins next = current.nextNonBreakTo;
		while (next != null) {
			accumulatedAtomWidth += current.whiteFollow + next.darg;
			current = next;
			next = current.nextNonBreakTo;
		}
		return accumulatedAtomWidth;
	}

	/**
	 * Applies one non-atom instruction to the running state; only the break opcodes and SetLeading
	 * also touch the current line.
	 */
	private void processIns(Ins i) {
		if (i.op == Ins.Opcode.SetBulletFont) {
			state.curBulletFont = i.iarg;
		} else if (i.op == Ins.Opcode.SetBulletColor) {
			state.curBulletColor = i.col;
		} else if (i.op == Ins.Opcode.SetBulletText) {
			state.curBulletText = i.sarg;
		} else if (i.op == Ins.Opcode.SetMarginLeft) {
			state.curMarginLeft = i.darg;
		} else if (i.op == Ins.Opcode.SetLetterSpacing) {
			state.curLetterSpacing = i.darg;
		} else if (i.op == Ins.Opcode.SetUnderline) {
			state.shallUnderline = i.barg;
		} else if (i.op == Ins.Opcode.SetUnderlineColor) {
			state.curUnderlineCol = i.col;
		} else if (i.op == Ins.Opcode.SetUnderlineWidth) {
			state.curUnderlineWidth = i.darg;
		} else if (i.op == Ins.Opcode.SetUnderlineOffset) {
			state.curUnderlineOffset = i.darg;
		} else if (i.op == Ins.Opcode.SetColor) {
			state.curCol = i.col;
		} else if (i.op == Ins.Opcode.SetLeading) {
			// The line keeps the largest leading set while it is open.
			if (i.darg > line.maxLeading) {
				line.maxLeading = i.darg;
			}
		} else if (i.op == Ins.Opcode.SetLineHeight) {
			state.curLineHeight = i.darg;
		} else if (i.op == Ins.Opcode.ActivateFont) {
			activateFont(i);
			// Metrics are read after activation; ascender and descender are stored as magnitudes.
			state.curFontHeight = ft.getHeight();
			state.curAscender = Math.abs(ft.getAscender());
			state.curDescender = Math.abs(ft.getDescender());
		} else if (i.op == Ins.Opcode.BreakLine || i.op == Ins.Opcode.BreakLineFromLI) {
			line.explicitLineBreak = true;
			// BreakLineFromLI passes false, so endLine may give the line after it a bullet.
			breakLine(i.op != Ins.Opcode.BreakLineFromLI);
		} else if (i.op == Ins.Opcode.BreakPar) {
			// An empty line is not broken again, so consecutive paragraph breaks add no blank
			// lines or extra bottom margins. The word counter still resets, so the next atom adds
			// the top margin.
			if (line.width > 0.) {
				line.explicitLineBreak = true;
				breakLine(true);
				state.cursor_y += state.curMarginBottom;
				line.y += state.curMarginBottom;
			}
			state.wordsInParagraph = 0;
		} else if (i.op == Ins.Opcode.SetMarginTop) {
			state.curMarginTop = i.darg;
		} else if (i.op == Ins.Opcode.SetMarginBottom) {
			state.curMarginBottom = i.darg;
		} else if (i.op == Ins.Opcode.SetYShift) {
			state.yshift = i.darg;
		} else if (i.op == Ins.Opcode.SetLeadMul) {
			state.leadMul = i.darg;
		}
	}

	private void activateFont(Ins i) {
		activateFont(i.iarg);
	}

	/**
	 * Skips release and acquire when the index is already active. The index has to refer to a font
	 * already loaded by a LoadFont instruction.
	 */
	private void activateFont(int idx) {
		if (idx == state.curFontIdx) {
			return;
		}
		if (curFontFactory != null && ft != null) {
			curFontFactory.release(ft);
		}
		state.curFontIdx = idx;
		curFontFactory = loadedFonts.get(idx);
		ft = curFontFactory.acquire();
		assert (ft != null);
	}

	/**
	 * Pads the list with nulls, so fonts can be loaded in any order and their numbers used
	 * directly as indices.
	 */
	private void loadFont(Ins i) {
		loadedFonts.ensureCapacity(i.iarg + 1);
		while (loadedFonts.size() <= i.iarg) {
			loadedFonts.add(null);
		}
		FontFactory factory = FontFactory.get(i.desc.freetypePath, i.desc.freetypeSlot, i.desc.fontSize);
		loadedFonts.set(i.iarg, factory);
	}

	private void breakLine(boolean keepExistingPrepend) {
		endLine();
		newLine(keepExistingPrepend);
	}

	/**
	 * Builds the bullet as a detached atom with the bullet's font and color, placed left of the
	 * line start by twice the width of two spaces in the current font. Its characters are created
	 * here because the bullet is in neither line.atoms nor line.chars; layoutPrependCharacters
	 * positions them.
	 */
	private void addPrependToLine(Line l) {
		final int oldFontIdx = state.curFontIdx;
		activateFont(state.curFontIdx);
		final double atomWidth = measureString("  ", ft, state.curLetterSpacing);
		activateFont(oldFontIdx);
		
		final Ins i = new Ins (Ins.Opcode.Atom);

		i.sarg = state.curBulletText;
		final WordAtom watom = new WordAtom (null, i, this);
		watom.fontIdx = state.curBulletFont;
		watom.x = l.x - atomWidth * 2.;
		watom.y = l.y;
		watom.baseline = l.y + l.baseline;
		watom.color = state.curBulletColor;

		for (int j = 0; j < i.sarg.length(); j++) {
			Character c = new Character();
			c.c = i.sarg.charAt(j);
			c.atom = watom;
			watom.getChars().add(c);
		}

		l.prependAtom = watom;
	}

	/**
	 * Uses an explicit line height when one was set, otherwise the tallest font, and centres the
	 * ascender-descender block in it: height 20, ascender 12 and descender 4 give a baseline of 12
	 * + (20 - 16) / 2 = 14.
	 */
	private void endLine() {
		line.height = (line.maxLineHeight > 0.) ?
				line.maxLineHeight : line.height;
		line.baseline = line.maxAscender + (line.height - line.maxAscender - line.maxDescender) * .5;

		layoutMaster.endLine (line, state);
		
		// Lines continued after a wrap or hyphenation get no bullet; other lines get one only when
		// bullet text is set and the line has content.
		if (!line.keepExistingPrepend) {
			if (state.curBulletText.length() > 0 && line.width > 0.) {
				addPrependToLine (line);
			}
		}

		lines.add(line);
	}

	/**
	 * The number is the index the line will get in lines.
	 */
	private void newLine(boolean keepExistingPrepend) {
		line = new Line();
		line.number = lines.size();
		line.height = 0.;
		line.keepExistingPrepend = keepExistingPrepend;

		// the first line is started when its first word is placed
		if (lines.size() > 0) {
			layoutMaster.startLine (line, state);
		}
	}

	/**
	 * Makes the last finished line current and removes atoms from its end until the ellipsis fits:
	 * after the whole last atom, after a prefix of an atom, or alone at an atom's start. Widths
	 * use each atom's font and letter spacing. If not even the ellipsis fits at the first atom's
	 * start, the line is left with no atoms and its width unchanged.
	 */
	private void applyEllipsisToLastLine (String ellipsis) {
		line = lines.get(lines.size() - 1);

		// figure out if we need to remove atoms from the line so that the ellipsis fits
		WordAtom ellipsisAtom = null;
		final int lastIdx = line.atoms.size() - 1;
		// Only the last atom can be kept whole, with a space before a separate ellipsis atom; for
		// earlier atoms the prefix search starts at their full length and joins the ellipsis
		// without a space.
		for (int idx = lastIdx; idx >= 0;) {
			final WordAtom atom = line.atoms.remove(idx);

			// make sure the current font is correct for calculating ellipsis sizes
			if (atom.fontIdx != state.curFontIdx) {
				activateFont(atom.fontIdx);
			}

			// the ellipsis should have the same font and letter-spacing as the section it comes after
			final double ellipsisLength = ft.horizontalPitch(ellipsis) + (ellipsis.length() - 1) * atom.letterspacing;

			// check if this atom and ellipsis fit on the current line
			if (idx == lastIdx && atom.x - line.x + atom.width + ellipsisLength <= maxTypesettableWidth()) {
				// yes, the entire atom can be used
				line.atoms.add(atom);
				ellipsisAtom = new WordAtom(atom);
				ellipsisAtom.atom = ellipsis;
				// Offset by the atom width plus a space computed the same way as trailing space in
				// the measuring pass.
				ellipsisAtom.x += atom.width + (curFontFactory.getWhitespaceWidth() + atom.letterspacing * 2.);
				ellipsisAtom.width = ellipsisLength;
				break;
			} else if (atom.x - line.x + ellipsisLength <= maxTypesettableWidth()) {
				// no, only part of this atom fits
				int includeCharsFromAtom = 0;
				double charsFromAtomLength = 0.;
				String atomSubstring = null;
				// Tries prefixes from longest to shortest and stops at the first that fits
				// together with the ellipsis.
				for (includeCharsFromAtom = atom.atom.length(); includeCharsFromAtom > 0; includeCharsFromAtom--) {
					atomSubstring = atom.atom.substring(0, includeCharsFromAtom);
					charsFromAtomLength = measureString(atomSubstring, ft, atom.letterspacing);
					if (atom.x - line.x + charsFromAtomLength + ellipsisLength <= maxTypesettableWidth()) {
						break;
					}
				}
				if (includeCharsFromAtom > 0) {
					// some of this atom will be used
					ellipsisAtom = new WordAtom(atom);
					ellipsisAtom.atom = atomSubstring + ellipsis;
					ellipsisAtom.width = charsFromAtomLength + ellipsisLength;
					break;
				}

				// none of this atom but the ellipsis will be used
				ellipsisAtom = new WordAtom(atom);
				ellipsisAtom.atom = ellipsis;
				ellipsisAtom.width = ellipsisLength;
				break;
			}
			idx--;
		}

		// update the line
		if (ellipsisAtom != null) {
			// Width is recomputed from the new end of the line, relative to line.x.
			line.width = ellipsisAtom.x + ellipsisAtom.width - line.x;
			line.atoms.add(ellipsisAtom);
		}
	}

	/**
	 * Creates one character per letter, mirroring letters at odd (right-to-left) levels, and
	 * records the line's lowest odd level and highest level for reorderCharacters. The trailing
	 * space goes into line.chars only, not into atom.chars.
	 */
	private void addCharactersToLine(Line line, WordAtom atom) {
		/*
		 * recompute bidi level. we apply glyph mirroring here.
		 */
		if (atom.dir % 2 != 0
			&& (line.lowestOddLevel < 0 || atom.dir < line.lowestOddLevel)) 
		{
			line.lowestOddLevel = atom.dir;
		}
		if (line.highestLevel < atom.dir) {
			line.highestLevel = atom.dir;
		}

		final int length = atom.atom.length();
		for (int pos = 0; pos < length; pos++) {
			Character tc = new Character();
			tc.c = atom.atom.charAt(pos);
			tc.atom = atom;

			if (atom.dir % 2 != 0) {
				tc.c = BidiMirror.conv(tc.c);
			}
			line.chars.add(tc);
			atom.chars.add(tc);
		}

		if (atom.whiteFollow > 0.) {
			Character tc = new Character();
			tc.c = ' ';
			tc.atom = atom;
			line.chars.add(tc);
		}
	}

	/**
	 * From the highest level down to the lowest odd level, reverses each maximal run of atoms
	 * whose level is at least the current one, both in line.atoms and in line.chars. Each reversal
	 * toggles an atom's reverse flag, so an atom reversed an even number of times keeps its letter
	 * order. Returns at once when no atom had an odd level.
	 */
	private void reorderCharacters(Line line) {
		if (line.lowestOddLevel == -1) {
			return;
		}

		for (int curLevel = line.highestLevel; curLevel >= line.lowestOddLevel; curLevel--) {
			for (int idx = 0; idx < line.atoms.size(); idx++) {
				if (line.atoms.get(idx).dir >= curLevel) {
					int left = idx;
					int right = idx;

					while (right + 1 < line.atoms.size()
							&& line.atoms.get(right + 1).dir >= curLevel) {
						right++;
					}
					idx = right + 1;

					// line.chars, which layoutCharacters walks, is reversed over the same run; there
					// each atom's letters and trailing space form one block in the atoms' order.
					int from = 0, to = 0;
					// from counts the characters of atoms before the run and to those up to its
					// end; e.g. atoms of 3, 3 and 2 characters with a run over the last two give
					// from 3 and to 8.
					for (int a = 0; a <= right; a++) {
						final WordAtom atom = line.atoms.get(a);
						final int count = atom.atom.length() + (atom.whiteFollow > 0. ? 1 : 0);
						from += a < left ? count : 0;
						to += count;
					}
					// the space after the run lies between it and a lower level, so it stays outside
					if (right + 1 < line.atoms.size() && line.chars.get(to - 1).c == ' ') {
						to--;
					}
					Collections.reverse(line.chars.subList(from, to));

					// Swaps atoms pairwise from both ends toward the middle; a middle atom only
					// has its flag toggled.
					while (left <= right) {
						if (left < right) {
							WordAtom leftAtom = line.atoms.get(left);
							WordAtom rightAtom = line.atoms.get(right);

							leftAtom.reverse = !leftAtom.reverse;
							rightAtom.reverse = !rightAtom.reverse;

							line.atoms.set(left, rightAtom);
							line.atoms.set(right, leftAtom);
						} else {
							WordAtom atom = line.atoms.get(left);
							atom.reverse = !atom.reverse;
						}
						left++;
						right--;
					}
				}
			}
		}

		// reorder glyphs inside the atom, if required.
		double x = line.x;
		// Positions atoms left to right in visual order. A reversed atom's trailing space now
		// comes before it, so its x is shifted by that space, its letters are reversed in
		// atom.chars and the flag is cleared.
		for (WordAtom atom : line.atoms) {
			atom.x = x + (atom.reverse ? atom.whiteFollow : 0.);
			x += atom.width + atom.whiteFollow;
			if (atom.reverse) {
				for (int left = 0, right = atom.atom.length() - 1; right > left; left++, right--) {
					Character leftChar = atom.chars.get(left);
					Character rightChar = atom.chars.get(right);

					atom.chars.set(left, rightChar);
					atom.chars.set(right, leftChar);
				}
				atom.reverse = false;
			}
		}
	}

	/**
	 * Lays out bullet characters from the prepend atom's x, centring each font's height in the
	 * line instead of using the line baseline.
	 */
	private void layoutPrependCharacters(Line line) {
		if (line.prependAtom == null) {
			return;
		}

		final int oldFontIdx = state.curFontIdx;

		Character pc = null;
		Font font = null;
		double x = 0., y = 0.;
		final int[] kerning = new int[2];
		for (Character c : line.prependAtom.chars) {
			if (font == null || state.curFontIdx != c.atom.fontIdx) {
				activateFont(c.atom.fontIdx);
				font = ft;
				try {
					// Applied each time the font changes; a FontException here is ignored and
					// layout continues.
					font.setTransform(65536, 0, 0, 65536, 0, 0);
				} catch (FontException e) {
				}
			}

			FontGlyphMetrics m = font.getMetrics(c.c);

			// the kerning value in font and atom
			if (pc != null && font.getKerning(pc.c, c.c, kerning)) {
				x += (kerning[0] / 64.) ;
				y = -(kerning[1] / 64.) ;
			} else {
				y = 0.;
			}

			c.x = line.prependAtom.x + x;
			c.y = line.y + (line.height - font.getHeight()) / 2. + font.getAscender() + c.atom.yshift + y;

			// The glyph advance is stretched by the justification factors, then the atom's letter
			// spacing is added.
			c.advanceX = m.advancex / 64. * (c.atom.horizontalGlyphScale + c.atom.glyphSizeBaseLetterspacing)
					+ c.atom.letterspacing;
			c.advanceY = m.advancey / 64.;

			x += c.advanceX;
			pc = c;
		}

		activateFont(oldFontIdx);
	}

	/**
	 * Places each character of the line in visual order from line.x, with kerning between
	 * neighbours and the atom's vertical shift added to the baseline. The bullet is laid out
	 * first, and the font active before the call is restored at the end.
	 */
	private void layoutCharacters(Line line) {
		layoutPrependCharacters(line);

		final int oldFontIdx = state.curFontIdx;

		Character pc = null;
		Font font = null;
		double x = 0., y = 0.;
		final int[] kerning = new int[2];
		for (Character c : line.chars) {
			if (font == null || state.curFontIdx != c.atom.fontIdx) {
				activateFont(c.atom.fontIdx);
				font = ft;
				try {
					font.setTransform(65536, 0, 0, 65536, 0, 0);
				} catch (FontException e) {
				}
			}
			FontGlyphMetrics m = font.getMetrics(c.c);

			// the kerning value in font and atom
			if (pc != null && font.getKerning(pc.c, c.c, kerning)) {
				x += (kerning[0] / 64.) ;
				y = -(kerning[1] / 64.) ;
			} else {
				y = 0.;
			}

			c.x = line.x + x;
			c.y = line.y + line.baseline + c.atom.yshift + y;

			// After doJustification the two scale terms add up to the atom width factor, e.g.
			// 1.0278 + 0.0278 = 1.0556 for scale 1.111, so glyph advances grow in step with the
			// atom widths.
			c.advanceX = (m.advancex / 64.) * (c.atom.horizontalGlyphScale + c.atom.glyphSizeBaseLetterspacing) + c.atom.letterspacing;
			c.advanceY = (m.advancey / 64.);

			x += c.advanceX;
			pc = c;
		}

		activateFont(oldFontIdx);
	}

	/**
	 * Stretches a line to the given width by spreading the gap over atom widths (weight 0.05) and
	 * trailing spaces (weight 0.5). Example: width 100 with atoms 80 and spaces 10 leaves a gap of
	 * 10, so scale = 10 / (4 + 5) = 1.111. Atoms then grow by 1.0556 to 84.44 and spaces by 1.5556
	 * to 15.56, which totals 100.
	 */
	private void doJustification(final Line line, final double width) {
		// E.g. width 100 and line width 75 give a gap of 25, over the limit of 20, so the line
		// stays ragged.
		double lineEndSpace = width - line.width;
		if (line.atoms.isEmpty() || width * 0.2 < lineEndSpace || line.explicitLineBreak) {
			// only fill the line if there's not too much white space to be added and it was not
			// broken explicitly
			return;
		}
		double atomLengthSum = 0.;
		final List<WordAtom> atoms = line.atoms;
		final int length = atoms.size();
		for (int idx = 0; idx < length; idx++) {
			final WordAtom atom = atoms.get(idx);
			atomLengthSum += atom.width;
		}

		// look for the hypen from hyphenation and remove it from discretionary space
		if (atoms.size() >= 2) {
			WordAtom secondLastAtom = atoms.get(atoms.size() - 2);
			WordAtom lastAtom = atoms.get(atoms.size() - 1);
			// The hyphen is a last atom without links that follows a first part linking forward to
			// its continuation; half its width is then treated as extra gap.
			if (secondLastAtom.nextWordAtom != null
				&& lastAtom.prevWordAtom == null && lastAtom.nextWordAtom == null
				&& HYPHENATION_CHARACTER.equals(lastAtom.atom)) {
				lineEndSpace += lastAtom.width / 2.;
			}
		}

		// Everything in line.width that is not atom width counts as space, including the
		// letter-spacing gap before a hyphen.
		final double whiteSpaceSum = line.width - atomLengthSum;
		final double scale = lineEndSpace / (atomLengthSum * 0.05 + whiteSpaceSum * 0.5);
		final double atomScaling = 1. + 0.05 * scale;
		final double horizontalGlyphScaling = 1. + 0.025 * scale;
		final double glyphBasedLetterSpacing = 0.025 * scale;
		final double whiteSpaceScale = 1. + 0.5 * scale;

		double x = 0.;
		for (WordAtom atom : line.atoms) {
			atom.x = x;
			// whitespace is only added after the last atom of a word
			x += atom.width * atomScaling + (atom.nextWordAtom == null ? atom.whiteFollow * whiteSpaceScale : 0.);
			atom.horizontalGlyphScale = horizontalGlyphScaling;
			atom.glyphSizeBaseLetterspacing = glyphBasedLetterSpacing;
		}

		// update line accounting
		line.x = 0.;
		// Atom x values now start at 0, and line.x was just reset to match; the caller adds line.x
		// afterwards, and textWidth later uses this target width.
		line.width = width;
	}
}
