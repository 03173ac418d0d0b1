/*
 * Shows an error message in a dialog that hides itself after a twenty-second countdown shown on
 * its OK button. A java.util.Timer started in the constructor lowers countDown once a second and
 * refreshes the button text. Pressing OK cancels the timer and hides the dialog at once.
 */
package de.zendemex.mtide.launcher.gui;

import de.zendemex.mtide.launcher.utils.Util;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimedErrorDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    JButton okBtn = new JButton("OK");

    private void updateDismissText()
    {
        okBtn.setText("OK (" + countDown + "s)");
    }

    private JLabel progressInfoLabel;
    /**
     * Seconds left before the dialog hides itself; the timer lowers it by one on each tick.
     */
    private int countDown = 20;

    public TimedErrorDialog(final Window parent, final String errorMsg)
    {
        super(parent, "Error!", Dialog.DEFAULT_MODALITY_TYPE);
        // The window's close control does nothing, so the dialog hides only through OK or when the
        // countdown reaches zero.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        progressInfoLabel = new JLabel("");

        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.weighty = 0.5;
        p.add(progressInfoLabel, c);

        c.gridy = 1;
        p.add(okBtn, c);

        p.setSize(500, 150);

        setSize(500, 150);

        progressInfoLabel.setText(errorMsg);
        updateDismissText();

        add(p);

        if (parent != null)
        {
            setBounds(parent.getX() + ((parent.getWidth() / 2) - (getWidth() / 2)),
                    parent.getY() + ((parent.getHeight() / 2) - (getHeight() / 2)),
                    getWidth(), getHeight());
        }
        else
        {
            Util.centerOnScreen(this);
        }

        final Timer timer = new java.util.Timer();

        okBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                timer.cancel();
                setVisible(false);
            }
        });

        // Ticks start one second after construction, not when the dialog is shown. After 20 ticks
        // countDown is 0, the dialog hides, the timer stops, and the button last reads OK (0s).
        timer.scheduleAtFixedRate(new TimerTask()
        {
            public void run()
            {
                countDown--;
                if (countDown <= 0)
                {
                    setVisible(false);
                    timer.cancel();

                }
                updateDismissText();
            }
        }, 1000l, 1000l);
    }

}
