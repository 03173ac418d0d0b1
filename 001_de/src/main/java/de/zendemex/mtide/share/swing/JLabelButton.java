/*
 * Makes a JLabel behave as a clickable button. The instance initializer adds a mouse listener in
 * every constructor. A click on an enabled label fires an ActionEvent to the registered listeners.
 * While the mouse is over the label it shows the rollover icon, and on exit it restores the
 * previous icon.
 */
package de.zendemex.mtide.share.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;

public class JLabelButton extends JLabel {

    private static final long serialVersionUID = 1L;

    /**
     * Synchronized so listeners can be added or removed from other threads. fireActionPerformed
     * holds its lock while iterating.
     */
    private final List<ActionListener> listeners = Collections.synchronizedList(new ArrayList<ActionListener>());
    
    private Icon icon = null;
    
    private Icon mouseOverIcon = null;
    
    public JLabelButton() {
    }

    {
        // Every constructor installs the mouse handling through this initializer.
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (isEnabled() == false)
                    return;

                // The event's source is the label, its id is the mouse event's id and its command
                // is "BUTTON_PRESSED".
                ActionEvent ae = new ActionEvent(e.getSource(), e.getID(), "BUTTON_PRESSED");
                fireActionPerformed(ae);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // The current icon is saved on each entry so that exit can restore it. Without a
                // rollover icon, exit simply sets the same icon again.
                icon = getIcon();
                if(mouseOverIcon != null){
                    setIcon(mouseOverIcon);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setIcon(icon);
            }
        });
    }

    public JLabelButton(Icon image, int horizontalAlignment) {
        super(image, horizontalAlignment);
    }

    public JLabelButton(Icon image) {
        super(image);
    }

    public JLabelButton(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

    public JLabelButton(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    public JLabelButton(String text) {
        super(text);
    }

    /**
     * Takes effect the next time the mouse enters the label.
     */
    public void setRolloverIcon(Icon icon){
        this.mouseOverIcon = icon;
    }
    
    protected void fireActionPerformed(ActionEvent e) {
        synchronized (listeners) {
            for(ActionListener a:listeners){
                a.actionPerformed(e);
            }
        }
    }    
    
    /**
     * The same listener may be added more than once, and it is then called once per entry. remove
     * drops one entry and returns false if the listener was not registered.
     */
    public boolean addActionListener(ActionListener a){
        return listeners.add(a);
    }
    
    public boolean removeActionListener(ActionListener l){
        return listeners.remove(l);
    }
    
}
