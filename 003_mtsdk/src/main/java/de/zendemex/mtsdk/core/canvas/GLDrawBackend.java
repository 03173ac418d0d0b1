/*
 * Contract for a drawing back end that owns a GL surface and an AWT component, drives a Drawable's
 * init, draw and dispose callbacks, and reports current and initial surface sizes.
 */
package de.zendemex.mtsdk.core.canvas;

import com.jogamp.opengl.GL;

import java.awt.Component;

interface GLDrawBackend {

    interface Drawable {
        public void init(GL gl);

        public void draw(GL gl);

        public void dispose(GL gl);
    }

    public void init();

    public void dispose();

    public void setDrawable(Drawable drawable);

    public void setRunning(boolean start);

    public void setFrameRate(float fps);

    public int getWidth();

    public int getHeight();

    public int getInitWidth();

    public int getInitHeight();

    public Component getComponent();
}
