/*
 * A JFrame that implements MtWindow by running a callback when the window is closing and by
 * showing itself full screen on a given device.
 */
package de.zendemex.mtide.share.swing;

import de.zendemex.mtsdk.core.canvas.MtWindow;

import java.awt.GraphicsDevice;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * A JFrame that implements the {@link MtWindow} interface.
 */
public class MTJFrame extends JFrame implements MtWindow {

    private static final long serialVersionUID = -2269926554579090188L;

    public void setClosedHandler(final Runnable runnable) {
        // Each call adds another listener, so earlier handlers stay and all of them run.
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                runnable.run();
            }
        });
    }

    public void setFullscreen(GraphicsDevice device) {
        // Uses the device's full-screen mode. Where the device does not support it, Swing emulates
        // it with a window covering the screen.
        device.setFullScreenWindow(this);
    }

}
