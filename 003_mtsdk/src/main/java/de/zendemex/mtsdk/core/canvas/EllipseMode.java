package de.zendemex.mtsdk.core.canvas;

/**
 * Selects how the width and height arguments of an ellipse are read.
 */
public enum EllipseMode {
    CORNER, // radius is half of the width and height starting
    // from the left upper augle
    CORNERS, // radius is half of the width and height specifying
    // the left upper and right lower corner (not usefull?)
    RADIUS, // radius is the size of width and height specifying
    // the center
    DIAMETER // diameter is the size of width and height specifying
    // the left upper corner
}
