/*
 * Rotates the source against the direction that the container's x axis has inside a target
 * container, measured at an anchor point. updatePoints maps two nearby points of the container
 * into the target's coordinates, takes the angle between them with atan2, and gives the renderer
 * the negative of that angle. It runs when the renderer is created and before each transform
 * through onBeforeTransform. The target is held by a ContainerReferenceDelegate, which is
 * attached, detached and id-translated together with the operation.
 */
package de.zendemex.mtsdk.plugin.drawable.operator;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeTransformedBeforeContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.mtos.util.ContainerReferenceDelegate;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable2DOperation;
import de.zendemex.mtsdk.plugin.drawable.renderer.functions.RotateTransformRenderer;

import java.awt.geom.Point2D;

/**
 * This operator rotates its content by the angle its container has in the coordinates
 * of a target container.
 *
 */
public class RotateToTarget extends AbstractDrawable2DOperation implements MtIdTranslationAware, MtToBeTransformedBeforeContainer {

    /**
     * Anchor as a fraction of the container's width and height; 0.5 and 0.5 is the centre.
     */
    private float anchorX = 0.5f;
    private float anchorY = 0.5f;

    private RotateTransformRenderer mRenderer;
    private ContainerReferenceDelegate containerReferenceDelegate = new ContainerReferenceDelegate();

    /**
     * Creates combined renderer.
     *
     * @param source   The source of the combination operation.
     * @param children The other sources of the combination operation.
     */
    @Override
    protected Renderer2D createCombinedRenderer(Renderer2D source, Renderer2D... children) {
        assert children.length == 0;
        mRenderer = new RotateTransformRenderer(source);
        updatePoints();
        return mRenderer;
    }

    /**
     * Measures the container's x-axis direction in the target's coordinates and rotates against it.
     */
    public void updatePoints() {

        MtContainer target = containerReferenceDelegate.getTarget();

        // Without a renderer or a target, the rotation keeps its last value.
        if (mRenderer != null && target != null) {

            // In a 200×100 container with the default anchor, the measuring point is (100, 50).
            double ax = container.getWidth() * anchorX;
            double ay = container.getHeight() * anchorY;

            Point2D p1 = container.localToGlobal(ax, ay);
            // A point one unit further along the container's x axis; after both mappings, the
            // difference between the two points gives that axis's direction inside the target.
            Point2D p2 = container.localToGlobal(ax + 1, ay);

            p1 = target.globalToLocal(p1);
            p2 = target.globalToLocal(p2);

            // atan2 gives an angle in (-180, 180] degrees; a difference of (0, 1) gives 90.
            float degree = (float) Math.toDegrees(Math.atan2(p2.getY()-p1.getY(), p2.getX()-p1.getX()));

            mRenderer.setAnchor(anchorX, anchorY);
            // The angle is negated, so a difference of (0, 1) sets the rotation to -90.
            mRenderer.setRotation(-degree);

        }

    }

    /**
     * Refreshes the angle before every transform so it follows any movement of either container.
     */
    public void onBeforeTransform(MtContainer containingContainer, MtCanvas canvas) {
        updatePoints();
    }


    @Override
    public void onAttach(MtProject project) {
        super.onAttach(project);
        containerReferenceDelegate.onAttach(project);
    }

    @Override
    public void onDetach(MtProject project) {
        super.onDetach(project);
        containerReferenceDelegate.onDetach(project);
    }

    public void translateIds(MtIdTranslator idTranslator) {
        containerReferenceDelegate.translateIds(idTranslator);
    }

    public MtContainer getTarget() {
        return containerReferenceDelegate.getTarget();
    }

    public boolean hasTarget() {
        return containerReferenceDelegate.hasTarget();
    }

    public void setTarget(MtContainer target) {
        containerReferenceDelegate.setTarget(target);
    }

    public String getTargetId() {
        return containerReferenceDelegate.getTargetId();
    }

    public void setTargetId(String targetId) {
        containerReferenceDelegate.setTargetId(targetId);
    }

    public String getXsdFileName() {
        return "operator";
    }


}
