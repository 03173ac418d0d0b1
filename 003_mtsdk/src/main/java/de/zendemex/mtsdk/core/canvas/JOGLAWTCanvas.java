/*
 * Exposes a JOGL drawer's AWT component as a canvas, handling input listeners, cursor visibility
 * and the enclosing window on that component. Mouse listeners are wrapped in JOGL AWT adapters and
 * tracked in a map so each can be removed later, while key events are wrapped one by one as they
 * arrive. Cursor state lives only in the component's cursor, marked by its name.
 */
package de.zendemex.mtsdk.core.canvas;

import com.jogamp.newt.event.MouseListener;
import com.jogamp.newt.event.awt.AWTMouseAdapter;

import de.zendemex.mtsdk.core.input.AWTKeyEventAdapter;
import de.zendemex.mtsdk.core.input.MtKeyListener;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.MemoryImageSource;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * The Class JOGLAWTCanvas represents a canvas on a frame from awt
 */
public class JOGLAWTCanvas extends JOGLCanvas implements MtAWTCanvas {

    private static final Logger log = Logger.getLogger(JOGLAWTCanvas.class.getName());

    private static final String INVISIBLE_CURSOR = "invisibleCursor";

    /**
     * Keyed by the caller's listener, so adding the same listener twice attaches a single adapter,
     * and removal can find the adapter that was attached.
     */
    private final Map<MouseListener, AWTMouseAdapter> mouseAdapterMap = new HashMap<MouseListener, AWTMouseAdapter>();

    protected JOGLAWTCanvas(CanvasProperties canvasProperties, GLDrawBackend drawer) {
        super(canvasProperties, drawer);
    }

    @Override
    public Component getComponent() {
        return drawer.getComponent();
    }

    /**
     * Shows the mouse cursor.
     */
    private void showCursor() {
        Cursor c = new Cursor(Cursor.DEFAULT_CURSOR);
        getComponent().setCursor(c);
    }

    /**
     * Hides the mouse cursor.
     */
    private void hideCursor() {
        // create transparent cursor
        Cursor c = new Cursor(Cursor.DEFAULT_CURSOR);
        Image im;
        int[] pixels = new int[16 * 16];
        im = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(16, 16, pixels, 0, 16));
        // The name INVISIBLE_CURSOR is what isCursorVisible checks to tell this cursor apart from
        // any other.
        c = Toolkit.getDefaultToolkit().createCustomCursor(im, new Point(0, 0), INVISIBLE_CURSOR);
        getComponent().setCursor(c);
    }

    @Override
    public void addKeyListener(final MtKeyListener keyListener) {

        // TODO: IMPLEMENT DYNAMIC KEY LISTENING LIKE MOUSE
        drawer.getComponent().addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
                keyListener.keyTyped(new AWTKeyEventAdapter(e));
            }

            @Override
            public void keyReleased(KeyEvent e) {
                keyListener.keyReleased(new AWTKeyEventAdapter(e));
            }

            @Override
            public void keyPressed(KeyEvent e) {
                keyListener.keyPressed(new AWTKeyEventAdapter(e));
            }
        });
    }

    @Override
    public void addMouseListener(MouseListener mouseListener) {
        AWTMouseAdapter awtMouseAdapter = mouseAdapterMap.get(mouseListener);
        if (awtMouseAdapter == null) {
            // The cast needs the drawer to be a JOGLAWTDrawer, as the factory supplies, because
            // the adapter is also given the GL drawable.
            awtMouseAdapter = new AWTMouseAdapter(mouseListener, ((JOGLAWTDrawer) drawer).autoDrawable);
            mouseAdapterMap.put(mouseListener, awtMouseAdapter);
            awtMouseAdapter.addTo(getComponent());
        }
    }

    @Override
    public void removeMouseListener(MouseListener mouseListener) {
        AWTMouseAdapter toRemove = mouseAdapterMap.remove(mouseListener);
        if (toRemove != null) {
            toRemove.removeFrom(getComponent());
        }
    }

    @Override
    public boolean isCursorVisible() {
        // Visible means any cursor not named INVISIBLE_CURSOR, so a custom cursor set elsewhere
        // also counts as visible.
        return !INVISIBLE_CURSOR.equals(drawer.getComponent().getCursor().getName());
    }

    @Override
    public void setCursorVisible(boolean cursorVisible) {
        // Acts only on a change: hiding an already hidden cursor or showing a visible one does
        // nothing.
        if (isCursorVisible()) {
            if (!cursorVisible) {
                hideCursor();
            }
        } else {
            if (cursorVisible) {
                showCursor();
            }
        }
    }

    @Override
    public MtWindow getWindow() {
        java.awt.Component root = SwingUtilities.getRoot(getComponent());
        // Returns the top-level ancestor only when it implements MtWindow. A component not yet
        // placed in a window, or placed in another frame type, gives null after the log.
        if ((root != null) && (root instanceof MtWindow)) {
            return (MtWindow) root;
        }
        log.severe("no root frame found");
        return null;
    }
}
