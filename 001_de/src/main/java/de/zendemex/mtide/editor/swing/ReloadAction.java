/*
 * Action for menu and toolbar, bound to Ctrl+R, that asks the presenter to reload and then
 * requests a garbage collection.
 */
package de.zendemex.mtide.editor.swing;

import de.zendemex.mtide.share.MtProjectPresenter;
import de.zendemex.mtide.share.image.ImageHook;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class ReloadAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    
    /**
     * Must be set through setPresenter before first use; actionPerformed calls it without a null
     * check.
     */
    private MtProjectPresenter presenter = null;
    
    public ReloadAction() {
        putValue(Action.NAME, "Reload");
        putValue(Action.SMALL_ICON, ImageHook.getIcon("arrow_refresh.png"));
        putValue(Action.SHORT_DESCRIPTION, "Reload the active project");
        putValue(Action.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_R,
                        InputEvent.CTRL_DOWN_MASK));
    }
    
    public void setPresenter(MtProjectPresenter presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        presenter.reload();
        // A hint only; the JVM is free to ignore it.
        System.gc();
    }

}
