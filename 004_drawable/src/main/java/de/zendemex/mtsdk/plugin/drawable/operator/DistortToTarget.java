/*
 * Distorts the source drawing so that its four corners land where the owning container's corners
 * fall inside a target container, in coordinates divided by the target's size.
 * createCombinedRenderer wraps the source in a DistortRenderer and computes the corners at once,
 * and onBeforeTransform recomputes them before each transform so the distortion follows any
 * movement of either container. The target is held by a ContainerReferenceDelegate, which is
 * attached, detached and id-translated together with the operation. While there is no renderer or
 * no target, no corners are passed on.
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
import de.zendemex.mtsdk.plugin.drawable.renderer.functions.DistortRenderer;

import java.awt.geom.Point2D;

/**
 * This operator distorts its content according to the corners of its container,
 * expressed in the coordinates of a target container.
 *
 */
public class DistortToTarget extends AbstractDrawable2DOperation implements MtIdTranslationAware, MtToBeTransformedBeforeContainer {

    /**
     * Set only by createCombinedRenderer; while it is null, updatePoints does nothing.
     */
    private DistortRenderer mRenderer;

    private ContainerReferenceDelegate containerReferenceDelegate = new ContainerReferenceDelegate();
    /**
     * The corner points are changed in place and passed to setPoints on every update; their
     * starting values are the corners of the unit square.
     */
    private final Point2D.Double bl = new Point2D.Double(0, 0);
    private final Point2D.Double br = new Point2D.Double(1, 0);
    private final Point2D.Double tr = new Point2D.Double(1, 1);
    private final Point2D.Double tl = new Point2D.Double(0, 1);

    /**
     * Creates combined renderer.
     *
     * @param source   The source of the combination operation.
     * @param children The other sources of the combination operation.
     */
    @Override
    protected Renderer2D createCombinedRenderer(Renderer2D source, Renderer2D... children) {
        // The operation takes exactly one source; the assert is checked only when assertions are
        // enabled.
        assert children.length == 0;
        mRenderer = new DistortRenderer(source);
        // Pushes the corners immediately so the first draw already uses the current geometry when
        // a target is set.
        updatePoints();
        return mRenderer;
    }

    /**
     * Maps the container's corners into the target's coordinates, normalized by the target's size.
     */
    public void updatePoints() {

        MtContainer target = containerReferenceDelegate.getTarget();

        // Without a target, the corner values stay as they were last computed.
        if (mRenderer != null && target != null) {

            // The container's corners in its own coordinates, (0,0) and its width and height, are
            // first mapped to global coordinates.
            Point2D pTL = container.localToGlobal(0.0, 0.0);
            Point2D pTR = container.localToGlobal( container.getWidth(), 0.0);
            Point2D pBL = container.localToGlobal( 0.0, container.getHeight());
            Point2D pBR = container.localToGlobal( container.getWidth(), container.getHeight());

            // They are then mapped into the target's local coordinates so the two containers can
            // be compared.
            pTL = target.globalToLocal(pTL);
            pTR = target.globalToLocal(pTR);
            pBL = target.globalToLocal(pBL);
            pBR = target.globalToLocal(pBR);

            // Dividing by the target size gives fractions: in a 200×100 target a corner at (50,
            // 25) becomes (0.25, 0.25). A target of zero width or height yields infinite or NaN
            // values.
            bl.x = pBL.getX() / target.getWidth();
            bl.y = pBL.getY() / target.getHeight();

            br.x = pBR.getX() / target.getWidth();
            br.y = pBR.getY() / target.getHeight();

            tl.x = pTL.getX() / target.getWidth();
            tl.y = pTL.getY() / target.getHeight();

            tr.x = pTR.getX() / target.getWidth();
            tr.y = pTR.getY() / target.getHeight();

            mRenderer.setPoints(bl, br, tr, tl);

        }

    }

    /**
     * Runs before the container is transformed, so the corners are refreshed for each frame.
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

    /**
     * Target ids held by the delegate are rewritten through the translator.
     */
    public void translateIds(MtIdTranslator idTranslator) {
        containerReferenceDelegate.translateIds(idTranslator);
    }

    public MtContainer getTarget() {
        return containerReferenceDelegate.getTarget();
    }

    public boolean hasTarget() {
        return containerReferenceDelegate.hasTarget();
    }

    /**
     * Changing the target by object or by id takes effect at the next updatePoints call, not at
     * once.
     */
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
