/*
 * A distance joint whose two ends each get a new BarycenterAnchor from the shared static factory;
 * copying is left to AbstractDistanceJoint through the copy constructor.
 */
package de.zendemex.mtsdk.plugin.physics;

public class BarycenterDistanceJoint extends AbstractDistanceJoint<BarycenterAnchor, BarycenterAnchor> {

    public BarycenterDistanceJoint() {
        // Nothing do do here.
    }

    public BarycenterDistanceJoint(BarycenterDistanceJoint toCopy) {
        super(toCopy);
    }

    @Override
    protected BarycenterAnchor createThisAnchorPoint() {
        return createBarycenterAnchor();
    }

    @Override
    protected BarycenterAnchor createConnectedAnchorPoint() {
        return createBarycenterAnchor();
    }

    /**
     * Each call builds a new anchor, so the two ends of one joint never share an instance.
     */
    public static BarycenterAnchor createBarycenterAnchor() {
        return new BarycenterAnchor();
    }

    @Override
    public Joint createCopy() {
        return new BarycenterDistanceJoint(this);
    }

}
