/*
 * Starts the scene editor: main sets look and feel and the environment, then queues the editor on
 * the Swing event thread. There, run builds an EditorView, attaches a presenter, gives it a model
 * and then initialises the view. The model comes from the first argument. A name ending in ".mta"
 * is read as an artifact, and any other file is parsed as XML with the file's location as base
 * URI. With no argument, or when loading fails, an empty project model is returned so the editor
 * still opens.
 */
package de.zendemex.mtide;

import de.zendemex.mtide.artifact.ArtifactUtility;
import de.zendemex.mtide.editor.LocalEditorModel;
import de.zendemex.mtide.editor.swing.EditorView;
import de.zendemex.mtide.share.MtProjectModel;
import de.zendemex.mtide.share.MtProjectPresenter;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtos.MTProject;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;

import javax.swing.SwingUtilities;

public class MTIDEEditor implements Runnable {

    private static final String appTitle = "easire - Scene Editor";
    
    static {
        // Runs when the class loads, before main, so the Mac menu name and dock icon are set
        // before any window is created.
        MTIDEEnvironment.setMacApplicationTitle(appTitle);
        MTIDEEnvironment.setMacApplicationIcon(MTIDEEnvironment.easireLogo);
    }
    
    private final String[] args;

    public MTIDEEditor(String[] args) {
        this.args = args;
    }

    @Override
    public void run() {
        EditorView view = new EditorView(true);
        MtProjectPresenter presenter = new MtProjectPresenter(view);
        presenter.setModel(getModel());
        view.init();
    }

    private MtProjectModel getModel() {
        MtProjectModel model = new MtProjectModel(new MTProject());

        // Without arguments the editor opens an empty project; arguments after the first are
        // ignored.
        if (args.length == 0) {
            return model;
        }

        File file = new File(args[0]);
        URI baseURI = file.toURI();

        try {

            MtProject root = null;
            try {
                // The suffix check ignores case, so "Scene.MTA" is also loaded as an artifact.
                if (file.getName().toLowerCase().endsWith(".mta")) {
                    root = ArtifactUtility.loadProjectFromArtifact(file);
                } else {
                    InputStream in = new FileInputStream(file);
                    try {
                        root = new MtXmlParser(MtXml.DEFAULT_PLUGIN_LOADER, in)
                                .getProject();
                        // Only the XML branch sets the base URI here; the artifact branch leaves
                        // the project as loaded.
                        root.setBaseURI(baseURI);
                    } finally {
                        // Closing in finally releases the file even when parsing throws.
                        in.close();
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                return model;
            }
            // On success the empty model is replaced by a LocalEditorModel that keeps the source
            // file together with the project.
            model = new LocalEditorModel(root, file);
            return model;
        } catch (Exception e1) {
            e1.printStackTrace();
            return model;
        }
    }
    
    public static void main(String[] args) throws Exception {

        MTIDEEnvironment.loadLookAndfeel();
        MTIDEEnvironment.setup();
        
        MTIDEEditor editor = new MTIDEEditor(args);
        // run creates Swing components, so it is queued on the event dispatch thread rather than
        // called directly.
        SwingUtilities.invokeLater(editor);
    }

}
