/*
 * Keeps named tweakable values, each backed by a Swing control in one shared window that is
 * created on first use. Each call to number, gradient or bool looks the name up in the static
 * values map; the first call creates the control and a row panel via putUIValue, and later calls
 * return whatever the user has set since. If a name was last used for another kind of value, the
 * new control takes over the old row panel rather than adding a row. The map and the window are
 * static state shared by every caller.
 */
package de.zendemex.mtsdk.core.util.dynval;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;

import javax.swing.BoundedRangeModel;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DynVal {
    
    /**
     * Contract between DynVal and its controls: getComponent returns the editing widget, updateUI
     * pushes the stored value into it, setCell clears a row panel and places the widget in it, and
     * getCell returns that panel so putUIValue can hand it to a replacement control.
     */
    private interface UIValue {
        JComponent getComponent();
        public void updateUI() ;
        public void setCell(JComponent in) ;
        public JComponent getCell();
    }
    
    /**
     * Maps the range min..max onto slider integers 0..UI_MAX; cur is rewritten by stateChanged
     * whenever the slider moves, and the label shows it.
     */
    private static class DoubleNumber implements UIValue, ChangeListener {
        public double cur, min, max, def;
        private JSlider slider = new JSlider();
        private JComponent cell;
        private JLabel label = new JLabel("");
        
        private static int UI_MAX = 1000;
        
        public DoubleNumber() {
            BoundedRangeModel bounds = slider.getModel();
            bounds.setMinimum(0);
            bounds.setMaximum(UI_MAX);
            slider.addChangeListener(this);
        }
        
        /**
         * Linear scaling with truncation, e.g. min 0, max 2, in 0.5 gives 0.25*1000 = 250.
         */
        private int uival(double in) {
            return (int)(((in-min)/(max-min))*UI_MAX);
        }
        
        /**
         * Inverse of uival, e.g. ui 250 with min 0, max 2 gives 0.5, so only steps of
         * (max-min)/1000 are reachable.
         */
        private double valf(int ui) {
            return min+((double)ui/UI_MAX)*(max-min);
        }

        public JComponent getComponent() {
            return slider;
        }
        public void updateUI() {
            slider.setValue(uival(cur));
        }

        /**
         * Also runs when updateUI changes the slider position, so cur becomes the quantized value:
         * with range 0..1, a default of 0.1234 maps to 123 and cur reads back as 0.123.
         */
        public void stateChanged(ChangeEvent e) {
            cur = valf(slider.getValue());        
            label.setText(String.format("[%8.5f]", cur));
        }
        
        /**
         * The "Center" and "East" constraints expect a BorderLayout panel, which putUIValue
         * supplies; putUIValue adds the name label at "West" after this call.
         */
        public void setCell(JComponent in) {
            cell = in;
            cell.removeAll();
            cell.add(slider, "Center");
            cell.add(label, "East");
        }
        
        public JComponent getCell() {
            return cell;
        }
    }
    
    /**
     * updateUI hands the same Gradient object to the editor, so mouse edits change val directly
     * and gradient() returns the live object.
     */
    private static class GradientVal implements UIValue {
        Gradient val;
        private JComponent cell;
        private GradientEditor editor;

        public GradientVal(GradientEditor.EditMode emode) {
            editor = new GradientEditor(emode);
        }
        
        public JComponent getComponent() {
            return editor;
        }

        public void updateUI() {
            editor.setGradient(val);
        }

        public void setCell(JComponent in) {
            cell = in;
            cell.removeAll();
            cell.add(editor, "Center");
        }

        public JComponent getCell() {
            return cell;
        }
    }
    
    private static class BooleanVal implements UIValue, ChangeListener {
        boolean val;
        private JComponent cell;
        private JCheckBox editor = new JCheckBox();
        
        public JComponent getComponent() {
            return editor;
        }

        /**
         * The checkbox listener is registered here, so val follows the checkbox only after
         * updateUI has run; bool() runs it when the control is created.
         */
        public void updateUI() {
            editor.setSelected(val);
            editor.addChangeListener(this);
        }

        public void setCell(JComponent in) {
            cell = in;
            cell.removeAll();
            cell.add(editor, "Center");
        }

        public JComponent getCell() {
            return cell;
        }

        public void stateChanged(ChangeEvent e) {
            val = editor.isSelected();
        }
    }

    /**
     * Uses the range 0..1.
     */
    public static double number(String name, double def) {
        return number(name, def, 0., 1.);
    }
    /**
     * A changed def resets cur to def, while a repeated def keeps the user's slider value. For
     * example, def 0.5 returns 0.5; after the user drags the slider to 0.7, a call with 0.5
     * returns 0.7 and a call with 0.6 returns 0.6. min and max are stored on every call, but the
     * slider is repositioned only when needsUpdate is set.
     */
    public static double number(String name, double def, double min, double max) {
        DoubleNumber num = null;
        UIValue uival = values.get(name);
        JComponent uicell = null; 
        boolean needsUpdate = false;
        if(uival != null) {
            uicell = uival.getCell();
            if(uival instanceof DoubleNumber)
                num = (DoubleNumber)uival;
        }
        if(num == null) {
            num = new DoubleNumber();
            num.cur = def;
            putUIValue(name, num, uicell);
            needsUpdate = true;
        }
        // A new DoubleNumber has def 0, so a first call with def 0 skips this branch; cur was
        // already set above.
        if(def != num.def) {
            num.cur = def;
            num.def = def;
            needsUpdate = true;
        }
        num.min = min;
        num.max = max;
        num.def = def;
        if(needsUpdate) {
            num.updateUI();
        }
        return num.cur;
    }
    
    /**
     * true selects the colour-band editor, false the per-channel curve editor.
     */
    public static Gradient gradient(String name, boolean asColors) {
        return gradient(name, asColors ? GradientEditor.EditMode.COLOR : GradientEditor.EditMode.CURVES);
    }
    
    /**
     * emode is used only when a control is created; an existing GradientVal keeps its editor and
     * mode.
     */
    public static Gradient gradient(String name, GradientEditor.EditMode emode) {
        GradientVal gr = null;
        UIValue uival = values.get(name);
        JComponent uicell = null; 
        boolean needsUpdate = false;
        if(uival != null) {
            uicell = uival.getCell();
            if(uival instanceof GradientVal)
                gr = (GradientVal)uival;
        }
        if(gr == null) {
            gr = new GradientVal(emode);
            gr.val = new Gradient();
            putUIValue(name, gr, uicell);
            needsUpdate = true;
        }
        if(needsUpdate) {
            gr.updateUI();
        }
        return gr.val;
    }
    
    /**
     * def is used only when the checkbox is created; later calls return the checkbox state
     * whatever def is passed.
     */
    public static boolean bool(String name, boolean def) {
        BooleanVal gr = null;
        UIValue uival = values.get(name);
        JComponent uicell = null; 
        boolean needsUpdate = false;
        if(uival != null) {
            uicell = uival.getCell();
            if(uival instanceof BooleanVal)
                gr = (BooleanVal)uival;
        }
        if(gr == null) {
            gr = new BooleanVal();
            gr.val = def;
            putUIValue(name, gr, uicell);
            needsUpdate = true;
        }
        if(needsUpdate) {
            gr.updateUI();
        }
        return gr.val;
    }
    
    /**
     * One control per name; a later put under the same name replaces the entry.
     */
    private static HashMap<String, UIValue> values = new HashMap<String, UIValue>();
    private static JFrame window;    
    /**
     * Creates the window only once. When more than one screen device exists, it is placed at x =
     * -400, to the left of the origin. The BoxLayout stacks the row panels vertically.
     */
    private static void updateUI() {
        if(window == null) {
            window = new JFrame();
            window.setVisible(true);
            window.setTitle("Tweakable parameters");
            int w=400;
            int h=800;
            window.setSize(w,h);
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            if(env.getScreenDevices().length > 1) {            
                window.setLocation(-w, 0);
            }
            window.getContentPane().setLayout(new BoxLayout(window.getContentPane(), BoxLayout.PAGE_AXIS));
        }
        
    }
    
    /**
     * updateUI runs first because the else branch needs the window's content pane. A reused panel
     * is rebuilt only if the control is not already attached to it; otherwise a new BorderLayout
     * row is appended and the window is revalidated so it appears.
     */
    private static void putUIValue(String name, UIValue impl, JComponent uicell) {
        updateUI();
        
        if(uicell != null) {
            if(uicell != impl.getCell()) {
                impl.setCell(uicell);
                uicell.add(new JLabel(name), "West");
            }
        } else {
            uicell = new JPanel();
            uicell.setLayout(new BorderLayout());
            impl.setCell(uicell);            
            uicell.add(new JLabel(name), "West");
            window.getContentPane().add(uicell);
            window.validate();
            window.repaint();
        }
        
        values.put(name, impl);
        updateUI();
    }
    
}
