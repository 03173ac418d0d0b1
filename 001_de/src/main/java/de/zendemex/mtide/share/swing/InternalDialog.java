/*
 * Shows a panel as an overlay dialog on a JRootPane's glass pane. The constructor puts the dialog
 * in the centre of a private translucent content pane. setVisible installs that pane as the glass
 * pane, or hides it, and fires a property change on the root pane. While the pane is shown it
 * paints a white wash over the window and, if enabled, a drop shadow and rounded frame around the
 * dialog. Change listeners are notified through fireChangeEvent.
 */
package de.zendemex.mtide.share.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class InternalDialog extends JPanel {

    private static final long serialVersionUID = 1L;

    private JRootPane rootPane = null;

    /**
     * Glass pane content that blocks input to the window below and draws the backdrop behind the
     * dialog.
     */
    private class MyContentPane extends JPanel {
        private static final long serialVersionUID = 1L;

        public MyContentPane() {
            // Not opaque, so the translucent fill in paint lets the window beneath show through.
            this.setOpaque(false);
            // swallow input events so they don't reach the components below
            addMouseListener(new MouseAdapter() {
            });
            addMouseWheelListener(new MouseWheelListener() {

                @Override
                public void mouseWheelMoved(MouseWheelEvent e) {
                }
            });
            addMouseMotionListener(new MouseMotionAdapter() {
            });
            addKeyListener(new KeyAdapter() {
            });

        }

        @Override
        public void paint(Graphics g) {
            Dimension size = getSize();
            // White with alpha 0.8 covering the whole pane.
            g.setColor(new Color(1, 1, 1, 0.8f));
            g.fillRect(0, 0, size.width, size.height);
            // Drawn before super.paint, so the dialog's own children are painted on top of the
            // border.
            if (roundBorder) paintRoundBorder((Graphics2D) g);
            super.paint(g);
        }
    }

    private MyContentPane contentPane = new MyContentPane();

    protected List<ChangeListener> listeners = Collections.synchronizedList(new LinkedList<ChangeListener>());

    protected boolean roundBorder = true;

    protected void paintRoundBorder(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The dialog is a child of the content pane, so these bounds are in the same coordinates
        // as the content pane's Graphics.
        Rectangle b = this.getBounds();
        int round = 40;
        int offsetX = 0;
        int offsetY = 5;
        float densMax = 0.02f;
        float shadowColor = 0.03f;

        // DROP SHADOW
        float steps = 150;
        // Fifteen layers, for i = 0, 10, ..., 140. steps is a float, so i / steps does not
        // truncate. At i = 0, shadRound is 40 and the density is 0.02, and the layer extends 10 px
        // past each side with arcs of 24. At i = 140, shadRound is 180 and the density is about
        // 0.0013. offsetY shifts every layer 5 px down.
        for (int i = 0; i < steps; i += 10) {
            int shadRound = round + i;
            float dens = densMax * (1 - i / steps);
            Color c = new Color(shadowColor, shadowColor, shadowColor, dens);
            g.setColor(c);
            g.fillRoundRect(offsetX + b.x - shadRound / 4, offsetY + b.y - shadRound / 4, b.width + shadRound / 2, b.height + shadRound / 2, (int) (shadRound * 0.6f), (int) (shadRound * 0.6f));
        }

        // STROKE
        g.setColor(getBackground());
        // Fills a rounded rectangle 10 px beyond each side of the dialog with its background
        // colour, then outlines it in gray.
        g.fillRoundRect(b.x - round / 4, b.y - round / 4, b.width + round / 2, b.height + round / 2, round, round);
        g.setColor(Color.GRAY);
        g.drawRoundRect(b.x - round / 4, b.y - round / 4, b.width + round / 2, b.height + round / 2, round, round);

    }

    public InternalDialog(JRootPane rootPane) {
        this.rootPane = rootPane;
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // Default constraints place this single component at its preferred size in the centre of
        // the pane.
        contentPane.add(this, c);
    }

    public void setTitle(String title) {
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // The glass pane is set again on each show, so it replaces any glass pane another
            // component installed in the meantime.
            rootPane.setGlassPane(contentPane);
            contentPane.setVisible(true);
            rootPane.firePropertyChange("GLASS_PANE_VISIBILITY", false, true);
        } else {
            // Hiding only makes the pane invisible. It stays the root pane's glass pane.
            contentPane.setVisible(false);
            rootPane.firePropertyChange("GLASS_PANE_VISIBILITY", true, false);
        }
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    protected void fireChangeEvent() {
        ChangeEvent e = new ChangeEvent(this);
        // Iterating a synchronized list requires holding its lock, and listeners are called while
        // the lock is held.
        synchronized (listeners) {
            for (ChangeListener l : listeners) {
                l.stateChanged(e);
            }
        }
    }

    public void setRoundBorder(boolean roundBorder) {
        this.roundBorder = roundBorder;
    }
}
