/*
 * Base model for editor windows that only passes the project root on to MtProjectModel.
 */
package de.zendemex.mtide.editor;

import de.zendemex.mtide.share.MtProjectModel;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

public abstract class AbstractEditorModel extends MtProjectModel{

    public AbstractEditorModel(MtProject root) {
        super(root);
    }

}
