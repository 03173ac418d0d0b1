/*
 * Plays one scene in a borderless window with a hidden mouse cursor. main sets the environment,
 * then picks the scene file from the arguments or from scene.xml or scene.mta in the working
 * directory. run loads that file, reading ".mta" as an artifact and anything else as XML with a
 * base URI. It then hands a model to the shared static SimpleView and puts the view's component in
 * an undecorated frame sized to the project. run is called directly from main, not queued on the
 * event thread, and closing the frame ends the process.
 */
package de.zendemex.mtide;

import de.zendemex.mtide.artifact.ArtifactUtility;
import de.zendemex.mtide.share.MtProjectModel;
import de.zendemex.mtide.share.swing.SimpleView;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlParser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.MemoryImageSource;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class MTIDEPlayer {
    /**
     * Shared by run and both full-screen methods; created once when the class loads.
     */
    private static SimpleView view = new SimpleView();
    /**
     * Set by parseCommands and read by run, so parseCommands must run first or run fails on a null
     * file.
     */
    private static File inputFile = null;

    public void run() throws Exception {

        URI baseURI = inputFile.toURI();

        MtProject root = null;
        try {
            if (inputFile.getName().toLowerCase().endsWith(".mta")) {
                root = ArtifactUtility.loadProjectFromArtifact(inputFile);
            } else {
                InputStream in = new FileInputStream(inputFile);
                try {
                    root = new MtXmlParser(MtXml.DEFAULT_PLUGIN_LOADER, in)
                            .getProject();
                } finally {
                    in.close();
                }
                root.setBaseURI(baseURI);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }

        MtProjectModel model = new MtProjectModel(root);
        view.display(model);

        // The project's size becomes the component's preferred size in whole pixels: 1024.7 by
        // 768.2 gives 1024 by 768, because the casts truncate.
        nonExclusiveFullscreen(root.getWidth(), root.getHeight());

        view.init();
    }

    /**
     * Always returns true. The frame is packed to the scene size, not stretched to the screen, and
     * the display mode is left unchanged.
     */
    private boolean nonExclusiveFullscreen(double w, double h) {
        // A JFrame, since the view needs a root pane to listen to.
        Frame frame = new JFrame();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window ends the JVM with status 0.
                System.exit(0);
            }
        });
        frame.setUndecorated(true);
        frame.setLayout(new BorderLayout());
        Component c = view.getComponent();
        frame.add(c, BorderLayout.CENTER);
        c.setPreferredSize(new Dimension((int)w, (int)h));
        frame.pack();
        frame.setVisible(true);
        
        setHideMouseCursor(true,c);
        
        return true;
    }
    
    /**
     * Returns false, without changing the display, when the device lacks exclusive full-screen
     * support. Otherwise the device takes the frame as its full-screen window and sizes it to the
     * screen.
     */
    private boolean exclusiveFullscreen(double w, double h) {
        Frame fullScreenFrame = new Frame();

        GraphicsDevice gd = fullScreenFrame.
            getGraphicsConfiguration().getDevice();
        if (!gd.isFullScreenSupported()) {
            return false;
        }

        fullScreenFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        fullScreenFrame.setUndecorated(true);
        fullScreenFrame.setLayout(new BorderLayout());
        fullScreenFrame.add(view.getComponent(), BorderLayout.CENTER);

        gd.setFullScreenWindow(fullScreenFrame);
        return true;
    }
    
    /**
     * With hide false the default arrow cursor is restored.
     */
    public void setHideMouseCursor(boolean hide, Component root) {
        Cursor cursor = new Cursor(Cursor.DEFAULT_CURSOR);
        if (hide) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            // All 256 pixels are 0, which is fully transparent in the default ARGB colour model,
            // so the 16 by 16 cursor draws nothing.
            int[] pixels = new int[16 * 16];
            MemoryImageSource mis = new MemoryImageSource(16, 16, pixels, 0, 16);
            Image image = toolkit.createImage(mis);
            Point hotSpot = new Point(0, 0);
            cursor = toolkit.createCustomCursor(image, hotSpot,
                    "Invisible Cursor");
        }
        root.setCursor(cursor);
    }

    private static void parseCommands(String[] args) {
        // With no arguments, scene.xml in the working directory is tried before scene.mta.
        if (args.length < 1) {
            inputFile = new File("scene.xml");
            if (inputFile.exists()) {
                return;
            }

            inputFile = new File("scene.mta");
            if (inputFile.exists()) {
                return;
            }
            
            JOptionPane.showMessageDialog(null, "Cannot find scene file.");
            // Neither default file exists, so the process stops with status -1.
            System.exit(-1);
        }
        // Only the last argument names the scene: for "-x foo.xml" the file is foo.xml.
        inputFile = new File(args[args.length - 1]);
        if (!inputFile.exists()) {
            JOptionPane.showMessageDialog(null, "Cannot find scene file "
                    + inputFile);
            System.exit(-1);
        }
    }

    public static void main(String[] args) throws Exception {
        MTIDEEnvironment.loadLookAndfeel();
        MTIDEEnvironment.setup();
        parseCommands(args);
        
        MTIDEPlayer player = new MTIDEPlayer();
        player.run();
    }
}
