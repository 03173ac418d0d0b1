/*
 * A Swing frame used as the canvas window. Disposal runs at most once and on the AWT event thread.
 * Sizing targets the content area rather than the outer frame. Closing the window calls a
 * registered handler, and fullscreen is handed to a graphics device.
 */
package de.zendemex.mtsdk.viewer;

import de.zendemex.mtsdk.core.canvas.MtWindow;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;

class AWTMtWindow extends JFrame implements MtWindow {

    private final AtomicBoolean disposed = new AtomicBoolean(false);

    AWTMtWindow() {
        getRootPane().setOpaque(true);
    }

    @Override
    public void dispose() {
        // compareAndSet lets only the first dispose call through; every later call, from any
        // thread, does nothing.
        if (disposed.compareAndSet(false, true)) {
            if (EventQueue.isDispatchThread()) {
                superDispose();
            } else {
                // Off the event thread, the real teardown is queued so that Swing disposal always
                // runs on the dispatch thread.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        AWTMtWindow.this.superDispose();
                    }
                });
            }
        }
    }

    private void superDispose() {
        // A separate method lets the anonymous Runnable reach JFrame.dispose directly, without
        // going back through the guarded override.
        super.dispose();
    }

    @Override
    @Deprecated
    public void move(int dx, int dy) {
        Rectangle r = getBounds();
        r.x += dx;
        r.y += dy;
        setBounds(r);
    }

    @Override
    public void setSize(int width, int height) {
        // This sizes the content pane, and pack then adds the decorations around it, so
        // setSize(800, 600) gives an 800x600 drawing area inside a larger frame.
        getContentPane().setPreferredSize(new Dimension(width, height));
        pack();
    }

    @Override
    public void setClosedHandler(final Runnable runnable) {
        // Each call adds another listener, so handlers from earlier calls also keep running on
        // close.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                runnable.run();
            }
        });
    }

    @Override
    public void setFullscreen(GraphicsDevice device) {
        device.setFullScreenWindow(this);
    }
}
