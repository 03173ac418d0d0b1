/*
 * Turns a typeset text program into textured glyph quads and draws them with a distance-field
 * shader, then draws the underlines as plain coloured quads. The constructor walks each line's
 * prepend atom and then its characters, lays every glyph out once and keeps the results in a list.
 * A font is acquired only when the font index changes, and the previous one is released first. The
 * shader program and its uniform locations are static: the first display of any instance builds
 * them, and later displays reuse them. Each display restores the previously bound program after
 * drawing the glyphs and before drawing the underlines.
 */
package de.zendemex.mtsdk.core.typography.renderers.dfield;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.Transformation;
import de.zendemex.mtsdk.core.typography.GlyphColor;
import de.zendemex.mtsdk.core.typography.RenderBackend;
import de.zendemex.mtsdk.core.typography.fonts.Font;
import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography.fonts.FontFactory;
import de.zendemex.mtsdk.core.typography.layout.Character;
import de.zendemex.mtsdk.core.typography.layout.Line;
import de.zendemex.mtsdk.core.typography.layout.TextTypesettingProg;
import de.zendemex.mtsdk.core.util.GLUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class DistanceBackend extends RenderBackend {
	/**
	 * Shared atlas that supplies each glyph's texture region and metrics through get and
	 * bindAsTexture.
	 */
	static Atlas atlas = Atlas.getInstance();

	public final int EDT_PRESCALE = 4;
	public final static double EDT_DIST_TO_ATLASNORMALIZED = 0.02;

	ArrayList<PositionedGlyph> glyphs = new ArrayList<PositionedGlyph>();

	private FontFactory curFontFactory = null;
	private Font ft = null;
	/**
	 * Starts at -1 so that a character with any other font index loads its font first.
	 */
	private int curFontIdx = -1;
	private double scaleAdjust = 1;
	private double underlinePos = 0;
	private double underlineThickness = 0;
	private double ascale = 1;
	
	/**
	 * Appends one PositionedGlyph per character, converting atlas metrics to layout units with the
	 * current font's scale. For example, a font size of 36 gives ascale = 18 / 36 = 0.5.
	 */
	private void initChars(TextTypesettingProg prog, List<Character> chars) throws FontException {
		for (Character tc : chars) {
			if(tc.atom.fontIdx != curFontIdx) {
				// Releasing before acquiring keeps at most one font held; the constructor releases
				// the last one.
				if(curFontFactory != null && ft != null)
					curFontFactory.release(ft);
				curFontFactory = prog.getFonts().get(tc.atom.fontIdx);
				curFontIdx = tc.atom.fontIdx;
				ft = curFontFactory.acquire();
				// Atlas metrics are stored at a normalized size, so they are divided by that size
				// and multiplied by the real font size.
				scaleAdjust = 1/Atlas.FONT_SIZE_NORMALIZATION * curFontFactory.getSize();
				ascale = 18.0 / curFontFactory.getSize();
				underlinePos = ft.getUnderlinePosition();
				underlineThickness = ft.getUnderlineThickness();
			}
			AtlasElement ae = atlas.get(curFontFactory, tc.c);
			PositionedGlyph g = new PositionedGlyph(ae);
			double adjustedAdvanceX = ae.getAdvanceX()*scaleAdjust;

			g.xoff = tc.x;
			g.yoff = tc.y;
			// Only the width takes horizontalGlyphScale; the height is unaffected.
			g.w = ae.getAtlasWidth()/ae.getImageCorrectionX()*scaleAdjust * tc.atom.horizontalGlyphScale;
			g.h = ae.getAtlasHeight()/ae.getImageCorrectionY()*scaleAdjust;
			double xoff = ae.getGlyphOffX() * scaleAdjust;
			// With the subtraction of g.h below, this reduces to -glyphOffY * scaleAdjust, because
			// g.h is the same corrected height times scaleAdjust.
			double yoff = (ae.getAtlasHeight()/ae.getImageCorrectionY() - ae.getGlyphOffY()) * scaleAdjust;
			yoff -= g.h;
			
			// remove insets for crisper rendering
			xoff -= ae.getGlyphInsetX() * scaleAdjust;
			yoff -= ae.getGlyphInsetY() * scaleAdjust;
			
			// The corners are rotated about the character origin, and so is the offset, so the
			// whole box pivots around (tc.x, tc.y). At 90 degrees (sin 1, cos 0) the corners are
			// (0,0), (0,-w), (h,-w) and (h,0).
			if(tc.angle != 0) {
				double sin = Math.sin(Math.toRadians(tc.angle));
				double cos = Math.cos(Math.toRadians(tc.angle));
				g.vertices = new double[8];
				g.vertices[0] = 0.0;
				g.vertices[1] = 0.0;
				g.vertices[2] = 0.0 + g.w*cos;
				g.vertices[3] = 0.0 + -g.w*sin;
				g.vertices[4] = 0.0 + g.w*cos + sin*g.h;
				g.vertices[5] = 0.0 + -g.w*sin + cos*g.h;
				g.vertices[6] = 0.0 + sin*g.h;
				g.vertices[7] = 0.0 + cos*g.h;
				
				double _xoff = xoff;
				double _yoff = yoff;
				xoff = _xoff*cos + sin*_yoff;
				yoff = -_xoff*sin + cos*_yoff;				
			}
			g.xoff += xoff;
			g.yoff += yoff;

			// A thickness of 0 makes drawUnderline skip the run, unless the atom sets its own
			// underlineWidth.
			g.underlinePos = tc.y-underlinePos;
			g.underlineThickness = tc.atom.underline ? underlineThickness : 0;
			g.typox = tc.x;
			// The underline uses the scaled advance rather than the glyph box, so runs join across
			// glyph gaps.
			g.typowidth = adjustedAdvanceX;
			g.ascale = ascale;
			g.tc  = tc;

			glyphs.add(g);
		}
	}

	/**
	 * Prepend-atom characters are added before the line's own characters, which fixes their draw
	 * and underline order.
	 */
	public DistanceBackend(TextTypesettingProg prog) throws FontException {
		for(Line line: prog.getLines()) {
			if(line.prependAtom != null) {
				initChars(prog, line.prependAtom.getChars());
			}
			initChars(prog,  line.getChars());
		}
		if(curFontFactory != null && ft != null) {
			curFontFactory.release(ft);
		}
	}

	/**
	 * Checks the compile status for shaders and the link status otherwise. On failure it prints
	 * the info log to stderr and returns true.
	 */
	private boolean printObjLogIfNeeded(GL2 gl, int obj) {
		boolean isShader = gl.glIsShader(obj);
		IntBuffer intBuffer = IntBuffer.allocate(1);

		if(isShader)
			gl.glGetShaderiv(obj, GL2.GL_COMPILE_STATUS, intBuffer);
		else
			gl.glGetProgramiv(obj, GL2.GL_LINK_STATUS, intBuffer);

		if(intBuffer.get(0) != GL2.GL_TRUE) {
			if(isShader)
				gl.glGetShaderiv(obj, GL2.GL_INFO_LOG_LENGTH, intBuffer);
			else
				gl.glGetProgramiv(obj, GL2.GL_INFO_LOG_LENGTH, intBuffer);
			int size = intBuffer.get(0);
			System.err.println("Log {");
			if(size > 0) {
				ByteBuffer byteBuffer = ByteBuffer.allocate(size);
				if(isShader)
					gl.glGetShaderInfoLog(obj, size, intBuffer, byteBuffer);
				else
					gl.glGetProgramInfoLog(obj, size, intBuffer, byteBuffer);
				for(byte b : byteBuffer.array()) {
					System.err.print((char)b);
				}
				System.err.println("}");
			} else {
				System.out.println("unknown");
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the whole stream in chunks of 1024 characters using the platform default charset. An
	 * IOException prints a message and yields an empty string.
	 */
	public static String readURL(URL filePath) {
        try {
            StringBuffer fileData = new StringBuffer(1000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(filePath.openStream()));
            char[] buf = new char[1024];
            int numRead=0;
            while( (numRead=reader.read(buf)) != -1) {
                fileData.append(String.valueOf(buf, 0, numRead));
                buf = new char[1024];
            }
            reader.close();
            return fileData.toString();
        } catch (IOException ex) {
            System.err.println("Couldn't read: " + filePath);
        }
        return "";
    }
	
	/**
	 * glProg stays -1 until initGL has run.
	 */
	static int glProg = -1, glFS, glVS, glGlyphColorUni, glScaleUni;

	/**
	 * Uniform locations are looked up only after linking, because they require a linked program.
	 */
	private void initGL(GL2 gl) {
		String vsSrc = readURL(this.getClass().getResource("dfield-vs.glsl"));
		String fsSrc = readURL(this.getClass().getResource("dfield-fs.glsl"));

		glProg = gl.glCreateProgram();
        glVS = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
        glFS = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

        gl.glShaderSource(glVS, 1, new String[] {vsSrc}, new int[] {vsSrc.length()}, 0);
        gl.glCompileShader(glVS);
        printObjLogIfNeeded(gl, glVS);
        gl.glShaderSource(glFS, 1, new String[] {fsSrc}, new int[] {fsSrc.length()}, 0);
        gl.glCompileShader(glFS);
        printObjLogIfNeeded(gl, glFS);
        gl.glAttachShader(glProg, glVS);
        gl.glAttachShader(glProg, glFS);
        gl.glLinkProgram(glProg);
        gl.glValidateProgram(glProg);
        printObjLogIfNeeded(gl, glProg);

        glGlyphColorUni = gl.glGetUniformLocation(glProg, "glyphColor");
        glScaleUni = gl.glGetUniformLocation(glProg, "glyphScale");
	}
	
	@Override
	public void display(GL2 gl, float alpha, Transformation nowGL, double scrolly, double maxy) {
		if(glProg < 0)
			initGL(gl);

		GLUtils.normalBlending(gl);

		int oldProgramId = 0;
		int[] old = new int[1];
		// The previously bound program is saved so that the finally block can restore it even if
		// drawing throws.
		gl.glGetIntegerv(GL2.GL_CURRENT_PROGRAM, old, 0);
		oldProgramId = old[0];

		// line the dimensions up for dfield glyphs
		try {
			gl.glUseProgram(glProg);
			// The value is divided by the view scale, so it changes with zoom; both components are
			// sent as fixed multiples of it.
			float magic = (float) (Atlas.AA_MAGIC / nowGL.scale);
			gl.glUniform2f(glScaleUni, magic*1.4f, magic*0.755f);

			atlas.bindAsTexture(gl);
			
			GlyphColor lastCol = null;
			gl.glBegin(GL2.GL_QUADS);
			for(PositionedGlyph g : glyphs) {
				// Spaces and glyphs whose atlas region isn't ready get no quad, but they still
				// take part in the underline pass below.
				if(g.tc.c == ' ' || !g.atlasElement.isReady())
					continue;
				// Texture coordinates are normalized by the atlas size. For example, posX 128 and
				// width 64 in a 1024-wide atlas give tx1 = 0.125 and tx2 = 0.1875.
				double tx1 = g.atlasElement.getAtlasPosX() / (double) atlas.getWidth();
				double tx2 = tx1 + g.atlasElement.getAtlasWidth() / (double) atlas.getWidth();
				double ty1 = g.atlasElement.getAtlasPosY() / (double) atlas.getHeight();
				double ty2 = ty1 + g.atlasElement.getAtlasHeight() / (double) atlas.getHeight();
				// the glyph color is a uniform, so the quad batch must be restarted on color change
				if(lastCol == null || !lastCol.equals(g.tc.atom.color)) {
					// On the first glyph this closes the vertex-less batch opened before the loop.
					gl.glEnd();
					lastCol = g.tc.atom.color;
					gl.glUniform4f(glGlyphColorUni, lastCol.R, lastCol.G, lastCol.B, alpha);
					gl.glBegin(GL2.GL_QUADS);
				}
				
				if(g.vertices != null) {
					// The third texture coordinate passes the glyph's ascale to the shader.
					gl.glTexCoord3d(tx1, ty1, g.ascale);
					gl.glVertex2d(g.xoff + g.vertices[0], g.yoff + g.vertices[1]); // top-left
					gl.glTexCoord3d(tx2, ty1, g.ascale);
					gl.glVertex2d(g.xoff + g.vertices[2], g.yoff + g.vertices[3]); // top-right
					gl.glTexCoord3d(tx2, ty2, g.ascale);
					gl.glVertex2d(g.xoff + g.vertices[4], g.yoff + g.vertices[5]); // bottom-right
					gl.glTexCoord3d(tx1, ty2, g.ascale);
					gl.glVertex2d(g.xoff + g.vertices[6], g.yoff + g.vertices[7]); // bottom-left
				} else {
					gl.glTexCoord3d(tx1, ty1, g.ascale);
					gl.glVertex2d(g.xoff, g.yoff); // top-left
					gl.glTexCoord3d(tx2, ty1, g.ascale);
					gl.glVertex2d(g.xoff + g.w, g.yoff); // top-right
					gl.glTexCoord3d(tx2, ty2, g.ascale);
					gl.glVertex2d(g.xoff + g.w, g.yoff + g.h); // bottom-right
					gl.glTexCoord3d(tx1, ty2, g.ascale);
					gl.glVertex2d(g.xoff, g.yoff + g.h); // bottom-left
				}
			}
			gl.glEnd();
		} finally {
			gl.glUseProgram(oldProgramId); // restore
		}
		// The run state starts at thickness 0 with no colour, so the first glyph always flushes an
		// empty run that draws nothing.
		double curThickness = 0;
		double curUPos = 0;
		GlyphColor curCol = null;

		double firstLeft = 0;
		double lastRight = 0;
		// merge adjacent underlines with same parameters into one
		// spanning the whole stretch
		for(int i=0; i<glyphs.size(); ++i) {
			PositionedGlyph g = glyphs.get(i);
			double x = g.typox;
			double w = g.typowidth;
			double y = g.underlinePos + g.tc.atom.underlineOffset;
			double h = g.tc.atom.underlineWidth > 0 ? g.tc.atom.underlineWidth : g.underlineThickness;
			GlyphColor col = g.tc.atom.underlineColor != null ? g.tc.atom.underlineColor : g.tc.atom.color;
			// With glyphs A and B sharing parameters, the flush at B draws A's span, and the call
			// after the loop then draws B's span as its own quad.
			boolean lastGlyph = i == glyphs.size()-1;

			// line must change parameters, flush buffered one
			if(h != curThickness || y != curUPos || lastGlyph || (curCol != null && !curCol.equals(col))) {
				drawUnderline(gl, firstLeft, lastRight, curUPos, curThickness, curCol, alpha);
				firstLeft = x;
				lastRight = x;
			}
			curThickness = h;
			curUPos = y;
			curCol = col;
			// Spaces don't extend the run, so trailing spaces stay un-underlined, while a later
			// non-space character stretches the run over interior spaces.
			if(g.tc.c != ' ')
				lastRight = x+w;
		}

		drawUnderline(gl, firstLeft, lastRight, curUPos, curThickness, curCol, alpha);
	}

	/**
	 * Draws a fixed-function quad from l to r and from t to t + thickness. A non-positive
	 * thickness, as in the initial empty run with its null colour, draws nothing.
	 */
	private void drawUnderline(GL2 gl, double l, double r, double t, double thickness, GlyphColor col, float alpha) {
		if(thickness > 0) {
			double spanX1 = l;
			double spanX2 = r;
			double spanY1 = t;
			double spanY2 = t+thickness;
			gl.glColor4f(col.R, col.G, col.B, alpha);
			gl.glBegin(GL2.GL_QUADS);
			gl.glVertex2d(spanX1, spanY1); // top-left
			gl.glVertex2d(spanX2, spanY1); // top-right
			gl.glVertex2d(spanX2, spanY2); // bottom-right
			gl.glVertex2d(spanX1, spanY2); // bottom-left
			gl.glEnd();		
		}
	}
}
