/*
 * Lets the user pick a project file and installs it as the presenter's new model. A file ending in
 * .mta is loaded through ArtifactUtility, any other choice is parsed as MTXML with its base URI
 * set to the file; either way the result is wrapped in a LocalEditorModel that remembers the file.
 * The presenter must be set through setPresenter before the action fires.
 */
package de.zendemex.mtide.editor.swing;

import de.zendemex.mtide.artifact.ArtifactUtility;
import de.zendemex.mtide.editor.LocalEditorModel;
import de.zendemex.mtide.share.MtProjectModel;
import de.zendemex.mtide.share.MtProjectPresenter;
import de.zendemex.mtide.share.image.ImageHook;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlParser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

public class LoadAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    /**
     * Assigned through setPresenter; actionPerformed uses it unchecked, both to parent the dialog
     * and to receive the new model.
     */
    private MtProjectPresenter projectPresenter = null;
    
    /**
     * Built lazily on first use and then kept, so the dialog reopens in the last visited folder.
     */
    private JFileChooser chooser;
    
    public LoadAction() {
        putValue(Action.NAME, "Load");
        putValue(Action.SMALL_ICON, ImageHook.getIcon("folder.png"));
        putValue(Action.SHORT_DESCRIPTION, "Load an mtxml file into the editor");
        putValue(Action.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_L,
                        InputEvent.CTRL_DOWN_MASK));
    }
    
    private void initChooser() {
        
        
        // Starts in the process working directory; with the accept-all filter switched off only
        // the three filters below can be chosen.
        chooser = new JFileChooser(".");
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY );
        chooser.setMultiSelectionEnabled(false);
        
        chooser.addChoosableFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Lower-casing makes the match case-insensitive, so "Scene.XML" passes;
                // directories always pass so the user can navigate into them.
                String name = f.getName().toLowerCase();
                return f.isDirectory() || name.endsWith(".xml") || name.endsWith(".mta");
            }

            @Override
            public String getDescription() {
                return "All Formats (*.xml, *.mta)";
            }
            
            @Override
            public String toString() {
                return getDescription();
            }
        });
        
        chooser.addChoosableFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                String name = f.getName().toLowerCase();
                return f.isDirectory() || name.endsWith(".mta");
            }

            @Override
            public String getDescription() {
                return "Multitouch Artifact (*.mta)";
            }
            
            @Override
            public String toString() {
                return getDescription();
            }
        });    
        
        chooser.addChoosableFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                String name = f.getName().toLowerCase();
                return f.isDirectory() || name.endsWith(".xml");
            }

            @Override
            public String getDescription() {
                return "MTXML Files (*.xml)";
            }
            
            @Override
            public String toString() {
                return getDescription();
            }
        });
        
    }

    public void setPresenter(MtProjectPresenter projectPresenter) {
        this.projectPresenter = projectPresenter;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if(null == chooser) initChooser();
        
        Component c = projectPresenter.getView().getComponent();
        // Blocks until the user closes the dialog; any result other than approval, including an
        // error, ends the action.
        int result = chooser.showOpenDialog(c);
        
        if (result != JFileChooser.APPROVE_OPTION)
            return; // canceled

        File file = chooser.getSelectedFile();
        URI baseURI = file.toURI();

        try {

            MtProject root = null;
            try {

                // The extension alone picks the loader; a file with any ending other than .mta,
                // such as one typed by hand, goes to the XML parser.
                if (file.getName().toLowerCase().endsWith(".mta")) {
                    root = ArtifactUtility.loadProjectFromArtifact(file);
                } else {
                    // Closed in finally so the stream is released even when parsing throws.
                    InputStream in = new FileInputStream(file);
                    try {
                        root = new MtXmlParser(MtXml.DEFAULT_PLUGIN_LOADER, in).getProject();
                        root.setBaseURI(baseURI);
                    } finally {
                        in.close();
                    }
                }

            } catch (Exception e1) {
                // A load failure is printed and the current model is kept, since setModel is never
                // reached.
                e1.printStackTrace();
                return;
            }

            // The file is stored so a later reload can read it again from disk.
            MtProjectModel model = new LocalEditorModel(root, file);
            projectPresenter.setModel(model);

            // encourage garbage collection
            
            System.gc();
        } catch (Exception e1) {
            // Catches failures from building or installing the model, which are only printed.
            e1.printStackTrace();
        }
        
    }

}
