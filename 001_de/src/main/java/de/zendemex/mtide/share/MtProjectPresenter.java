/*
 * Connects an MtProjectView to an MtProjectModel. The constructor registers the presenter with the
 * view. Each setModel or reload pushes the model to the view's display.
 */
package de.zendemex.mtide.share;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;

import java.awt.Component;

public class MtProjectPresenter {
    private MtProjectView view = null;

    private MtProjectModel model = null;

    public MtProjectPresenter(MtProjectView treeView) {
        this.view = treeView;
        this.view.setPresenter(this);
    }

    public void setModel(MtProjectModel model) {
        this.model = model;
        this.view.display(model);
    }

    /**
     * A model must have been set first, because reload is called on the stored model.
     */
    public void reload() {
        this.model.reload();
        setModel(this.model);
    }

    /**
     * For example, a container with id "main" whose class is Group yields "main (Group)".
     */
    public String getName(MtContainer c) {
        return c.getId() + " (" + c.getClass().getSimpleName() + ")";
    }

    public MtProjectView getView() {
        return view;
    }

    public interface MtProjectView {
        void display(MtProjectModel model);

        void setPresenter(MtProjectPresenter presenter);

        Component getComponent();
    }
}
