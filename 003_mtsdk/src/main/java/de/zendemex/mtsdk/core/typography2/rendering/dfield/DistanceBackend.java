/*
 * Draws a tree of rendering elements as textured quads that sample glyph distance fields from the
 * shared atlas through a shader. Construction walks the tree once, acquiring each font factory's
 * font in turn and attaching a DistanceBackendGlyph with size and position to every character
 * element. Each display call binds the shader and atlas, walks the tree again with this object as
 * callback, and batches consecutive glyphs into one GL_QUADS run, closing the run around style
 * elements. The color uniform is uploaded only when the style color changes.
 */
package de.zendemex.mtsdk.core.typography2.rendering.dfield;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.canvas.Transformation;
import de.zendemex.mtsdk.core.typography.fonts.Font;
import de.zendemex.mtsdk.core.typography.fonts.FontException;
import de.zendemex.mtsdk.core.typography2.data.rendering.CharacterElement;
import de.zendemex.mtsdk.core.typography2.data.rendering.RenderingElement;
import de.zendemex.mtsdk.core.typography2.fonts.FontFactory;
import de.zendemex.mtsdk.core.typography2.rendering.Renderer;
import de.zendemex.mtsdk.core.typography2.rendering.RenderingState;
import de.zendemex.mtsdk.core.typography2.utils.ElementIterator;
import de.zendemex.mtsdk.core.typography2.utils.ElementTreeIterator;
import de.zendemex.mtsdk.core.util.GLUtils;
import de.zendemex.mtsdk.core.util.gl.ShaderProgram;
import de.zendemex.mtsdk.util.StreamUtil;

public class DistanceBackend extends Renderer implements ElementIterator.ElementCallback<RenderingElement>
{
    static DistanceFieldAtlas     atlas                  = DistanceFieldAtlas.getInstance();
    public final int              EDT_PRESCALE           = 4;
    public final static double    EDT_DIST_TO_ATLASNORMALIZED    = 0.02;
    /**
     * Shader and uniform locations are static, created by initGL on the first display call and
     * reused by every instance.
     */
    private static ShaderProgram  shader;
    private static int            glGlyphColorUni;
    private static int            glScaleUni;

    private final ElementTreeIterator<RenderingElement> iterator;
    private final RenderingElement root;

    private final DistanceRenderingState renderingState = new DistanceRenderingState();

    /**
     * Rendering state used while iterating over the elements
     */
    private static class DistanceRenderingState extends RenderingState
    {
        MtCanvas canvas;
        GL2 gl;
        /**
         * True between glBegin(GL_QUADS) and glEnd, so repeated start or end calls open or close
         * at most one batch.
         */
        boolean drawingQuads;
        int activeColor;
        float alpha;

        /**
         * Setting activeColor to 0 and color to opaque black makes them differ, so the first glyph
         * of each frame uploads its color with this frame's alpha.
         */
        public void reset()
        {
            this.activeColor = 0;
            this.color    = 0xff000000;

            this.drawingQuads = false;
        }
    }

    public DistanceBackend(RenderingElement root) throws FontException
    {
        this.iterator = new ElementTreeIterator<RenderingElement>(root);
        this.root = root;
        init();
    }

    private void init() throws FontException
    {
        /*
         * Iterate through the rendering elements and
         * prepare each glyph
         */
        FontFactory  curFontFactory = null;
        double curFontSize = 0;
        Font          ft = null;
        double scaleAdjust = 1f;
        double ascale = 1f;

        // The root is handled before the first next() call; a null from next() ends the walk.
        this.iterator.reset(this.root);
        RenderingElement current = this.root;
        try
        {
        while(current != null)
        {
            if(current.type == RenderingElement.Type.CHARACTER)
            {
                final CharacterElement c_ = current.asCharacterElement();
                // On a factory change the previous font is released before the new one is
                // acquired, so at most one font is held; the new font gets the current pixel size
                // so a following glyph of unchanged size is still measured at that size.
                if(curFontFactory != c_.fontFactory)
                {
                    if(curFontFactory != null && ft != null)
                        curFontFactory.release(ft);
                    ft = null;

                    curFontFactory = c_.fontFactory;
                    ft             = curFontFactory.acquire();
                    ft.setPixelSizes(curFontSize, curFontSize);
                }
                // Scale factors are recomputed only when the size changes. For example, if
                // ft.getSize() reports 32, scaleAdjust becomes 0.0625 and ascale 0.5625.
                if(curFontSize != c_.fontSize)
                {
                    ft.setPixelSizes(c_.fontSize, c_.fontSize);
                    curFontSize = c_.fontSize;
                    scaleAdjust = 0.001953125 * ft.getSize();
                    ascale = 18.0 / ft.getSize();
                }
                initGlyph(curFontFactory, scaleAdjust, ascale, c_);
            }

            current = this.iterator.next();
        }
        }
        finally
        {
            // Runs even when a glyph lookup throws, so the last acquired font goes back to its
            // factory.
            if(curFontFactory != null && ft != null)
                curFontFactory.release(ft);
        }
    }

    /**
     * Builds one character's quad in units scaled by scaleAdjust and stores it in the element's
     * data field, where start() reads it when drawing.
     */
    private void initGlyph(FontFactory curFontFactory, double scaleAdjust, double ascale, CharacterElement characterElement)
    {
        final DistanceFieldAtlasElement atlasElement = atlas.get(curFontFactory, characterElement.c);
        final DistanceBackendGlyph glyph;

        double adjustedAdvanceX = atlasElement.getAdvanceX() * scaleAdjust;
        glyph = new DistanceBackendGlyph(atlasElement);

        // store bearing and compute positions if necessary
        glyph.xoff  = characterElement.x;
        glyph.yoff  = characterElement.y;
        // Since getImageCorrectionX is atlasWidth / glyphWidth, this reduces to glyphWidth *
        // scaleAdjust; glyphWidth 300 and scaleAdjust 0.0625 give w 18.75. Height works the same
        // way.
        glyph.w     = atlasElement.getAtlasWidth()                      / atlasElement.getImageCorrectionX() * scaleAdjust;
        glyph.h     = atlasElement.getAtlasHeight()                     / atlasElement.getImageCorrectionY() * scaleAdjust;

        double xoff = atlasElement.getGlyphOffX()   * scaleAdjust;
        // Together with subtracting h below, this leaves yoff at -glyphTop * scaleAdjust before
        // the inset is removed.
        double yoff = (atlasElement.getAtlasHeight() / atlasElement.getImageCorrectionY() - atlasElement.getGlyphOffY()) * scaleAdjust;
        yoff -= glyph.h;

        xoff -= atlasElement.getGlyphInsetX() * scaleAdjust;
        yoff -= atlasElement.getGlyphInsetY() * scaleAdjust;

        // Only a nonzero angle stores explicit corners; otherwise vertices stays null and
        // drawGlyph builds an axis-aligned quad from w and h.
        if(characterElement.angle != 0)
        {
            final double sin = Math.sin(Math.toRadians(characterElement.angle));
            final double cos = Math.cos(Math.toRadians(characterElement.angle));

            // rotated quad corners relative to the glyph offset
            glyph.vertices = new double[8];
            // Corner order matches the texture corners in drawGlyph. At 90 degrees (sin 1, cos 0)
            // they become (0,0), (0,-w), (h,-w), (h,0).
            glyph.vertices[0] = 0         + 0;
            glyph.vertices[1] = 0         + 0;
            glyph.vertices[2] = glyph.w*cos + 0;
            glyph.vertices[3] = -glyph.w*sin+0;
            glyph.vertices[4] = glyph.w*cos + glyph.h*(sin);
            glyph.vertices[5] = -glyph.w*sin+glyph.h*(cos);
            glyph.vertices[6] = 0         + glyph.h*(sin);
            glyph.vertices[7] = 0         + glyph.h*(cos);

            double _xoff = xoff;
            double _yoff = yoff;

            // The bearing is rotated with the same matrix, so the glyph turns about the
            // character's position rather than its own corner.
            xoff =  _xoff * cos + _yoff * (sin);
            yoff = -_xoff * sin + _yoff * (cos);
        }

        // adjust x and y offset to later save additions
        glyph.xoff += xoff;
        glyph.yoff += yoff;
        glyph.ascale = ascale;
        characterElement.data = glyph;
    }

    /**
     * Synchronized with a second null check so concurrent first calls build the program once.
     */
    private static synchronized void initGL(GL2 gl)
    {
        if(shader == null)
        {
            String vertexShader =  StreamUtil.readStream(DistanceBackend.class.getResourceAsStream("dfield-vs.glsl"));
            String fragmentShader =  StreamUtil.readStream(DistanceBackend.class.getResourceAsStream("dfield-fs.glsl"));
            shader = new ShaderProgram(vertexShader, fragmentShader);
            shader.begin(gl);

            glGlyphColorUni = gl.glGetUniformLocation(shader.getProgramId(), "glyphColor");
            glScaleUni      = gl.glGetUniformLocation(shader.getProgramId(), "glyphScale");

            shader.end(gl);
        }
    }

    @Override
    public void display(MtCanvas canvas, GL2 gl, float alpha, Transformation nowGL)
    {
        // lazy init of shader
        if(shader == null)
            initGL(gl);

        try
        {
            // start and set up shader
            shader.begin(gl);

            // Dividing by the transformation scale makes the smoothing value shrink as scale
            // grows; at scale 2 it is half its scale-1 value.
            final float magic = (float)(DistanceFieldAtlas.AA_MAGIC / nowGL.scale);
            gl.glUniform2f(glScaleUni, magic * 1.4f, magic * 0.755f);

            // bind atlas as texture
            atlas.bindAsTexture(gl);

            // reset state and start iterator
            this.renderingState.reset();

            // Canvas, gl and alpha go into the shared state because start and end receive only the
            // element.
            this.iterator.reset(this.root);
            this.renderingState.canvas = canvas;
            this.renderingState.gl     = gl;
            this.renderingState.alpha  = alpha;

            this.iterator.run(this);

            // Closes the batch that start leaves open after the last glyph.
            endQuadDrawing(gl);
        }
        finally
        {
            // restore shader program state
            shader.end(gl);
        }
    }

    /**
     * Blending is set up only when opening a batch, since GL forbids such state changes between
     * glBegin and glEnd.
     */
    private void startQuadDrawing(GL2 gl)
    {
        if(!renderingState.drawingQuads)
        {
            renderingState.canvas.setBlendingEnabled(true);
            GLUtils.normalBlending(gl);

            gl.glBegin(gl.GL_QUADS);
            renderingState.drawingQuads = true;
        }
    }

    /**
     * Does nothing when no batch is open, so callers may invoke it unconditionally.
     */
    private void endQuadDrawing(GL2 gl)
    {
        if(renderingState.drawingQuads)
        {
            gl.glEnd();
            renderingState.canvas.setBlendingEnabled(false);
            renderingState.drawingQuads = false;
        }
    }

    /**
     * A style element first closes the batch so its own GL calls run outside glBegin/glEnd; the
     * next glyph reopens it.
     */
    @Override
    public void start(RenderingElement element)
    {
        if(element.type == RenderingElement.Type.CHARACTER)
        {
            updateShaderState();
            startQuadDrawing(renderingState.gl);
            drawGlyph(renderingState.gl, (DistanceBackendGlyph)element.asCharacterElement().data);
        }
        else if(element.type == RenderingElement.Type.STYLE)
        {
            endQuadDrawing(renderingState.gl);
            element.asStyleElement().start(renderingState.canvas, renderingState.gl, this.renderingState);
        }
    }

    @Override
    public void end(RenderingElement element)
    {
        if(element.type == RenderingElement.Type.STYLE)
        {
            endQuadDrawing(renderingState.gl);
            element.asStyleElement().end(renderingState.canvas, renderingState.gl, this.renderingState);
        }
    }

    /**
     * Bits 16-23, 8-15 and 0-7 become red, green and blue; the top byte is ignored and the frame's
     * alpha is sent instead. For example 0xff336699 gives 0.2, 0.4, 0.6.
     */
    private void updateShaderState()
    {
        if(renderingState.color != renderingState.activeColor)
        {
            float r = ((renderingState.color >> 16) & 0xFF) / 255f;
            float g = ((renderingState.color >> 8 ) & 0xFF) / 255f;
            float b = ((renderingState.color >> 0 ) & 0xFF) / 255f;

            renderingState.gl.glUniform4f(glGlyphColorUni, r, g, b, renderingState.alpha);
            renderingState.activeColor = renderingState.color;
        }
    }

    /**
     * Glyphs whose atlas entry is not ready are skipped for this frame. Texture coordinates are
     * the entry's pixel rectangle over the atlas size: with a 2048-wide atlas, posX 512 and width
     * 64 give tx1 0.25 and tx2 0.28125. The third coordinate carries ascale to the shader.
     */
    private void drawGlyph(GL2 gl, DistanceBackendGlyph g)
    {
        if(g.atlasElement.isReady())
        {
            double tx1 = (double)g.atlasElement.getAtlasPosX()   / (double)atlas.getWidth();
            double tx2 = tx1 + (double)g.atlasElement.getAtlasWidth() / (double)atlas.getWidth();
            double ty1 = (double)g.atlasElement.getAtlasPosY()   / (double)atlas.getHeight();
            double ty2 = ty1 + (double)g.atlasElement.getAtlasHeight()/ (double)atlas.getHeight();

            if(g.vertices != null)
            {
                gl.glTexCoord3d(tx1, ty1, g.ascale);
                gl.glVertex2d(g.xoff+g.vertices[0], g.yoff+g.vertices[1]);
                gl.glTexCoord3d(tx2, ty1, g.ascale);
                gl.glVertex2d(g.xoff+g.vertices[2], g.yoff+g.vertices[3]);
                gl.glTexCoord3d(tx2, ty2, g.ascale);
                gl.glVertex2d(g.xoff+g.vertices[4], g.yoff+g.vertices[5]);
                gl.glTexCoord3d(tx1, ty2, g.ascale);
                gl.glVertex2d(g.xoff+g.vertices[6], g.yoff+g.vertices[7]);
            }
            else
            {
                gl.glTexCoord3d(tx1, ty1, g.ascale);
                gl.glVertex2d(g.xoff,   g.yoff);
                gl.glTexCoord3d(tx2, ty1, g.ascale);
                gl.glVertex2d(g.xoff+g.w, g.yoff);
                gl.glTexCoord3d(tx2, ty2, g.ascale);
                gl.glVertex2d(g.xoff+g.w, g.yoff+g.h);
                gl.glTexCoord3d(tx1, ty2, g.ascale);
                gl.glVertex2d(g.xoff,   g.yoff+g.h);
            }
        }
    }
}
