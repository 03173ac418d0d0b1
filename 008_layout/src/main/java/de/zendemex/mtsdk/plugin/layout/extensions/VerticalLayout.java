/*
 * Vertical counterpart of the horizontal extension. It keeps one constraint on the container's
 * AutoLayout that places the container below the nearest visible preceding sibling with a
 * VerticalLayout, or at the top when none exists. LayoutExtension resolves the siblings and calls
 * applyLayoutExtension on init and before each transform. invalidateLayoutExtension removes the
 * constraint, and the next apply then recreates it.
 */
package de.zendemex.mtsdk.plugin.layout.extensions;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.plugin.layout.AutoLayout;
import de.zendemex.mtsdk.plugin.layout.Constraint;

/**
 * Automatically adds constraints to the containing container to facilitate
 * vertical layouting of containers.
 *
 */
public class VerticalLayout extends LayoutExtension<VerticalLayout> implements MtExtension {

    /**
     * Created lazily on the first apply and cleared on invalidate; its type is either ALIGN_TOP or
     * ALIGN_BELOW.
     */
    private Constraint constraintBefore;

    /**
     * Constructor
     */
    public VerticalLayout() {
        super(VerticalLayout.class);
    }

    @Override
    protected void invalidateLayoutExtension(MtContainer container, AutoLayout autoLayout) {
        // Null when nothing has been applied since the last invalidate, so the method does nothing
        // then.
        if (constraintBefore != null) {
            autoLayout.removeConstraint(constraintBefore);
            constraintBefore = null;
        }
    }

    @Override
    protected void applyLayoutExtension(MtContainer container, AutoLayout autoLayout, VerticalLayout before, VerticalLayout after) {

        // Create constraint, if not provided
        if (constraintBefore == null) {
            // Create constraint
            constraintBefore = new Constraint();
            // New constraints start top-aligned; the branch below turns them into ALIGN_BELOW in
            // the same call if a visible predecessor exists.
            constraintBefore.setType(Constraint.Type.ALIGN_TOP);
            autoLayout.addConstraint(constraintBefore);
        }

        // Get the nearest visible extension before this one
        while (before != null && !before.getContainer().isVisible()) {
            before = before.getBefore();
        }

        // Apply constraint
        if (before == null) {
            // The constraint leaves the AutoLayout while its type and target change, then is added
            // back.
            if (constraintBefore.getType() == Constraint.Type.ALIGN_BELOW) {
                autoLayout.removeConstraint(constraintBefore);
                constraintBefore.setType(Constraint.Type.ALIGN_TOP);
                constraintBefore.setTarget(null);
                autoLayout.addConstraint(constraintBefore);
            }
        } else if (before != null) {
            if (constraintBefore.getType() == Constraint.Type.ALIGN_TOP) {
                autoLayout.removeConstraint(constraintBefore);
                constraintBefore.setType(Constraint.Type.ALIGN_BELOW);
                constraintBefore.setTarget(before.getContainer());
                autoLayout.addConstraint(constraintBefore);
            } else {
                // The type is already ALIGN_BELOW, so only the target moves to the current visible
                // predecessor.
                constraintBefore.setTarget(before.getContainer());
            }
        }
    }

    @Override
    public String getXsdFileName() {
        return "extensions";
    }

    @Override
    public String getScopeName() {
        return "verticalLayout";
    }

}
