/*
 * Models a single typesetting instruction as a mutable record: an opcode plus generic argument
 * slots (darg, sarg, iarg, barg, desc, col) whose meaning depends on the opcode, along with layout
 * state such as position, line number and non-break links. Instructions are built by chaining the
 * with-methods, each of which sets one slot and returns the same object. The copy constructor
 * produces a shallow duplicate. toString gives a readable form for debug output.
 */
package de.zendemex.mtsdk.core.typography;

import de.zendemex.mtsdk.core.typography.fonts.FontDesc;
import de.zendemex.mtsdk.core.typography.markup.Tag;

/**
 * A text program instruction
 *
 */
public class Ins {
	/**
	 * SubStart/SubEnd and SupStart/SupEnd come in pairs that bracket a run of text.
	 */
	public enum Opcode {
		Atom,
		Comment,
		ActivateFont,
		LoadFont,
		BreakPar, BreakLine, BreakLineFromLI,
		SetLeadMul,
		SetColor,
		SetMarginTop, SetMarginBottom, SetLineHeight,
		SetUnderline, SetYShift, SetLeading, SetMarginLeft,
		SetBulletText, SetBulletColor, SetBulletFont,
		SetUnderlineColor, SetUnderlineWidth, SetUnderlineOffset,
		SubStart, SubEnd,
		SupStart, SupEnd,
		SetLetterSpacing
	};

	public Opcode op;// An opcode

	public Ins(Opcode op) {
		this.op = op;
	}

	/**
	 * Only px and py are set here; every other field keeps its declared default, e.g. darg 0.0 and
	 * whiteFollow -1e11.
	 */
	public Ins(Opcode op, double withX, double withY) {
		this.op = op;
		this.px = withX;
		this.py = withY;
	}

	/**
	 * The copy is shallow: desc, col and the prevNonBreakTo/nextNonBreakTo links refer to the same
	 * objects as in the source instruction.
	 */
	public Ins(Ins with) {
		this.op = with.op;
		this.darg = with.darg;
		this.sarg = with.sarg;
		this.barg = with.barg;
		this.iarg = with.iarg;
		this.desc = with.desc;
		this.whiteFollow = with.whiteFollow;
		this.dir = with.dir;
		this.col = with.col;
		this.ascender = with.ascender;
		this.px = with.px;
		this.py = with.py;
		this.leadMul = with.leadMul;
		this.lineNo = with.lineNo;
		this.hasWS = with.hasWS;
		this.baseEmbedingDir = with.baseEmbedingDir;
		this.startPos = with.startPos;
		this.prevNonBreakTo = with.prevNonBreakTo;
		this.nextNonBreakTo = with.nextNonBreakTo;
	}

	/**
	 * Each setter returns this so an instruction can be built in one expression, e.g. new
	 * Ins(Opcode.LoadFont).withDesc(d).withi(3).
	 */
	public Ins with(String s) { this.sarg = s; return this; }
	public Ins with(double d) { this.darg = d; return this; }
	public Ins with(boolean b) { this.barg = b; return this; }
	/**
	 * This is named withi because an int passed to with would widen to double, pick with(double)
	 * and set darg instead of iarg.
	 */
	public Ins withi(int i) { this.iarg = i; return this; }
	public Ins withDesc(FontDesc d) { this.desc = d; return this; }
	public Ins withCol(GlyphColor c) { this.col = c; return this; }
	public Ins withStartPos(int startPos) { this.startPos = startPos; return this; }

	@Override
	public String toString() {
		// Each branch prints only the slot its opcode uses, e.g. an Atom with sarg "ab" and darg
		// 2.0 prints ATOM('ab', 2.0).
		if(Opcode.Atom == op) {
			return "ATOM('" + sarg + "', " + darg + ")";
		}
		if(Opcode.Comment == op) {
			return "comment '" + sarg + "'";
		}
		if(Opcode.BreakPar == op) {
			return "BRK";
		}
		if(Opcode.SetLeadMul == op) {
			return "lead_multiplicator=" + darg;
		}
		if(Opcode.ActivateFont == op) {
			return "FONT(" + iarg + ")";
		}
		if(Opcode.SetColor == op) {
			return "COL" + "(" + col + ")";
		}
		if(Opcode.LoadFont == op) {
			return "load: " + desc + " -> " + iarg;
		}
		if(Opcode.SetMarginBottom == op) {
			return "MARGIN-BOTTOM(" + darg + ")";
		}
		if(Opcode.SetMarginTop == op) {
			return "MARGIN-TOP(" + darg + ")";
		}
		if(Opcode.SetLineHeight == op) {
			return "lineheight: " + darg;
		}
		if(Opcode.SetUnderline == op) {
			return "UNDERLINE";
		}
		if(Opcode.BreakLine == op) {
			return "LINE-BREAK";
		}
		if(Opcode.SetLeading == op) {
			return "SET-LEADING(" + darg + ")";
		}
		if(Opcode.SetMarginLeft == op) {
			return "MARGIN-LEFT(" + darg + ")";
		}
		if(Opcode.SetBulletText == op) {
			return "BULLET-TEXT(" + sarg + ")";
		}
		if(Opcode.SetBulletColor == op) {
			return "BULLET-COLOR(" + col + ")";
		}
		if(Opcode.SetBulletFont == op) {
			return "BULLET-FONT(" + iarg + ")";
		}
		if(Opcode.SetUnderlineColor == op) {
			return "UNDERLINE-COLOR(" + col + ")";
		}

		// Opcodes without a branch above reach this line, e.g. SetYShift prints [ToString
		// undefined SetYShift].
		return "[ToString undefined " + op + "]";
	}

	public double darg = 0.0;// A single double argument
	public String sarg; // A single string argument
	public int startPos; // Refers to the char idx in the original string
	public boolean barg;
	public int iarg; // A (font) index, depend on opcode
	public FontDesc desc; // Used for font loading
	public double whiteFollow = -1e11; // Some measures
	public GlyphColor col; // A color
	public int dir; // Text direction

	public int lineNo; // Line numbers
	public int baseEmbedingDir;

	public double leadMul; // Additional leading multiplicator
	public boolean hasWS; // Whether ends with white space or CR etc.

	public Tag tag;

	public Ins prevNonBreakTo; // During line breaking, used for back pointers
	public Ins nextNonBreakTo; // Same as above

	/**
	 * These are filled only by the three-argument constructor or copied by the copy constructor.
	 */
	public double px, py; // Literal pixel positions
	public double ascender; // Distance from top to baseline
}
