/*
 * Scene sandbox: a syntax-highlighted XML editor on the left of a split pane and the rendered
 * scene on the right. As an applet, init sets the applet flag and queues run; standalone, main
 * queues run directly. run sets the look and feel and builds the UI either in the applet's root
 * pane or in a new 1015 by 700 frame. The reload button, setCode and setCodeURL all parse text and
 * pass the parser to updateProject, which shows the result. The "<-" button writes the current
 * project back into the editor as XML.
 */
package de.zendemex.mtide;

import de.zendemex.mtide.share.MtProjectModel;
import de.zendemex.mtide.share.MtProjectPresenter;
import de.zendemex.mtide.share.swing.SceneView;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlGenerator;
import de.zendemex.mtsdk.mtxml.MtXmlParser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.xml.transform.TransformerException;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.xml.sax.SAXException;

public class MTIDESandbox extends JApplet implements Runnable {
    
    private static final long serialVersionUID = 2598230567665428040L;

    private static Logger log = Logger.getLogger(MTIDESandbox.class.getName());

    /**
     * True only after init, that is when hosted as an applet; it decides where the UI is built and
     * whether the sandbox URL parameter is read.
     */
    private boolean applet = false;
    private JSplitPane splitPane;
    private RSyntaxTextArea codeComponent;
    private final JPanel toolbar = new JPanel();

    /**
     * The last parsed project. The export button serialises this field, so it stays null until the
     * first successful parse.
     */
    MtProject project;
    private SceneView sceneView;
    private MtProjectPresenter scenePresenter;

    @Override
    public void init() {
        super.init();
        log.info("viewer applet is initing");
        applet = true;
        EventQueue.invokeLater(this);
    }

    /**
     * Must run after createUI, because the first call places the scene view into splitPane.
     */
    private void updateProject(MtXmlParser parser) {
        project = parser.getProject();
        // The project is initialised before any model wraps it.
        project.initialize();

        // On the first call the view and presenter are built and replace the placeholder JPanel on
        // the right; later calls only hand the presenter a new model.
        if (sceneView == null) {
            sceneView = new SceneView();
            sceneView.setMinimumSize(new Dimension(300,300));
            scenePresenter = new MtProjectPresenter(sceneView);
            scenePresenter.setModel(new MtProjectModel(project));
            splitPane.setRightComponent(sceneView);
            sceneView.init();
            // The window was showing before the canvas was added: it is laid out again so that the
            // canvas shows.
            splitPane.getTopLevelAncestor().validate();
        } else {
            scenePresenter.setModel(new MtProjectModel(project));
        }
    }

    /**
     * Returns the body with "\n" after each line, so "a\r\nb" becomes "a\nb\n". The reader decodes
     * with the platform default charset. On any error the trace is printed and the text read so
     * far is returned, which may be empty.
     */
    private static String urlToString(String address) {

        StringBuilder content = new StringBuilder();
        try {
            // Create a URL for the desired page
            URL url = new URL(address);

            // Read all the text returned by the server
            URLConnection urlConnection = url.openConnection();
            try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()))) {
                String l;
                while ((l = bufferedReader.readLine()) != null) {
                    content.append(l);
                    content.append("\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    /**
     * Does nothing until createUI has made the editor. Parse errors are printed and leave the
     * shown scene as it was.
     */
    public synchronized void setCode(String code) {
        if (codeComponent != null) {
            codeComponent.setText(code);
            try {
                updateProject(new MtXmlParser(MtXml.DEFAULT_PLUGIN_LOADER, code));
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike setCode, this leaves the editor text unchanged and doesn't check that the UI exists.
     */
    public void setCodeURL(String urlString) {
        try {
            updateProject(new MtXmlParser(MtXml.DEFAULT_PLUGIN_LOADER, urlToString(urlString)));
        } catch (SAXException e) {

            e.printStackTrace();
        }
    }

    private synchronized void createUI(JRootPane root) {
        Container content = root.getContentPane();

        // Editor sized at 20 rows by 60 columns.
        codeComponent = new RSyntaxTextArea(20, 60);
        codeComponent.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_XML);
        codeComponent.setCodeFoldingEnabled(true);
        codeComponent.setAntiAliasingEnabled(true);
        RTextScrollPane sp = new RTextScrollPane(codeComponent);
        sp.setFoldIndicatorEnabled(true);

        content.setLayout(new BorderLayout());

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sp,
                new JPanel());
        splitPane.setDividerLocation(0.5);

        JButton reloadButton = new JButton("reload");
        reloadButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Reparses whatever is in the editor now, including unsaved hand edits.
                    updateProject(new MtXmlParser(MtXml.DEFAULT_PLUGIN_LOADER,
                            codeComponent.getText()));
                } catch (SAXException e1) {
                    e1.printStackTrace();
                }
            }
        });

        JButton exportButton = new JButton("<-");
        exportButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MtXmlGenerator mtXmlGenerator;
                try {
                    mtXmlGenerator = new MtXmlGenerator();
                    // Replaces the editor's text with XML generated from the current project,
                    // discarding any edits not yet reloaded.
                    codeComponent.setText(mtXmlGenerator
                            .writeMtProject(project));
                } catch (TransformerException e2) {
                    e2.printStackTrace();
                }

            }
        });

        toolbar.add(reloadButton);
        toolbar.add(exportButton);

        content.add(splitPane, BorderLayout.CENTER);
        content.add(toolbar, BorderLayout.NORTH);

        // Only an applet has parameters; standalone the editor starts empty.
        if (applet) {
            codeComponent.setText(urlToString(getParameter("jnlp.de.zendemex.sandboxurl")));
            setCode(urlToString(getParameter("jnlp.de.zendemex.sandboxurl")));
        }
    }

    @Override
    public void run() {
        try {
            UIManager
                    .setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            log.warning("cannot load look and feel: " + e.getMessage());
        }
        // The applet draws into its own root pane; standalone, a new frame is created.
        if (applet) {
            createUI(getRootPane());
        } else {
            JFrame mainFrame = new JFrame("App foo");
            mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            mainFrame.setSize(1015, 700);
            mainFrame.setLocationRelativeTo(null);
            // The frame is visible before createUI fills it, which is why updateProject validates
            // the top-level ancestor again.
            mainFrame.setVisible(true);
            createUI(mainFrame.getRootPane());
        }

    }

    /**
     * init is never called on this path, so applet stays false and no URL parameter is read.
     */
    public static void main(String[] args) throws Exception {
        MTIDESandbox app = new MTIDESandbox();
        EventQueue.invokeLater(app);
    }

}
