package de.zendemex.mtsdk.core.input;

import java.util.Locale;

/**
 * class to hold the touch data of one finger positioned by one source
 */
public class TouchInput {
    /**
     * unique id for each source
     */
    public volatile long s_id = 0;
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
    public volatile double xVelocity =0;
    /**
     * y velocity
     */
    public volatile double yVelocity =0;
    /**
     * acceleration
     */
    public volatile double mAccel =0;

    /**
     * Fields are updated one by one, so a reader may see a mix of old and new values.
     */
    public TouchInput() {
    }
    @Override
    public String toString(){
    	// The fixed English locale formats 1.5 as "1.50", never "1,50".
    	return String.format(Locale.ENGLISH, "TouchInput(s_id = %d, x = %.2f, y = %.2f, xVelocity = %.2f, yVelocity = %.2f, mAccel = %.2f)", s_id, x, y, xVelocity, yVelocity, mAccel);
    }
}
