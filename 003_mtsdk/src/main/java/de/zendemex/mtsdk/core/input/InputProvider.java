/*
 * Declares the lifecycle shared by each multitouch input source: a canvas set as source, plus
 * startup and close. Two specialisations add registration of listeners for touch data and for
 * object data.
 */
package de.zendemex.mtsdk.core.input;

import de.zendemex.mtsdk.core.canvas.MtCanvas;

/**
 * generic interface for different implementations of multitouch desktops
 */
public interface InputProvider {

    public void setSource(final MtCanvas mtCanvas);

    public void startup();

    public void close();
    
    public static interface TouchInputProvider extends InputProvider {

        public void addTouchListener(TouchInputListener listener);

        public void removeTouchListener(TouchInputListener listener);
   }
    
    public static interface ObjectInputProvider extends InputProvider{
        public void addObjectListener(ObjectInputListener listener);
		
		public void removeObjectListener(ObjectInputListener listener);
    }
    
   
}
