package de.zendemex.mtsdk.core.input;

import java.util.Locale;

/**
 * class to hold the data of one object positioned by one source
 */
public class ObjectInput {
    /**
     * unique id for each source
     */
    public volatile long s_id = 0;
    /**
     * id of the object
     */
    public volatile long o_id = 0;
    /**
     * x position
     */
    public volatile double x =0;
    /**
     * y position
     */
    public volatile double y =0;
    /**
     * x velocity
     */
    public volatile double xSpeed =0;
    /**
     * y velocity
     */
    public volatile double ySpeed =0;
    /**
     * acceleration
     */
    public volatile double mAccel =0;
	/**
	 * Each volatile field is read and written atomically on its own, but a reader may see fields
	 * from different updates mixed together.
	 */
	public volatile double angle = 0;
	public volatile double rSpeed = 0;
	public volatile double rAccel = 0;
    public ObjectInput() {
    }
    @Override
    public String toString(){
    	// The English locale keeps the decimal point independent of the platform locale.
    	return String.format(Locale.ENGLISH, "ObjectInput(s_id = %d, o_id = %d, x = %.2f, y = %.2f, xSpeed = %.2f, ySpeed = %.2f, mAccel = %.2f, angle = %.2f, rSpeed = %.2f, rAccel  = %.2f,)", s_id, o_id, x, y, xSpeed, ySpeed, mAccel, angle, rSpeed, rAccel);
    }
}
