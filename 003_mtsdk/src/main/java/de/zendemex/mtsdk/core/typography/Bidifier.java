package de.zendemex.mtsdk.core.typography;

import android.icu.text.ArabicShaping;

import java.text.Bidi;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sets a Bidi level on every Atom instruction and splits atoms whose text changes level into one
 * atom per run.
 */
public class Bidifier {
	/**
	 * Joins consecutive atoms with single spaces so Bidi sees the whole paragraph; e.g. atoms "ab"
	 * and "cd" give "ab cd" with starts 0 and 3.
	 */
	public static class Paragraph {
		private class AtomDesc {
			public Ins atom;
			public int startIdx;
			public AtomDesc(Ins atom, int startIdx) { this.atom = atom; this.startIdx = startIdx; }
		};
		private ArrayList<AtomDesc> adesc = new ArrayList<AtomDesc>();
		private StringBuilder textBlock = new StringBuilder();

		public void AddAtom(Ins atom) {
			assert atom.op == Ins.Opcode.Atom;
			if (textBlock.length() != 0)
				textBlock.append(' ');
			// Taken after the separator, so it is the offset of the atom's first character in the
			// block.
			adesc.add(new AtomDesc(atom, textBlock.length()));
			textBlock.append(atom.sarg);
		}

		public Ins GetAtom(int idx) {
			return adesc.get(idx).atom;
		}

		public int GetStart(int idx) {
			return adesc.get(idx).startIdx;
		}

		public String AsBlock() {
			return textBlock.toString();
		}

		public int NAtoms() {
			return adesc.size();
		}
	}

	/** Builds a list of paragraphs from the input list */
	private static List<Paragraph> buildParagraphList(List<Ins> prog) {
		ArrayList<Paragraph> pars = new ArrayList<Paragraph>();
		Paragraph curPar = null;
		for (Ins i : prog) {
			if (curPar == null) {
				curPar = new Paragraph();
				pars.add(curPar);
			}

			// A break closes only a paragraph that already holds atoms, so repeated breaks add no
			// empty paragraphs; non-atom opcodes are skipped here but analyze still copies them to
			// the output.
			if (i.op == Ins.Opcode.BreakPar && curPar.NAtoms() != 0) {
				curPar = null;
				continue;
			} else if (i.op == Ins.Opcode.Atom) {
				curPar.AddAtom(i);
			}
		}
		return pars;
	}

	/** Debug print a paragraph */
	private static void debugPrintParagraph(Paragraph p) {
		System.out.println("Paragraph {" + p.AsBlock() + "}");
	}

	/** Runs in input a list of instructions and
	 *  transforms it run through the Bidi transformation of Java
	 *  which will do two things: First, the text direction of all
	 *  instructions is explicitly set.
	 *  In addition, this pass is used to split Atoms with mixed directions into
	 *  several single directional atoms.
	 *
	 *  Returns a list with updated instruction stream.
	 *
	 *  @param prog	Input program to modify
	 *  @param baseDirection "rl" or "lr" to determine base embedding direction
	*/
	public static List<Ins> analyze(List<Ins> prog, String baseDirection) {
		// Any value other than "lr" or "rl" lets Bidi take the direction from the first strong
		// character, defaulting to left-to-right; a null argument throws.
		int defaultDirection = Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT;
		if (baseDirection.equals("lr")) {
			defaultDirection = Bidi.DIRECTION_LEFT_TO_RIGHT;
		} else if (baseDirection.equals("rl")) {
			defaultDirection = Bidi.DIRECTION_RIGHT_TO_LEFT;
		}

		// First, let's decompose our instruction stream into
		// paragraphs
		List<Paragraph> pars = buildParagraphList(prog);

		// Now loop over the paragraphs and do bidi magic
		ArabicShaping newShaper = new ArabicShaping(ArabicShaping.LETTERS_SHAPE);
		ArrayList<Ins> out = new ArrayList<Ins>();
		Iterator<Ins> origIterator = prog.listIterator();
		for (Paragraph p : pars) {
			String fullText = p.AsBlock();

			Bidi bidi = new Bidi(fullText, defaultDirection);
			if (DebugUtility.shallDebugBidi()) {
				debugPrintParagraph(p);

				assert (fullText.length() == bidi.getLength());
				System.out.println("Bidi: " + bidi.toString());
			}

			// Levels are Bidi embedding levels: even means left-to-right, odd right-to-left.
			int baseEmbedDir = bidi.getBaseLevel();

			// Loop over all atoms of the paragraph
			for (int aIdx = 0; aIdx < p.NAtoms(); aIdx++) {
				Ins curAtom = p.GetAtom(aIdx);
				// Kept unshaped so run boundaries below index the same text whose positions the
				// Bidi levels describe.
				String curText = curAtom.sarg;

				// Determine the text direction. If it is not consistent
				// throughout the text of p[i], then we need to do some
				// further splitups
				int firstCharIdx = p.GetStart(aIdx);
				int firstCharLevel = bidi.getLevelAt(firstCharIdx);

				// First, synchronize instructions
				while (out.size() == 0 || out.get(out.size() - 1) != curAtom)
					out.add(origIterator.next());
				assert curAtom == out.get(out.size() - 1);

				// Check whether everything has a uniform direction
				boolean simpleCase = true;
				for (int cIdx = 0; cIdx < curText.length(); cIdx++) {
					if (firstCharLevel != bidi.getLevelAt(firstCharIdx + cIdx)) {
						simpleCase = false;
						break;
					}
				}

				// Shortcut for uniform direction
				if (simpleCase) {
					// Atoms are changed in place, so the instances in prog also see the new dir,
					// sarg and hasWS.
					curAtom.dir = firstCharLevel;
					curAtom.baseEmbedingDir = baseEmbedDir;
					curAtom.sarg = newShaper.shape(curAtom.sarg);
				} else {
					boolean hadWSInFirstPlace = curAtom.hasWS;

					curAtom.dir = firstCharLevel;
					curAtom.baseEmbedingDir = baseEmbedDir;

					curAtom.sarg = newShaper.shape(curAtom.sarg);
					// Cleared before any piece is made; only the last piece gets the original flag
					// back.
					curAtom.hasWS = false;
					int cdir = firstCharLevel;
					int lastSub = 0;
					Ins wAtom = curAtom;
					// Example: levels 0,0,1,1 leave the first two characters in curAtom at level 0
					// and add one atom at level 1 for the rest.
					for (int pos = 0; pos < curText.length(); pos++) {
						int tdir = bidi.getLevelAt(firstCharIdx + pos);
						if (cdir != tdir) {
							String t = curText.substring(lastSub, pos);
							// The first run reuses the original atom, which synchronization
							// already placed in out.
							if (wAtom == curAtom) {
								curAtom.sarg = newShaper.shape(t);
								// Following runs get atoms of their own
								wAtom = null;
							} else {
								wAtom = new Ins(curAtom);
								wAtom.dir = cdir;
								wAtom.sarg = newShaper.shape(t);
								out.add(wAtom);
							}

							cdir = tdir;
							lastSub = pos;
						}
					}

					// And finish up with the last one
					{
						String t = curText.substring(lastSub);
						wAtom = new Ins(curAtom);
						wAtom.dir = cdir;
						wAtom.sarg = newShaper.shape(t);
						wAtom.hasWS = hadWSInFirstPlace;
						out.add(wAtom);
					}
				}
			}
		}
		while (origIterator.hasNext())
			out.add(origIterator.next());
		return out;
	}
}
