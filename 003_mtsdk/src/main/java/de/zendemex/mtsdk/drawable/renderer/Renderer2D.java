package de.zendemex.mtsdk.drawable.renderer;

import com.jogamp.common.util.VersionNumber;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.util.gl.ShaderProgram;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;
import de.zendemex.mtsdk.drawable.renderer.context.RendererContext;
import de.zendemex.mtsdk.drawable.renderer.drawer.Renderer2DDrawer;
import de.zendemex.mtsdk.drawable.renderer.drawer.Renderer2DIndexedDrawer;
import de.zendemex.mtsdk.drawable.renderer.drawer.Renderer2DLegacyDrawer;
import de.zendemex.mtsdk.drawable.renderer.partition.Partition;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Renderer2D is the base class for every Renderer. It implements the draw() method and takes over the shader arrangement.<br/>
 * This class uses the template pattern to manage the code generation and the drawing.
 */
public abstract class Renderer2D implements Renderer {
    private static final Logger log = Logger.getLogger(Renderer2D.class.getName());
    /**
     * Shared by all instances, so renderers with identical shader sources reuse one program.
     */
    private static HashMap<String, ShaderProgram> sRenderingPrograms = new HashMap<>();
    private Renderer2DDrawer rendererDrawer;
    private ShaderProgram mShader;
    private final RendererContext mContext = new RendererContext();
    private final int contentWidth;
    private final int contentHeight;
    private Partition partition;
    private int refWidth, refHeight;
    private int uAlphaLoc = -1;
    private boolean disposed = false;

    public Renderer2D(int contentWidth, int contentHeight) {
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
    }

    @Override
    public final void draw(MtCanvas canvas, GL2 gl, int width, int height, float alpha) {
        // A renderer that is not ready, or an empty area, returns silently. The disposed check
        // comes after this, so a disposed renderer whose texture is gone returns instead of
        // throwing.
        if (!isReady(gl) || width <= 0 || height <= 0) return;
        if (disposed) {
            throw new IllegalStateException();
        }

        if (rendererDrawer == null) {
            VersionNumber glslVersion = canvas.getGLContext().getGLSLVersionNumber();
            // GLSL 3.3 or newer selects the indexed drawer. Example: 3.2 selects the legacy
            // drawer, and 4.0 selects the indexed one.
            if (glslVersion.getMajor() >= 3 && (glslVersion.getMajor() != 3 || glslVersion.getMinor() >= 3)) {
                setRendererDrawer(new Renderer2DIndexedDrawer());
            } else {
                setRendererDrawer(new Renderer2DLegacyDrawer());
            }
        }

        // The shader is compiled once per instance. This must happen after the drawer is chosen,
        // because the drawer generates the shader sources.
        if (mShader == null) {
            compileShader();
        }
        mShader.begin(gl);

        mContext.init(canvas, gl, mShader.getProgramId());

        init(mContext, width, height);

        // Blending is enabled on every draw, after init, whatever init chose.
        mContext.enableBlending();

        updateUniform(gl, alpha);

        onPreDraw();
        draw(gl, width, height);
        onPostDraw();

        mContext.reset();

        mShader.end(gl);
    }

    private void draw(GL2 gl, int width, int height) {
        // draw(...) above already returns for sizes of 0 or less.
        width = Math.max(width, 0);
        height = Math.max(height, 0);
        // The partition is rebuilt only on the first draw or when it is no longer valid, and only
        // then is the drawer updated.
        if (partition == null || !isPartitionValid(partition, width, height)) {
            partition = getPartition(width, height, partition);
            refWidth = width;
            refHeight = height;
            getRendererDrawer().update(gl, partition, getPartitionDimension());
        }
        getRendererDrawer().draw(gl, partition, getPartitionDimension());
    }

    protected boolean isPartitionValid(Partition partition, int width, int height) {
        return refWidth == width && refHeight == height;
    }

    /**
     * in may be reused. The default is a 2x2 grid of corners with texture coordinates from (0,0)
     * to (1,1). On reuse, only the right and bottom edges are moved.
     */
    public final Partition getPartition(int width, int height, Partition in) {
        onPartitionChanged(width, height);
        Partition p;
        if (isCustomPartitionUsed()) {
            p = getCustomPartition(width, height, in);
        } else if (in == null) {
            p = new Partition(new float[]{0, width}, new float[]{0, height}, new Partition.Values[][]{
                    {new Partition.Values(new Partition.Value4f(0, 0)), new Partition.Values(new Partition.Value4f(0, 1))},
                    {new Partition.Values(new Partition.Value4f(1, 0)), new Partition.Values(new Partition.Value4f(1, 1))}
            });
        } else {
            in.getX()[1] = width;
            in.getY()[1] = height;
            p = in;
        }
        return p;
    }

    public final int getPartitionDimension() {
        if (isCustomPartitionUsed()) return getCustomPartitionDimension();
        else return 1;
    }

    protected void onPartitionChanged(int width, int height) {
    }

    protected boolean isCustomPartitionUsed() {
        return false;
    }

    protected int getCustomPartitionDimension() {
        throw new IllegalStateException("You must override getCustomPartitionDimension()");
    }

    protected Partition getCustomPartition(int width, int height, Partition in) {
        throw new IllegalStateException("You must override getCustomPartition()");
    }

    /**
     * Updates the uniforms of the current shader.<br/>
     * These uniforms will be used later by the drawer.
     *
     * @param gl    the OpenGL context
     * @param alpha the alpha, 0.0 transparent, 1.0 opaque
     */
    private void updateUniform(GL2 gl, float alpha) {
        getRendererDrawer().updateUniforms(gl, mShader.getProgramId());
        // The location is looked up once. mShader does not change after compileShader.
        if (uAlphaLoc == -1) uAlphaLoc = gl.glGetUniformLocation(mShader.getProgramId(), "uAlpha");
        gl.glUniform1f(uAlphaLoc, alpha);
    }

    /**
     * Returns whether the renderer is ready for drawing. Return false if the OpenGL resources are currently offline.
     *
     * @param gl the OpenGL context
     * @return whether the renderer is ready
     */
    public abstract boolean isReady(GL2 gl);

    /**
     * Called on every draw after the shader program and the renderer context have been set up.
     */
    public void init(IRendererContext context, int width, int height) {
    }

    /**
     * Called right before the partition is drawn.
     * Use this method to bind other textures.
     * <p/>
     * Order:
     * <ul>
     * <li>{@link #isReady(GL2)}</li>
     * <li>Enable shader program</li>
     * <li>{@link de.zendemex.mtsdk.drawable.renderer.context.RendererContext#init}</li>
     * <li>{@link #init(IRendererContext, int, int)}</li>
     * <li>{@link de.zendemex.mtsdk.drawable.renderer.context.RendererContext#enableBlending()}</li>
     * <li>Upload uniforms</li>
     * <li><b>{@link #onPreDraw()}</b></li>
     * <li>Update and draw the partition</li>
     * <li><b>{@link #onPostDraw()}</b></li>
     * <li>{@link de.zendemex.mtsdk.drawable.renderer.context.RendererContext#reset()}</li>
     * <li>Disable shader program</li>
     * </ul>
     */
    public void onPreDraw() {
    }

    /**
     * Called right after the partition is drawn.
     */
    public void onPostDraw() {
    }

    public int getWidth() {
        return contentWidth;
    }

    public int getHeight() {
        return contentHeight;
    }

    private void compileShader() {
        int texCoordCount = getPartitionDimension();
        String vertexShader = getRendererDrawer().compileVertexShader(texCoordCount);
        String fragmentShader = getRendererDrawer().compileFragmentShader(texCoordCount, getFragmentShaderFunction());
        // The full vertex and fragment source together form the cache key.
        String key = vertexShader + fragmentShader;
        mShader = sRenderingPrograms.get(key);
        if (mShader == null) {
            log.config("Compiling shader: " + key);
            mShader = new ShaderProgram(vertexShader.toString(), fragmentShader.toString());
            sRenderingPrograms.put(key, mShader);
        }
    }

    /**
     * Returns the shader function used for calculating the current color.
     *
     * @return shader function code
     */
    public abstract String getFragmentShaderFunction();

    @Override
    public final void dispose(GL2 gl) {
        // Set first, so any later draw of a ready renderer throws.
        disposed = true;
        if (rendererDrawer != null) rendererDrawer.dispose(gl);
        disposeTextures(gl);
    }

    /**
     * Called by {@link #dispose(GL2)}
     */
    protected void disposeTextures(GL2 gl) {
    }

    /**
     * An empty array gives 0.
     */
    public static int getMaxWidth(Renderer2D[] renderer) {
        int w = 0;
        for (Renderer2D r : renderer) w = Math.max(w, r.getWidth());
        return w;
    }

    public static int getMaxHeight(Renderer2D[] renderer) {
        int h = 0;
        for (Renderer2D r : renderer) h = Math.max(h, r.getHeight());
        return h;
    }

    /**
     * Throws on the first renderer that uses a custom partition.
     */
    public void checkRendererDoNotHaveCustomPartitions(Renderer2D... renderers) {
        for (Renderer2D r : renderers) {
            if (r.isCustomPartitionUsed()) {
                throw new IllegalArgumentException("You must not provide custom partitions in " + getClass().getSimpleName() + ". Try using an intermediate framebuffer.");
            }
        }
    }

    public Renderer2DDrawer getRendererDrawer() {
        return rendererDrawer;
    }

    public void setRendererDrawer(Renderer2DDrawer rendererDrawer) {
        this.rendererDrawer = rendererDrawer;
    }
}
