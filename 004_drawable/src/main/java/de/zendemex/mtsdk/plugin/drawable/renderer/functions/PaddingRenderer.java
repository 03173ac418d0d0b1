/*
 * Draws one renderer inset by a padding on each side and hides it outside that inner rectangle.
 * The constructor builds a wrapper shader that remaps coordinates into the inset rectangle and
 * zeroes the color outside it. init uploads the rectangle and then initializes the wrapped
 * renderer through a delegate context at the reduced size. Padding setters take effect at the next
 * init.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.functions;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.context.DelegateRendererContext;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContext;
import de.zendemex.mtsdk.drawable.renderer.context.IRendererContextExt;
import de.zendemex.mtsdk.drawable.renderer.shader.ShaderWrapper;

/**
 * PaddingRenderer renders a Renderer2D inset by the given padding on each side.
 */
public class PaddingRenderer extends Renderer2D {

    private final Renderer2D renderer;

    private float paddingLeft;
    private float paddingRight;
    private float paddingTop;
    private float paddingBottom;

    private final ShaderWrapper shaderWrapper;
    private DelegateRendererContext rendererContext;

    public PaddingRenderer(Renderer2D renderer) {
        super(renderer.getWidth(), renderer.getHeight());
        this.renderer = renderer;
        shaderWrapper = new ShaderWrapper(new Renderer2D[]{renderer}, false);
        // The step products give 1 inside the unit square and 0 outside it; uClamp raises this
        // lower bound, so uClamp 1 would show the input without the mask.
        shaderWrapper.createShader(
                "uniform vec4 uRect; uniform float uClamp;",
                "coords0 = (coords0.xy - uRect.xy) / uRect.zw;",
                "vec4 color = max(uClamp, step(0., coords0.x) * step(0., coords0.y) * step(0., 1. - coords0.x) * step(0., 1. - coords0.y)) * color0;"
        );
        checkRendererDoNotHaveCustomPartitions(new Renderer2D[]{renderer});
    }

    @Override
    public boolean isReady(GL2 gl) {
        // Readiness is taken entirely from the wrapped renderer.
        return renderer.isReady(gl);
    }

    @Override
    public void init(IRendererContext context, int layoutWidth, int layoutHeight) {
        super.init(context, layoutWidth, layoutHeight);
        context.enableBlending();
        // The offset and the extent are both divided by size. On a 101-pixel-wide layout
        // with 10 px padding per side, x becomes 10 / 101 and the width 81 / 101, about 0.802.
        context.glUniform4f("uRect", paddingLeft / layoutWidth, paddingTop / layoutHeight, (layoutWidth - paddingLeft - paddingRight) / layoutWidth, (layoutHeight - paddingTop - paddingBottom) / layoutHeight);
        context.glUniform1f("uClamp", 0);
        // The delegate context is built on the first init from the wrapper's first uniform name
        // map and is reused afterwards; context must be an IRendererContextExt, or the cast throws
        // ClassCastException.
        if (rendererContext == null) {
            rendererContext = new DelegateRendererContext((IRendererContextExt) context, shaderWrapper.getUniformNameMaps()[0]);
        }
        // The inner renderer gets the padded size truncated to int; for a 101-pixel layout with 10
        // px per side, this gives 81.
        renderer.init(rendererContext, (int) (layoutWidth - paddingLeft - paddingRight), (int) (layoutHeight - paddingTop - paddingBottom));
    }

    @Override
    public String getFragmentShaderFunction() {
        return shaderWrapper.getFragmentShader();
    }

    public float getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(float paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public float getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(float paddingRight) {
        this.paddingRight = paddingRight;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
    }

    public float getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(float paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

}
