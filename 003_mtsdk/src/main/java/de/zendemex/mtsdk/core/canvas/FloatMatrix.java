/*
 * Read-only access to float values indexed by two integer coordinates.
 */
package de.zendemex.mtsdk.core.canvas;

public interface FloatMatrix {

    public float get(int x, int y);

}
