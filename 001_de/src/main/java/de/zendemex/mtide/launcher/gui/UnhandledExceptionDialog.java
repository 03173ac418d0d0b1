/*
 * Displays an exception's text and its stack frames in a dialog with a Continue button. Pressing
 * Continue hides and disposes the dialog. When a notify object was set, it also wakes every thread
 * waiting on that object, which openAndWait uses to block its caller until the user continues.
 */
package de.zendemex.mtide.launcher.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UnhandledExceptionDialog extends JDialog implements ActionListener {

  private static final long serialVersionUID = 1L;

  private JButton okButton;

  private Box b;

  private void line(String l) {
    JLabel lbl = new JLabel(l);
    lbl.setAlignmentX(Box.CENTER_ALIGNMENT);
    b.add(lbl);
  }

  /**
   * Uses the no-argument JDialog constructor, so the dialog is modeless and setVisible returns at
   * once.
   */
  public UnhandledExceptionDialog(Exception e) {
    setTitle("Error");
    b = Box.createVerticalBox();
    b.add(Box.createGlue());
    line("Following unexpected error occured. Please contact our support and supply a screenshot of this, if you can.");
    line(" ");
    line(" ");
    line(e.toString());
    // Each stack frame gets its own label, left at default alignment unlike the centred lines
    // above.
    for (StackTraceElement elem : e.getStackTrace()) {
      b.add(new JLabel(elem.toString()));
    }
    b.add(Box.createGlue());
    getContentPane().add(b, "Center");

    JPanel p2 = new JPanel();

    okButton = new JButton("Continue");
    p2.add(okButton);
    getContentPane().add(p2, "South");

    okButton.addActionListener(this);
    pack();
  }

  private Object notifyObject = null;

  public void setNotifyObject(Object notifyObject) {
    this.notifyObject = notifyObject;
  }

  public void actionPerformed(ActionEvent e) {
    setVisible(false);
    dispose();
    if (notifyObject != null) {
      synchronized (notifyObject) {
        notifyObject.notifyAll();
      }
    }
  }

  // simple utility: shows the dialog and blocks until the button is pressed
  public static void openAndWait(Exception e) {
    final Object notifier = new Object();
    final UnhandledExceptionDialog d = new UnhandledExceptionDialog(e);
    d.setNotifyObject(notifier);
    d.setVisible(true);
    // An interrupt ends the wait early and returns without rethrowing.
    try {
      synchronized (notifier) {
        notifier.wait();
      }
    } catch (InterruptedException e1) {
    }
  }
}
