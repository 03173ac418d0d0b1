/*
 * Collects a serial number in a modal dialog and registers it with the launcher's license store.
 * Clicking Register or pressing Enter in the text field both call tryRegisteringWith. That method
 * shows a progress dialog while a background thread waits a second and then calls register. On
 * success the thread closes both dialogs and shows a success message; on failure it closes the
 * progress dialog and this dialog stays open.
 */
package de.zendemex.mtide.launcher.gui;

import de.zendemex.mtide.launcher.components.Launcher;
import de.zendemex.mtide.launcher.exceptions.LicenseException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The dialog used to enter the serial number and register the launcher with the
 * server.
 */
public class RegisterDialog extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Supplies the license store used for registration and the success and error message display.
     */
    private Launcher launcher;

    public RegisterDialog(final JFrame parent, final Launcher launcher)
    {
        // Modal, so showing this dialog blocks its caller until the dialog is disposed.
        super(parent, "Register", true);
        this.launcher = launcher;

        JPanel optPanel = new JPanel();
        optPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(5, 5, 5, 5);
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.5;
        // Spans four grid columns so the text field stretches above the two buttons in columns 1
        // and 2 of the next row.
        c.gridwidth = 4;
        optPanel.add(serialNo, c);

        c.gridwidth = 1;
        c.gridx = 1;
        c.gridy = 1;
        optPanel.add(cancelBtn, c);

        c.gridx = 2;
        optPanel.add(registerBtn, c);

        add(optPanel);

        cancelBtn.addActionListener(this);
        registerBtn.addActionListener(this);

        serialNo.addKeyListener(new SerialTextFieldKeyListener());

        setSize(250, 150);
        // Centres the 250x150 dialog over the parent: for a parent at x=100 that is 800 wide, x =
        // 100 + (400 - 125) = 375; y is computed the same way from the parent's height.
        setBounds(parent.getX() + ((parent.getWidth() / 2) - (getWidth() / 2)),
                parent.getY() + ((parent.getHeight() / 2) - (getHeight() / 2)),
                getWidth(), getHeight());
    }

    /**
     * Field initialisers run before the constructor body, so these components already exist when
     * the constructor adds them, even though they are declared below it.
     */
    private JTextField serialNo = new JTextField();
    private JButton cancelBtn = new JButton("Cancel");
    private JButton registerBtn = new JButton("Register");

    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        if (src == cancelBtn)
        {
            // cancel and dispose
            this.dispose();
        }
        else if (src == registerBtn)
        {
            tryRegisteringWith(serialNo.getText());
        }
    }

    private class SerialTextFieldKeyListener implements KeyListener
    {

        @Override
        public void keyTyped(KeyEvent e)
        {
        }

        @Override
        public void keyPressed(KeyEvent e)
        {
            // The listener is attached only to serialNo, so this check passes whenever Enter is
            // pressed in that field.
            if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getSource() == RegisterDialog.this.serialNo
                    && e.getComponent() == RegisterDialog.this.serialNo)
            {
                tryRegisteringWith(serialNo.getText());
            }
        }

        @Override
        public void keyReleased(KeyEvent e)
        {
        }

    }

    private void tryRegisteringWith(final String serial)
    {
        // The progress dialog is created here but shown only after the worker thread starts,
        // because that thread is what disposes it.
        final ProgressDialog pd = new ProgressDialog(launcher, RegisterDialog.this);
        pd.update("Connecting to License Server");

        new Thread()
        {
            @Override
            public void run()
            {

                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    launcher.getLicenseStore().register(serial);
                    // dispose progress dialog
                    pd.dispose();
                    // dispose the register dialog(this)
                    RegisterDialog.this.dispose();
                    // and display success message
                    launcher.displaySuccessMessage("Successfully registered Your Launcher. Have fun!");
                }
                catch (LicenseException e)
                {
                    pd.dispose();
                    // Only an invalid-license reason produces an error message; for any other
                    // reason the progress dialog just closes and the register dialog stays open.
                    if (e.getReason() == LicenseException.Reason.LICENSE_INVALID)
                    {
                        launcher.displayErrorMessage("The license you have entered does not appear to be valid.");
                    }
                }

            }
        }.start();

        pd.setVisible(true);
    }
}
