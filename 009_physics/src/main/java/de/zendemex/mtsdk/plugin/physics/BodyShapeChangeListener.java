/*
 * Callback told which Body's shape changed, with that shape.
 */
package de.zendemex.mtsdk.plugin.physics;

public interface BodyShapeChangeListener extends BodyListener {

    public void handleBodyShapeChanged(Body body, Shape shape);
}
