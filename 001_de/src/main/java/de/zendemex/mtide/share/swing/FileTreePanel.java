package de.zendemex.mtide.share.swing;

import de.zendemex.mtide.share.image.ImageHook;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Shows a directory as a JTree whose nodes are File objects; the selection listener and renderer
 * cast nodes to File.
 */
public class FileTreePanel extends JPanel {
    private static final Logger log = Logger.getLogger(FileTreePanel.class.getName());

    private static final long serialVersionUID = 1L;

    private JTree fileTree = new JTree();

    private FilenameFilter filter = null;

    private FileSystemModel fileSystemModel = null;
    
    private Icon folderIcon = ImageHook.getIcon("folder_main.png");
    
    private Icon docIcon = ImageHook.getIcon("new_page.png");

    public FileTreePanel(File directory, FilenameFilter filter) {
        // Runs the no-arg constructor first so tree, listener and renderer exist before the model
        // is installed.
        this();
        this.fileSystemModel = new FileSystemModel(directory, filter);
        this.filter = filter;
        fileTree.setModel(this.fileSystemModel);
    }

    /**
     * Leaves no model and a null filter. setSelectedFile() does nothing until a root is set, and a
     * later setDirectory() uses the null filter.
     */
    public FileTreePanel() {
        fileTree.setEditable(true);
        fileTree.addTreeSelectionListener(new TreeSelectionListener() {

            @Override
            public void valueChanged(TreeSelectionEvent event) {
                // Null when the selection is cleared.
                File file = (File) fileTree.getLastSelectedPathComponent();
                if (file == null) return;

                System.out.println("File selected: " + file.toURI().normalize());
            }
        });
        this.setLayout(new GridLayout());
        this.add(fileTree);
        fileTree.setCellRenderer(new DefaultTreeCellRenderer(){

            private static final long serialVersionUID = 1L;
            
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                    boolean expanded, boolean leaf, int row, boolean hasFocus) {
                final Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                if(value instanceof File){
                    File f = (File) value;
                    // Entries that don't exist get the document icon, and existing directories the
                    // folder icon. The two checks never both apply.
                    if(!f.exists() || !f.isDirectory()){
                        if(c instanceof JLabel){
                            JLabel cLabel = (JLabel) c;
                            cLabel.setIcon(docIcon);
                        }
                    }
                    if(f.isDirectory()){
                        if(c instanceof JLabel){
                            JLabel cLabel = (JLabel) c;
                            cLabel.setIcon(folderIcon);
                        }
                    }
                }
                return c;
            }

            
        });
    }

    public void addTreeSelectionListener(TreeSelectionListener tsl){
        fileTree.addTreeSelectionListener(tsl);
    }
    
    /**
     * Change the root of this file tree panel to the given new directory.
     * 
     * @param dir
     *            the new directory to act as the root in this file tree panel.
     */
    public void setDirectory(File dir) {
        // Keeps the filter given to the constructor.
        fileSystemModel = new FileSystemModel(dir, filter);
        fileTree.setModel(fileSystemModel);
    }

    /**
     * Set the selected file in the FileTreePanel by supplying the full file
     * object.
     * 
     * @param f
     *            the file to select in the FileTreePanel
     */
    public void setSelectedFile(File f) {
        if (fileSystemModel == null) {
            log.warning("Could not  No root folder set.");
            return;
        }
        File rootFile = fileSystemModel.getRootFile();

        // Check if we can reach the given path from the root dir folder
        URI rootURI = rootFile.toURI();
        URI fileURI = f.toURI();

        // relativize() returns the file URI unchanged when the root is not its prefix, so an
        // absolute result means f lies outside the root. Root file:/p/ and f file:/q/x stay
        // absolute.
        URI u = rootURI.relativize(fileURI);
        if (u.isAbsolute()) {
            log.warning("Could not set file tree selection. The root folder is no ancestor.");
            return;
        }

        // This list will be used to gather the file's path. We'll be adding the
        // objects to the beginning to avoid reversing the array
        List<File> pathList = new LinkedList<File>();
        File actFile = f;
        // Walks parents until one equals the root, so f must use the same path form as the root.
        // Root /p and f /p/src/A.java give [/p, /p/src, /p/src/A.java].
        while (actFile.equals(rootFile) == false) {
            pathList.add(0, actFile);
            actFile = actFile.getParentFile();
        }
        // finally add the rootFile as first object
        pathList.add(0, rootFile);

        // Convert the list to an array
        File[] pathArr = pathList.toArray(new File[pathList.size()]);
        // TreePath needs root-first order, matching the nodes the model returns.
        TreePath path = new TreePath(pathArr);

        fileTree.getSelectionModel().setSelectionPath(path);
        fileTree.scrollPathToVisible(path);
    }

    /** Rudimentary self test **/
    public static void main(String[] args) {
        File dir = new File(".");
        JPanel panel = new FileTreePanel(dir, new IgnoredFilesFilter());
        JFrame f = new JFrame("File Tree Panel Test");
        f.add(new JScrollPane(panel));
        f.setSize(640, 480);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setVisible(true);
    }

   
}
