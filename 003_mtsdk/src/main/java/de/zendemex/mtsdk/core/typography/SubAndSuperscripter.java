package de.zendemex.mtsdk.core.typography;

import de.zendemex.mtsdk.core.typography.fonts.FontDesc;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Rewrites a program so sub/superscript, from SubStart/SupStart markers or decomposable
 * characters, becomes a smaller font plus a y shift.
 */
public class SubAndSuperscripter {
	private static class SubFontGenerator {
		private final LinkedList<Ins> progStream;
		private final ArrayList<FontDesc> loadedFonts = new ArrayList<>();
		private final ArrayList<Integer> subbedFont = new ArrayList<>();

		/**
		 * Grows both lists together so idx is valid; -1 in subbedFont means no sub font yet.
		 */
		private void loadFont(FontDesc desc, int idx) {
			while(idx >= loadedFonts.size()) {
				loadedFonts.add(null);
			}
			while(idx >= subbedFont.size()) {
				subbedFont.add(-1);
			}

			loadedFonts.set(idx, desc);
		}

		public SubFontGenerator(LinkedList<Ins> progStream, List<Ins> originalStream) {
			this.progStream = progStream;

			// Pre-scans all LoadFont instructions so font descriptions are known before any
			// ActivateFont is reached.
			for(Ins origIns : originalStream) {
				if(origIns.op == Ins.Opcode.LoadFont) {
					loadFont(origIns.desc, origIns.iarg);
				}
			}
		}

		/**
		 * Retrieves a sub font for the given font index,
		 * may add a LoadFont instruction to the front of progStream
		 * @return index of the sub font
		 */
		public int getSub(int idx) {
			// Reuse a previously generated sub font
			int subbedIdx = subbedFont.get(idx);
			if(subbedIdx != -1) return subbedIdx;

			// Otherwise, generate a new font index

			// Create a subedFontDesc from old one
			final FontDesc orig = loadedFonts.get(idx);
			// idx must have been loaded earlier. Size is 0.583 of the original, e.g. 24 gives
			// 13.992; a sub of a sub font shrinks again.
			final FontDesc sub = new FontDesc(orig.fontFamily, orig.fontStyle,
					orig.fontSize * 0.583,
					orig.freetypePath, orig.freetypeSlot);

			// Use the next free font index for the sub font
			subbedIdx = loadedFonts.size();
			loadFont(sub, subbedIdx);
			subbedFont.set(idx, subbedIdx);
			// Added at the front so the font is loaded before any ActivateFont that uses it.
			progStream.addFirst(new Ins(Ins.Opcode.LoadFont).withDesc(sub).withi(subbedIdx));
			return subbedIdx;
		}

		public FontDesc getDesc(int idx) {
			return loadedFonts.get(idx);
		}
	}

	private static class ModItem {
		Ins.Opcode op; // The corresponding End opcode
		double origYShift;
		int origFont;
	}


	public static List<Ins> analyze(final List<Ins> prog) {
		LinkedList<Ins> modified = new LinkedList<>();

		ArrayList<ModItem> stack = new ArrayList<>();
		SubFontGenerator gen = new SubFontGenerator(modified, prog);
		// An ActivateFont must precede any sub/sup marker or decomposed character; otherwise
		// getDesc(-1) throws.
		int currentFont = -1;
		double currentYShift = 0.0;

		for(Ins origIns : prog) {
			if(origIns.op == Ins.Opcode.ActivateFont) {
				currentFont = origIns.iarg;
				modified.add(origIns);

			} else if(origIns.op == Ins.Opcode.Atom) {
				boolean foundDecomposables = false;
				String word = origIns.sarg;
				int startPos = origIns.startPos;
				Ins lastDecomposed = null;
				Ins nonBreakTo = null;

				// Process 'word': Subdivide into atoms, insert sub sequences if needed
				for(int i=0; i<word.length(); i++) {
					char c = word.charAt(i);
					CharacterDecomposition.Decomposition decomposition = CharacterDecomposition.find(c);
					if(decomposition != null) {
						// Split into the part before the character and the rest after it
						String leadingStr = word.substring(0,i);
						String restStr = word.substring(i+1, word.length());

						if(leadingStr.length() > 0) {
							// Create an atom for the part before the decomposed character
							Ins ni = new Ins(Ins.Opcode.Atom).with(leadingStr).withStartPos(startPos);

							// Keep track of non-break chains
							if(nonBreakTo != null) {
								nonBreakTo.nextNonBreakTo = ni;
								ni.prevNonBreakTo = nonBreakTo;
							}
							nonBreakTo = ni;
							ni.hasWS = false;

							modified.add(ni);
							startPos += leadingStr.length();
						}
						String decomposedWord = "";
						for(Character dec : decomposition.characters) {
							decomposedWord += dec;
						}
						// Shift is 0.33 of the current font size, negative (upwards) for SUPER,
						// e.g. size 24 gives -7.92.
						final double yShiftDiff = 0.33 * gen.getDesc(currentFont).fontSize * (decomposition.method == CharacterDecomposition.Method.SUPER ? -1 : 1);
						currentYShift += yShiftDiff;

						modified.add(new Ins(Ins.Opcode.ActivateFont).withi(gen.getSub(currentFont)));
						modified.add(new Ins(Ins.Opcode.SetYShift).with(currentYShift));
						lastDecomposed = new Ins(Ins.Opcode.Atom).with(decomposedWord).withStartPos(startPos);
						lastDecomposed.hasWS = false; // No white space follows within the word
						// Keep track of non-break chains
						if(nonBreakTo != null) {
							nonBreakTo.nextNonBreakTo = lastDecomposed;
							lastDecomposed.prevNonBreakTo = nonBreakTo;
						}
						nonBreakTo = lastDecomposed;
						modified.add(lastDecomposed);
						// Font and shift are restored right away so only the one decomposed
						// character is raised or lowered.
						currentYShift -= yShiftDiff;
						modified.add(new Ins(Ins.Opcode.ActivateFont).withi(currentFont));
						modified.add(new Ins(Ins.Opcode.SetYShift).with(currentYShift));
						word = restStr;
						// word now holds only the rest, so scanning restarts at its first
						// character.
						i = -1; // Next round starts at 0 again
						foundDecomposables = true;

						// Note, we increase startPos but we don't care about the accurate
						// position of the now super or subscripted char
						// As the cursor-pos is supposed to retrieved via hit-testing
						// its value is pretty pointless
						startPos++; // skip decomposed char
					}
				}

				if(foundDecomposables) {
					// Emit remainder of word
					if(word.length() > 0) {
						Ins lastAtom = new Ins(Ins.Opcode.Atom).with(word).withStartPos(startPos);
						// The final piece ends the former word.
						lastAtom.hasWS = true; // This was previously part of Atom's word
						// Keep track of non-break chains
						if(nonBreakTo != null) {
							nonBreakTo.nextNonBreakTo = lastAtom;
							lastAtom.prevNonBreakTo = nonBreakTo;
						}
						modified.add(lastAtom);
					} else if(lastDecomposed != null) {
						lastDecomposed.hasWS = true; // This was previously part of Atom's word
					}
				} else {
					// If there was nothing decomposed: Emit original instruction instead
					modified.add(origIns);
				}
			} else if(origIns.op == Ins.Opcode.SubStart || origIns.op == Ins.Opcode.SupStart) {
				// On sub/superscript, switch to new font IDs
				ModItem mod = new ModItem();
				// Stores the End opcode that closes this item, so matching is a direct comparison.
				mod.op = origIns.op == Ins.Opcode.SubStart ? Ins.Opcode.SubEnd : Ins.Opcode.SupEnd;
				mod.origFont = currentFont;
				mod.origYShift = currentYShift;
				stack.add(mod);
				// Same sign rule as for decomposed characters: SubStart moves down (+), SupStart
				// up (-).
				currentYShift += 0.33 * gen.getDesc(currentFont).fontSize * (origIns.op == Ins.Opcode.SubStart ? 1 : -1);
				currentFont = gen.getSub(currentFont);
				modified.add(new Ins(Ins.Opcode.ActivateFont).withi(currentFont));
				modified.add(new Ins(Ins.Opcode.SetYShift).with(currentYShift));
			} else if(origIns.op == Ins.Opcode.SubEnd || origIns.op == Ins.Opcode.SupEnd) {
				// Find according modification item and return to its old font IDs
				// If there was no matching modification item, ignore that end tag
				boolean foundMatching = false;
				int idx;
				// Searches from the top for the most recent open item of the same kind; an
				// unmatched end tag is ignored.
				for(idx = stack.size()-1; idx >= 0; idx--) {
					if(stack.get(idx).op == origIns.op) {
						ModItem mod = stack.get(idx);
						currentYShift = mod.origYShift;
						currentFont = mod.origFont;
						modified.add(new Ins(Ins.Opcode.ActivateFont).withi(currentFont));
						modified.add(new Ins(Ins.Opcode.SetYShift).with(currentYShift));
						foundMatching = true;
						break;
					}
				}
				if(foundMatching) {
					// If matching was found, remove it and all items above it from the stack
					while(stack.size() > idx) {
						stack.remove(stack.size()-1);
					}
				}
			} else if(origIns.op == Ins.Opcode.SetYShift) {
				modified.add(origIns);
				// An explicit shift replaces the running value, so later sub/sup shifts build on
				// it.
				currentYShift = origIns.darg;
			} else {
				modified.add(origIns);
			}
		}

		return modified;
	}
}
