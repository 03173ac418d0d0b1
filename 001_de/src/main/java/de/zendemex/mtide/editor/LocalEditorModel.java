/*
 * Editor model bound to a project file on disk, so that reload re-parses that file and swaps in
 * the new root.
 */
package de.zendemex.mtide.editor;

import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlParser;

import java.io.File;

public class LocalEditorModel extends AbstractEditorModel {

    private File source = null;

    public LocalEditorModel(MtProject root, File source) {
        super(root);
        this.source = source;
    }

    @Override
    public void reload() {
        // If parsing fails the error is printed and the method returns before setRoot and
        // super.reload, so the old root stays in place.
        MtProject project;
        try {
            project = new MtXmlParser(MtXml.DEFAULT_PLUGIN_LOADER, source).getProject();
            project.setBaseURI(source.toURI());
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        
        setRoot(project);
        super.reload();
    }
}
