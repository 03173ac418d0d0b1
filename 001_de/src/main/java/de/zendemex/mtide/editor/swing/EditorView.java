/*
 * Builds the editor's main window and serves as the view of an outer project presenter. When that
 * presenter hands over a model through display, the window is shown once and the same model goes
 * to two inner presenters, one driving the graphical scene and one the tree. Load and Reload act
 * on the outer presenter given to setPresenter, while Screenshot and Simulator act on the scene
 * view directly. With showTree false only the scene is placed in the window, though the tree
 * presenter still receives each model.
 */
package de.zendemex.mtide.editor.swing;

import de.zendemex.mtide.share.MtProjectModel;
import de.zendemex.mtide.share.MtProjectPresenter;
import de.zendemex.mtide.share.image.ImageHook;
import de.zendemex.mtide.share.swing.MTJFrame;
import de.zendemex.mtide.share.swing.SceneView;
import de.zendemex.mtide.share.swing.TreeView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class EditorView implements MtProjectPresenter.MtProjectView {

    /**
     * Shared by both layouts, the Simulator toggle and ScreenshotAction, which captures its
     * SimpleView.
     */
    private final SceneView sceneView = new SceneView(true);
    private final TreeView treeView = new TreeView();

    /**
     * Two inner presenters let one model drive both the scene and the tree; display gives each the
     * same model.
     */
    private final MtProjectPresenter graphicalPresenter = new MtProjectPresenter(sceneView);
    private final MtProjectPresenter treePresenter = new MtProjectPresenter(treeView);

    private final LoadAction loadMTProjectAction = new LoadAction();
    private final ReloadAction reloadProjectAction = new ReloadAction();
    private final ScreenshotAction screenshotAction = new ScreenshotAction(sceneView.getSimpleView());
    
    private final MTJFrame frame = new MTJFrame();
    private final JToolBar toolbar = new JToolBar();
    private final JMenuBar menuBar = new JMenuBar();
    private final JMenu fileMenu = new JMenu("File");

    public EditorView(boolean showTree) {
        frame.setTitle(showTree ? "MTIDE Editor" : "MTIDE Viewer");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setLayout(new BorderLayout());

        // showTree also picks the title; without the tree the scene fills the center of the
        // BorderLayout on its own.
        if (showTree) {

            JSplitPane content = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            // Gives the tree 200 pixels on the left and the scene the rest.
            content.setDividerLocation(200);
            frame.add(content, BorderLayout.CENTER);
            content.add(treeView.getComponent(), JSplitPane.LEFT);
            content.add(sceneView.getComponent(), JSplitPane.RIGHT);

        } else {
            frame.add(sceneView.getComponent());
        }

        frame.add(toolbar, BorderLayout.NORTH);
        frame.setMinimumSize(new Dimension(300, 200));
        frame.setSize(1400, 800);
        frame.setJMenuBar(menuBar);
        frame.doLayout();
        toolbar.setFloatable(false);
        initActions();
    }

    private void initActions() {
       
        // The same action objects go into menu and toolbar, so either place triggers identical
        // behavior; the Simulator toggle exists only on the toolbar.
        fileMenu.add(loadMTProjectAction);
        fileMenu.add(reloadProjectAction);
        fileMenu.add(screenshotAction);
        menuBar.add(fileMenu);
        
        toolbar.add(loadMTProjectAction);
        toolbar.add(reloadProjectAction);
        toolbar.add(screenshotAction);
        toolbar.add(new TriggerSimulatorAction());
    }

    /**
     * Not called by the constructor, so the owner must call it to initialise the scene view.
     */
    public void init() {
        sceneView.init();
    }

    private void display() {
        // The guard makes the window centre and show only for the first model; later models leave
        // its position unchanged.
        if (frame.isVisible())
            return;
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    @Override
    public void display(MtProjectModel model) {
        display();
        graphicalPresenter.setModel(model);
        treePresenter.setModel(model);
    }

    @Override
    public void setPresenter(MtProjectPresenter presenter) {
        loadMTProjectAction.setPresenter(presenter);
        reloadProjectAction.setPresenter(presenter);
    }

    @Override
    public Component getComponent() {
        return frame;
    }

    protected class TriggerSimulatorAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public TriggerSimulatorAction() {
            super("Simulator");

            putValue(Action.NAME, "Simulator");
            putValue(Action.SMALL_ICON, ImageHook.getIcon("cog.png"));
            putValue(Action.SHORT_DESCRIPTION, "Access the simulator help and marker choice.");
            putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Flips the current simulator GUI state, so each Ctrl+Space press alternates between
            // showing and hiding it.
            boolean show = !sceneView.isShowSimulatorGUI();
            sceneView.setShowSimulatorGUI(show);
        }

    }
}
