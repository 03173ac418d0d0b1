/*
 * Draws a texture as a grid of horizontal and vertical parts. Fixed parts keep their length, and
 * stretchable parts share whatever space is left beyond fixedWidth and fixedHeight according to
 * their weights. The custom partition is a grid of vertex positions (valX, valY) whose texture
 * values come from each part's start and end. On later rebuilds only the positions are rewritten,
 * in place. Unless scalePatch is set, the layout is computed at the size times scale and then
 * divided back, so fixed parts appear scaled by 1/scale.
 */
package de.zendemex.mtsdk.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.pipeline.data.NinePatchData;
import de.zendemex.mtsdk.drawable.pipeline.stages.utils.TextureUtils;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;
import de.zendemex.mtsdk.drawable.renderer.partition.Partition;

import java.util.List;
import java.util.logging.Logger;

public class NinePatchRenderer extends Renderer2D implements MipMappableRenderer {
    private static final String FRAGMENT_SHADER_FUNCTION_PREMULTIPLIED = "uniform sampler2D uTexture;" +
            "vec4 computeColor(vec2 texCoords) {" +
            "return texture2D(uTexture, texCoords);" +
            "}";
    private static final String FRAGMENT_SHADER_FUNCTION_NOT_PREMULTIPLIED = "uniform sampler2D uTexture;" +
            "vec4 computeColor(vec2 texCoords) {" +
            "vec4 color = texture2D(uTexture, texCoords);" +
            "return vec4(color.rgb * color.a, color.a);" +
            "}";
    private static final Logger log = Logger.getLogger(NinePatchRenderer.class.getName());
    private int textureId;
    private final boolean alphaBlending;
    private final boolean alphaPremultiplied;
    private final int fixedWidth;
    private final int fixedHeight;
    private final List<NinePatchData.NinePatchImagePart> partsHorizontal;
    private final List<NinePatchData.NinePatchImagePart> partsVertical;
    /**
     * A single flag covers both the width and height warnings, so each instance logs at most one
     * of them.
     */
    private boolean warningDrawingAreaTooSmallShown;
    /**
     * refScale and refScalePatch record the scale settings the current partition was built with,
     * and isPartitionValid compares against them.
     */
    private double refScale = 0;
    private boolean refScalePatch;
    private double scale = 1;
    private boolean scalePatch = false;

    public NinePatchRenderer(int textureId,
                             int fixedWidth, int fixedHeight,
                             boolean alphaBlending, boolean alphaPremultiplied,
                             List<NinePatchData.NinePatchImagePart> partsVertical, List<NinePatchData.NinePatchImagePart> partsHorizontal) {
        // The reported content size is 0x0, so this renderer adds nothing to getMaxWidth or
        // getMaxHeight.
        super(0, 0);
        this.textureId = textureId;
        this.alphaBlending = alphaBlending;
        this.alphaPremultiplied = alphaPremultiplied;
        this.fixedWidth = fixedWidth;
        this.fixedHeight = fixedHeight;
        this.partsHorizontal = partsHorizontal;
        this.partsVertical = partsVertical;
    }

    @Override
    protected boolean isCustomPartitionUsed() {
        return true;
    }

    @Override
    protected int getCustomPartitionDimension() {
        return 1;
    }

    @Override
    protected boolean isPartitionValid(Partition partition, int width, int height) {
        // A rebuild is forced when scalePatch or scale changes, not only when the size changes.
        return isScalePatch() == refScalePatch && refScale == getScale() && super.isPartitionValid(partition, width, height);
    }

    @Override
    protected Partition getCustomPartition(int width, int height, Partition in) {
        refScalePatch = isScalePatch();
        if (isScalePatch()) refScale = 1;
        else {
            refScale = getScale();
            // A scale of 0 is treated as 1 so the later division by refScale cannot divide by
            // zero.
            if (0 == refScale) refScale = 1;
        }
        // For example, scale 2 and width 200 lay the parts out over 400.
        width = (int) (width * refScale);
        height = (int) (height * refScale);

        double stretchWidth;
        // When the area is no wider than the fixed parts, -1 marks that there is no stretch space
        // and stretchable parts collapse to zero length.
        if (width > fixedWidth) {
            stretchWidth = width - fixedWidth;
        } else {
            stretchWidth = -1;
            if (!warningDrawingAreaTooSmallShown) {
                log.warning("NinePatch width is larger than the container it is drawing to");
                warningDrawingAreaTooSmallShown = true;
            }
        }
        double stretchHeight;
        if (height > fixedHeight) {
            stretchHeight = height - fixedHeight;
        } else {
            stretchHeight = -1;
            if (!warningDrawingAreaTooSmallShown) {
                log.warning("NinePatch height is larger than the container it is drawing to");
                warningDrawingAreaTooSmallShown = true;
            }
        }

        double startX = 0, endX = 0;
        double startY = 0, endY = 0;

        float[] valX;
        float[] valY;
        // On the first build, n parts give n+1 boundaries. Boundary i takes part i's start as its
        // texture value, and the last boundary takes the last part's end. Both lists must be
        // non-empty, otherwise get(-1) throws IndexOutOfBoundsException.
        if (in == null) {
            valX = new float[partsHorizontal.size() + 1];
            valY = new float[partsVertical.size() + 1];
            Partition.Values[][] values = new Partition.Values[valX.length][valY.length];
            for (int y = 0; y < valY.length; y++) {
                float vy;
                if (y < valY.length - 1) {
                    NinePatchData.NinePatchImagePart partV = partsVertical.get(y);
                    vy = (float) partV.start;
                } else {
                    NinePatchData.NinePatchImagePart partV = partsVertical.get(y - 1);
                    vy = (float) partV.end;
                }
                for (int x = 0; x < valX.length; x++) {
                    float vx;
                    if (x < valX.length - 1) {
                        NinePatchData.NinePatchImagePart partH = partsHorizontal.get(x);
                        vx = (float) partH.start;
                    } else {
                        NinePatchData.NinePatchImagePart partH = partsHorizontal.get(x - 1);
                        vx = (float) partH.end;
                    }
                    values[x][y] = new Partition.Values(new Partition.Value4f(vx, vy));
                }
            }
            in = new Partition(valX, valY, values);
        } else {
            // Reusing the existing arrays keeps the texture values unchanged; only the positions
            // below are rewritten.
            valX = in.getX();
            valY = in.getY();
        }

        // The last boundary is always pinned to the full scaled size, even if the parts' lengths
        // add up to something else.
        valX[valX.length - 1] = width;
        valY[valY.length - 1] = height;

        for (int i = 0; i < partsHorizontal.size(); i++) {
            NinePatchData.NinePatchImagePart partH = partsHorizontal.get(i);
            if (partH.stretchable) {
                // With no stretch space, stretchable parts get zero length and startX does not
                // advance. Example: stretchWidth 100 with weights 0.25 and 0.75 gives 25 and 75.
                if (stretchWidth == -1) endX = startX;
                else endX = startX + stretchWidth * partH.stretchWeight;
            } else {
                // A fixed part advances the position by its fixedLength in scaled space. With
                // scale 2 a 10-pixel part ends up 5 pixels long on screen.
                endX = startX + partH.fixedLength;
            }
            // Boundary i is placed at the start position of part i.
            valX[i] = (float) startX;
            startX = endX;
        }
        for (int j = 0; j < partsVertical.size(); j++) {
            NinePatchData.NinePatchImagePart partV = partsVertical.get(j);
            if (partV.stretchable) {
                if (stretchHeight == -1) endY = startY;
                else endY = startY + stretchHeight * partV.stretchWeight;
            } else {
                endY = startY + partV.fixedLength;
            }
            valY[j] = (float) startY;
            startY = endY;
        }

        // Dividing by refScale maps positions back to the real size, so 400 becomes 200 when scale
        // is 2.
        if (refScale != 1) {
            for (int i = 0; i < valX.length; i++) valX[i] = (float) (valX[i] * (1 / refScale));
            for (int j = 0; j < valY.length; j++) valY[j] = (float) (valY[j] * (1 / refScale));
        }
        // The same Partition object is returned, so repeated resizes reuse it instead of
        // allocating a new grid.
        return in;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public boolean isScalePatch() {
        return scalePatch;
    }

    public void setScalePatch(boolean scalePatch) {
        this.scalePatch = scalePatch;
    }

    @Override
    public boolean isReady(GL2 gl) {
        // Once disposeTextures sets the id to 0, glIsTexture returns false and draw becomes a
        // no-op.
        return gl.glIsTexture(textureId);
    }

    @Override
    public void init(IRendererContext context, int width, int height) {
        super.init(context, width, height);

        if (alphaBlending) {
            context.enableBlending();
        }

        // The texture is bound to a slot, and that slot index is written to the uTexture sampler.
        int textureSlot = context.bindTexture(textureId);
        context.glUniform1i("uTexture", textureSlot);
    }

    @Override
    public String getFragmentShaderFunction() {
        // The non-premultiplied variant multiplies rgb by alpha, so both variants output
        // premultiplied color.
        if (alphaPremultiplied) return FRAGMENT_SHADER_FUNCTION_PREMULTIPLIED;
        else return FRAGMENT_SHADER_FUNCTION_NOT_PREMULTIPLIED;
    }

    @Override
    public void generateMipMaps(GL2 gl) {
        TextureUtils.generateMipMaps(gl, textureId);
    }

    @Override
    protected void disposeTextures(GL2 gl) {
        TextureUtils.deleteTextureId(gl, textureId);
        textureId = 0;
    }
}
