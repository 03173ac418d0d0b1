/*
 * Editor presenter that only hands its view to MtProjectPresenter.
 */
package de.zendemex.mtide.editor;

import de.zendemex.mtide.share.MtProjectPresenter;

public class EditorProjectPresenter extends MtProjectPresenter {

    public EditorProjectPresenter(MtProjectPresenter.MtProjectView treeView) {
        super(treeView);
    }

}
