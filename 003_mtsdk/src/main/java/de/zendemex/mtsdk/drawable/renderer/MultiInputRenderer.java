/*
 * Combines several child Renderer2D instances into one renderer whose fragment shader is built by
 * ShaderWrapper from the children's shader functions plus the uniforms and combining code a
 * subclass supplies. Its size is the largest child width and height. Partition checks, readiness,
 * pre/post draw hooks and texture disposal are passed on to every child. In Renderer2D.draw the
 * shader is compiled before init runs, so getFragmentShaderFunction fills uniformNameMaps before
 * init uses them to build one DelegateRendererContext per child.
 */
package de.zendemex.mtsdk.drawable.renderer;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.renderer.context.DelegateRendererContext;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContextExt;
import de.zendemex.mtsdk.drawable.renderer.partition.Partition;
import de.zendemex.mtsdk.drawable.renderer.shader.ShaderWrapper;

import java.util.HashMap;
import java.util.logging.Logger;

public abstract class MultiInputRenderer extends Renderer2D {
    private static final Logger log = Logger.getLogger(MultiInputRenderer.class.getName());
    private final Renderer2D[] renderer;
    private final ShaderWrapper shaderWrapper;
    private HashMap<String, String>[] uniformNameMaps;
    private DelegateRendererContext[] rendererContext;
    private boolean customPartitions = false;

    public MultiInputRenderer(Renderer2D... renderer) {
        // Each dimension is the maximum over the children, so children of 100x50 and 80x120 give
        // 100x120.
        super(getMaxWidth(renderer), getMaxHeight(renderer));

        // allowsCustomPartitions is called while this constructor runs, before subclass fields are
        // assigned. If it returns false, any child with a custom partition throws
        // IllegalArgumentException; otherwise the flag is set when at least one child uses one.
        if (!allowsCustomPartitions()) {
            checkRendererDoNotHaveCustomPartitions(renderer);
        } else {
            for (Renderer2D r : renderer) customPartitions |= r.isCustomPartitionUsed();
        }
        this.renderer = renderer;
        shaderWrapper = new ShaderWrapper(renderer, isCustomPartitionUsed());
    }

    protected abstract boolean allowsCustomPartitions();

    protected Renderer2D[] getRenderer() {
        return renderer;
    }

    protected ShaderWrapper getShaderWrapper() {
        return shaderWrapper;
    }

    @Override
    protected boolean isPartitionValid(Partition partition, int width, int height) {
        for (Renderer2D r : renderer)
            if (!r.isPartitionValid(partition, width, height)) return false;
        return super.isPartitionValid(partition, width, height);
    }

    @Override
    protected boolean isCustomPartitionUsed() {
        return customPartitions;
    }

    @Override
    protected Partition getCustomPartition(int width, int height, Partition in) {
        Partition[] p = new Partition[renderer.length];
        // p[i] is always null here, so every child builds its partition from scratch and the
        // incoming partition is ignored.
        for (int i = 0; i < renderer.length; i++) p[i] = renderer[i].getPartition(width, height, p[i]);
        return new Partition(p);
    }

    @Override
    public int getCustomPartitionDimension() {
        // A child with a custom partition adds its own dimension and any other child adds one. For
        // example, children of dimension 2, 1 and a plain child give 4.
        int coordCount = 0;
        for (Renderer2D r : renderer) if (r.isCustomPartitionUsed()) coordCount += r.getCustomPartitionDimension();
        else coordCount++;
        return coordCount;
    }

    @Override
    public final void init(IRendererContext context, int width, int height) {
        super.init(context, width, height);
        onBeforeChildrenInit(context, width, height);
        if (rendererContext == null) {
            rendererContext = new DelegateRendererContext[renderer.length];
            for (int i = 0; i < renderer.length; i++)
                rendererContext[i] = new DelegateRendererContext((IRendererContextExt) context, uniformNameMaps[i]);
        }
        for (int i = 0; i < renderer.length; i++) {
            // The wrapped context is set again on every init, so each delegate forwards to the
            // context passed in this call.
            rendererContext[i].setContext((IRendererContextExt) context);
            renderer[i].init(rendererContext[i], width, height);
        }

        onInit(context, width, height);
    }

    protected void onBeforeChildrenInit(IRendererContext context, int width, int height) {

    }

    protected void onInit(IRendererContext context, int width, int height) {

    }

    @Override
    public void onPreDraw() {
        super.onPreDraw();
        for (Renderer2D r : renderer) r.onPreDraw();
    }

    @Override
    public void onPostDraw() {
        super.onPostDraw();
        for (Renderer2D r : renderer) r.onPostDraw();
    }

    @Override
    public final boolean isReady(GL2 gl) {
        // The renderer is ready only when every child is ready and onIsReady also agrees.
        for (Renderer2D r : renderer) if (!r.isReady(gl)) return false;
        return onIsReady(gl);
    }

    protected boolean onIsReady(GL2 gl) {
        return true;
    }

    protected abstract String getFragmentShaderMultiInputUniforms();

    protected abstract String getFragmentShaderMultiInputCode(int inputCount);

    protected String getFragmentShaderMultiInputCoordCode() {
        return "";
    }

    @Override
    public String getFragmentShaderFunction() {
        // This call has the side effect of storing uniformNameMaps, which the first init reads.
        shaderWrapper.createShader(getFragmentShaderMultiInputUniforms(), getFragmentShaderMultiInputCoordCode(), getFragmentShaderMultiInputCode(renderer.length));
        uniformNameMaps = shaderWrapper.getUniformNameMaps();
        return shaderWrapper.getFragmentShader();
    }

    @Override
    protected void disposeTextures(GL2 gl) {
        // Only texture disposal is passed on to the children; their drawers are not disposed here.
        super.disposeTextures(gl);
        for (Renderer2D r : renderer) r.disposeTextures(gl);
    }
}
