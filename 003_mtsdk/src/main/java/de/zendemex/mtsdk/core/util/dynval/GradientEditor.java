/*
 * Swing component that draws a Gradient and edits it with the mouse. A press picks the nearest
 * handle and the channel closest to the cursor height, storing them in grabbedIdx and
 * grabbedChannel. Dragging, clicking and painting then read those fields. EditMode chooses between
 * colour bands (COLOR) and per-channel curves (CURVES, SINGLE). In SINGLE mode a drag sets all
 * four channels together.
 */
package de.zendemex.mtsdk.core.util.dynval;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class GradientEditor extends JComponent implements MouseMotionListener, MouseListener {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Handle square size in pixels; HANDLE_WIDTH is also the pick radius in mousePressed.
     */
    static final int HANDLE_WIDTH = 10;
    static final int HANDLE_HEIGHT = 10;
    
    public enum EditMode {
        COLOR,
        CURVES,
        SINGLE
    }
    
    private EditMode mode;
    
    Gradient gradient = new Gradient();
    
    /**
     * -1 means no handle is grabbed; hasGrab checks this before any edit.
     */
    int grabbedIdx;
    int grabbedChannel;
    
    /**
     * In SINGLE mode all channels of the initial handles start at 1, so the four curves coincide;
     * this acts only on the gradient held at construction.
     */
    private void init() {
        addMouseListener(this);
        addMouseMotionListener(this);
        setPreferredSize(new Dimension(400, 50));

        if(mode == EditMode.SINGLE) {
            for(int i=0;i<gradient.NHandles();i++) {
                gradient.setChannel(i, 0, 1);
                gradient.setChannel(i, 1, 1);
                gradient.setChannel(i, 2, 1);
                gradient.setChannel(i, 3, 1);
            }
        }
    }
    
    public GradientEditor(EditMode mode) {
        this.mode = mode;
        init();
    }

    public GradientEditor() {
        mode = EditMode.CURVES;
        init();
    }
    
    /**
     * Shares the caller's object, so edits are seen by the caller; no repaint is requested here.
     */
    public void setGradient(Gradient gradient) {
        this.gradient = gradient;        
    }
    
    public Gradient getGradient() {
        return gradient;
    }
    
    /**
     * Each span between consecutive handles is filled with a horizontal GradientPaint from the
     * earlier handle's colour to the later one's. The x coordinate is pos times width, so pos 0.5
     * on a 400 px component lands at 200.
     */
    public void drawAsColorbands(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        Color lastColor = null;
        int lastWpos = 0;
        for(int i=0;i<gradient.NHandles();i++) {
            int wpos = (int)(gradient.getPos(i)*getWidth());
            if(lastColor != null) {
                GradientPaint p = new GradientPaint(lastWpos, 0, lastColor,
                        wpos, 0, gradient.getColor(i));
                g2.setPaint(p);
                g2.fillRect(lastWpos, 0, wpos-lastWpos, getHeight());
            }
            lastColor = gradient.getColor(i);
            lastWpos = wpos;
        }
        
        // Drawing handles
        for(int i=0;i<gradient.NHandles();i++) {
            // Each handle is a colour-filled square on the bottom edge, framed by a black outline
            // inside a white one.
            int wpos = (int)(gradient.getPos(i)*getWidth());
            g2.setPaint(Color.black);
            g.setColor(Color.white);
            g.drawRect(wpos-HANDLE_WIDTH/2-2, getHeight()-HANDLE_HEIGHT-2, HANDLE_WIDTH+4, HANDLE_HEIGHT+4);
            g.setColor(Color.black);
            g.drawRect(wpos-HANDLE_WIDTH/2-1, getHeight()-HANDLE_HEIGHT-1, HANDLE_WIDTH+2, HANDLE_HEIGHT+2);
            g.setColor(gradient.getColor(i));
            g.fillRect(wpos-HANDLE_WIDTH/2, getHeight()-HANDLE_HEIGHT, HANDLE_WIDTH, HANDLE_HEIGHT);
        }
    }
    
    /**
     * Draws one polyline per channel, alpha (j=3) in black first, so the red, green and blue lines
     * are painted over it. Value 1 maps to the top: with height 50, value 0.8 lands at y 10.
     */
    public void drawAsCurves(Graphics g) {
        for(int j=3;j>=0;j--) {
            Color drawCol = Color.black;
            switch(j) {
            case 0: drawCol = Color.red; break;
            case 1: drawCol = Color.green; break;
            case 2: drawCol = Color.blue; break;
            default: break;
            }
            g.setColor(drawCol);
            double lastVal = gradient.getChannel(0, j);
            // Starts at x 0 because the first handle is pinned at position 0.
            int lastWpos = 0;
            for(int i=1;i<gradient.NHandles();i++) {
                int wpos = (int)(gradient.getPos(i)*getWidth());
                double val = gradient.getChannel(i,j);
                g.drawLine(lastWpos, (int)(getHeight()-lastVal*getHeight()), 
                        wpos, (int)(getHeight()-val*getHeight()));
                
                // The offset 5 is half of HANDLE_WIDTH, centring each square on its curve point.
                g.fillRect(lastWpos-5, (int)(getHeight()-lastVal*getHeight())-5,HANDLE_WIDTH, HANDLE_HEIGHT);
                g.fillRect(wpos-5, (int)(getHeight()-val*getHeight())-5, HANDLE_WIDTH, HANDLE_HEIGHT);
               
                lastVal = val;
                lastWpos = wpos;
            }
        }
    }
    
    /**
     * Both CURVES and SINGLE use the curve view.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if(mode == EditMode.COLOR) {
            drawAsColorbands(g);
        } else {
            drawAsCurves(g);
        }
    }

    /**
     * Stand-alone demo that opens a CURVES editor under the system look and feel.
     */
    public static void main(String[] args) throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
    	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        
        JFrame win = new JFrame("Hi");
        win.setSize(400, 200);
        win.getRootPane().setLayout(new BorderLayout());
        win.getRootPane().add(new GradientEditor(), "Center");
        win.setVisible(true);
    }

    private boolean hasGrab() {
        return (grabbedIdx >= 0 && grabbedIdx < gradient.NHandles());
    }
    
    /**
     * The x fraction becomes the handle position, clamped between its neighbours by setPos. The
     * inverted y fraction becomes the channel value, clamped to [0,1] by setChannel. COLOR mode
     * only moves handles.
     */
    public void mouseDragged(MouseEvent e) {
        if(hasGrab()) {
            if(mode == EditMode.COLOR)
                gradient.setPos(grabbedIdx, e.getX()/(double)getWidth());
            if(mode == EditMode.CURVES) {
                gradient.setPos(grabbedIdx, e.getX()/(double)getWidth());
                gradient.setChannel(grabbedIdx, grabbedChannel, 1.-e.getY()/(double)getHeight());
            }
            if(mode == EditMode.SINGLE) {
                gradient.setPos(grabbedIdx, e.getX()/(double)getWidth());
                gradient.setChannel(grabbedIdx, 0, 1.-e.getY()/(double)getHeight());
                gradient.setChannel(grabbedIdx, 1, 1.-e.getY()/(double)getHeight());
                gradient.setChannel(grabbedIdx, 2, 1.-e.getY()/(double)getHeight());
                gradient.setChannel(grabbedIdx, 3, 1.-e.getY()/(double)getHeight());
            }
            repaint();
        }
    }

    public void mouseMoved(MouseEvent e) {
        
    }

    /**
     * Runs after mousePressed, so grabbedIdx reflects the press. The right button removes the
     * handle (removeIdx ignores the ends); other buttons open a colour chooser, whose null result
     * on cancel changes nothing. A click away from any handle inserts one at that x.
     */
    public void mouseClicked(MouseEvent e) {
        if(hasGrab()) {
        	if(e.getButton() == MouseEvent.BUTTON3) {
        		gradient.removeIdx(grabbedIdx);
                repaint();
        	}
        	else {
        		Color newColor = JColorChooser.showDialog(this, "Color",
                        gradient.getColor(grabbedIdx));
        		if(newColor != null) {
        			gradient.setColor(grabbedIdx, newColor);
        			repaint();
        		}
        	}
        } else {
        	gradient.insertAt(((double)e.getX()/(double)getWidth()));
        	repaint();
        }
    }

    /**
     * Only horizontal distance decides the handle, within HANDLE_WIDTH pixels. The channel is the
     * one whose value is nearest the cursor height, with ties kept by the lower index. For height
     * 50 and y 10, mval is 0.8; against r=1, g=0, b=0, a=1 the distances are 0.2, 0.8, 0.8 and
     * 0.2, so red (0) wins.
     */
    public void mousePressed(MouseEvent e) {
        grabbedIdx = -1;
        int bestDist = 100000;
        for(int i=0;i<gradient.NHandles();i++) {
            int wpos = (int)(gradient.getPos(i)*getWidth());
            int dist = Math.abs(e.getX()-wpos);
            if(dist < bestDist && dist <= HANDLE_WIDTH) {
                bestDist = dist;
                grabbedIdx = i;
            }
        }
        
        if(grabbedIdx != -1) {
            double mval = 1.-(double)e.getY()/getHeight();
            grabbedChannel = 0;
            for(int i=1;i<4;i++) {
                if(Math.abs(mval-gradient.getChannel(grabbedIdx, i)) < Math.abs(mval - gradient.getChannel(grabbedIdx, grabbedChannel)))  {
                    grabbedChannel= i;
                }
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

}
