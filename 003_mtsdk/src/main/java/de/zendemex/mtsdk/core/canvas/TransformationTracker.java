/*
 * Derives rotation, uniform scale and translation from a canvas matrix and keeps a previous
 * snapshot for change detection. Callers update the current value, compare the two, then copy the
 * current value into the last one.
 */
package de.zendemex.mtsdk.core.canvas;

public class TransformationTracker
{
    private final Transformation transformation = new Transformation();
    /**
     * Scale -1 differs by at least 1 from any derived scale, which is never negative, so the first
     * comparison reports a change for deltas below 1.
     */
    private final Transformation lastTransformation = new Transformation(0, -1, 0, 0);

    public void updateTransformation(MtCanvas mtCanvas)
    {
        float x, y;

        float xx, xy;

        FloatMatrix mat = mtCanvas.getMatrix();

        if (mat != null)
        {
            x = mat.get(0, 3);
            // The y components are negated unless the canvas already flips y in its matrix.
            y = mat.get(1, 3) * (mtCanvas.flipsYDirectionInMatrix() ? 1 : -1);
            xx = mat.get(0, 0);
            xy = mat.get(1, 0) * (mtCanvas.flipsYDirectionInMatrix() ? 1 : -1);
        }
        else
        {
            xx = 1.0f;
            xy = 0;
            x = 0;
            y = 0;
        }

        // Angle and scale come from the first column: xx = 0 and xy = 2 give pi/2 and 2. A null
        // matrix yields the identity.
        double c = Math.atan2((double) xy, (double) xx);
        double scale = Math.sqrt(xx * xx + xy * xy);
        transformation.setTo(c, scale, x, y);
    }

    public void updateLastTransformationToActual()
    {
        lastTransformation.setTo(transformation);
    }

    public boolean isNearToLastTransformation(double delta)
    {
        return transformation.isNearTo(lastTransformation, delta);
    }

    public Transformation getTransformation()
    {
        return transformation;
    }

    public Transformation getLastTransformation()
    {
        return lastTransformation;
    }
}
