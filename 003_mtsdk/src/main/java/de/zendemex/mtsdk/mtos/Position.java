package de.zendemex.mtsdk.mtos;

/**
 * Just a position of a table object.
 */
public class Position extends Vector2d {

}
