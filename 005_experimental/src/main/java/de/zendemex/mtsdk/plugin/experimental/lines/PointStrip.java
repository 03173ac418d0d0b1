package de.zendemex.mtsdk.plugin.experimental.lines;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeChildren;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;
import de.zendemex.mtsdk.plugin.experimental.lines.renderer.PointStripRenderer;

/**
 * Abstract Super class for geometries that consists of a list of {@link Point}.
 */
public abstract class PointStrip<P extends Point> extends MtAttributeObjectBase implements
    MtGenericAttributeObject, MtExtension, MtScriptable, MtToBeDrawnBeforeChildren, Point.PointChangeObserver {

    private String id;

    private PointStripRenderer<P> renderer;

    /**
     * The renderers use only the low 24 bits, so this default draws white.
     */
    private int color = 0xffffffff;

    private double width = 1;

    /**
     * Defines if the points have their own colors.
     */
    private boolean usePointColor = false;

    /**
     * Defines if the points have their own width.
     */
    private boolean usePointWidth = false;

    /**
     * Must be implemented by sub classes to create the renderer.
     *
     * @return Instance of the {@link PointStripRenderer}.
     */
    protected abstract PointStripRenderer<P> createRenderer();

    /**
     * is called before the children are drawn.
     * Creates the renderer on first use and draws the strip with the container's effective alpha.
     *
     * @param containingContainer Container whose effective alpha is used.
     * @param mtCanvas            Canvas to draw on.
     */
    @Override
    public void drawBeforeChildren(MtContainer containingContainer, MtCanvas mtCanvas) {
        // The renderer is created lazily on first draw. Its constructor reads the point array at
        // that moment; points added or removed later reach it through dirty().
        if(renderer == null) {
            renderer = createRenderer();
        }
        if(renderer != null) {
            float alpha = (float) containingContainer.getEffectiveAlpha();
            // A fully transparent container skips all GL work.
            if(alpha > 0f) {
                renderer.draw(mtCanvas.beginGL().getGL2(), alpha);
            }
        }
    }

    @Override
    protected void onAddAttributeObject(MtAttributeObjectBase attributeObject) {
        super.onAddAttributeObject(attributeObject);
        // An added point reaches the renderer only through dirty().
        if(renderer != null) {
            renderer.dirty();
        }
    }

    @Override
    protected void onRemoveAttributeObject(MtAttributeObjectBase attributeObject) {
        super.onRemoveAttributeObject(attributeObject);
        if(renderer != null) {
            renderer.dirty();
        }
    }

    @Override
    public void onPointChanged(Point p, Point.PointChangeObserver.PointProperty property) {
        // Before the first draw there is no renderer, so the change is dropped. This is harmless
        // because the renderer built later reads the current point values.
        if(renderer != null) {
            renderer.dirty();
        }
    }

    public String getId() {
        return id;
    }

    public int getColor() {
        return color;
    }

    /**
     * No dirty call is needed here. LineRenderer reads color and width into uniforms on every
     * updateUniforms.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isUsePointColor() {
        return usePointColor;
    }

    /**
     * The renderer reads this flag in createShader and in resetBuffer to choose the shader tags
     * and which buffer slots to fill.
     */
    public void setUsePointColor(boolean usePointColor) {
        this.usePointColor = usePointColor;
    }

    public boolean isUsePointWidth() {
        return usePointWidth;
    }

    public void setUsePointWidth(boolean usePointWidth) {
        this.usePointWidth = usePointWidth;
    }

    @Override
    public String getScopeName() {
        return id;
    }

    @Override
    public String getXsdFileName() {
        return "lines";
    }
}
