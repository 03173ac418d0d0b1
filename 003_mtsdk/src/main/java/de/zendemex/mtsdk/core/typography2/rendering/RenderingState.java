/*
 * Mutable holder for one int color value.
 */
package de.zendemex.mtsdk.core.typography2.rendering;

public class RenderingState {
    public int color;
}
