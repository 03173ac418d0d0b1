package de.zendemex.mtsdk.plugin.physics.misc;

/**
 * Some constants for the ease of things
 * 
 * 
 */
public class Constants {

	/**
	 * These are compile-time constants, so code that uses them holds a copy of the value and must
	 * be recompiled after a change. Category 1 is the lowest of the sixteen single-bit categories.
	 * Group 0 is neither positive nor negative, so for default bodies only category and mask
	 * decide whether they collide.
	 */
	public static final String XSDFILE = "physics";

	/**
	 * Default density of Objects like Ellipse-, Rect-, Line-,
	 * PolygonContainer.
	 */
	public static final float DEFAULT_DENSITY = 10f;
	/**
	 * Default friction of Objects like TrianlgleContainer,
	 * Ellipse-, Rect-, Line-, PolygonContainer.
	 */
	public static final float DEFAULT_FRICTION = 0f;
	/**
	 * Default density of the FingerBody.
	 */
	public static final float DEFAULT_FINGER_BODY_DENSITY = 1.0f;
	/**
	 * Default restitution of the FingerBody.
	 */
	public static final float DEFAULT_RESTITUTION = 0.5f;

	/**
	 * Standard collisionCategory of a 'standard' object, every body is in this
	 * category, if not defined otherwise, and one will only collide with
	 * objects which have this category in their collisionMask. e.g.: drop
	 * target W: collisionCategory 0x0004 collisionMask 0x0003 A
	 * collisionCategory 0x0001 collisionMask 0x0004 B collisionCategory 0x0002
	 * collisionMask 0x0004 B will collide with W as standard object A will
	 * collide with W as circle B will NOT collide with A as standardobject,
	 * because 0x0001 (A) is not in the collisionMask of W.
	 * 
	 * Valid categories: 0x0001 - 0x8000 (check
	 * constants.contraints.CollisionCategory for more information)
	 */
	public static final int DEFAULT_COLLISION_CATEGORY = 1; // 0x0001
	/**
	 * Standard collisionGroup of a 'standard' object, collisions among
	 * collisionGroups are defined via:
	 * <ul>
	 * <li>positive collisionGroupIndex - body with indices A&B will collide
	 * <li>negative collisionGroupIndex - body with indices A&B will NOT collide
	 * <li>positive&&negative collisionGroupIndex - body with indices A&B will
	 * collide with standardbodies
	 */
	public static final int DEFAULT_COLLISION_GROUP = 0;

}
