package de.zendemex.mtide.share.swing;

import de.zendemex.mtide.share.MtProjectModel;
import de.zendemex.mtide.share.MtProjectPresenter;
import de.zendemex.mtsdk.core.canvas.CanvasFactory;
import de.zendemex.mtsdk.core.canvas.MtAWTCanvas;
import de.zendemex.mtsdk.core.input.InputProvider;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.input.wintouch.CanvasBoundsProvider;
import de.zendemex.mtsdk.input.wintouch.WinTouchInputProvider;
import de.zendemex.mtsdk.mtos.MTProject;
import de.zendemex.mtsdk.viewer.Builder;
import de.zendemex.mtsdk.viewer.StaticSetup;
import de.zendemex.mtsdk.viewer.Viewer;
import de.zendemex.mtsdk.viewer.ViewerProjectManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Swing view that renders the current MtProject on a canvas driven by a Viewer. It pauses the
 * canvas while the root pane's glass pane is visible and resumes it when the glass pane is hidden.
 */
public class SimpleView implements MtProjectPresenter.MtProjectView, ComponentListener, PropertyChangeListener {
	@SuppressWarnings("unused")
	private static final Logger log = Logger.getLogger(SimpleView.class.getName());
	
	private MtProject root = new MTProject();
	
	@SuppressWarnings("serial")
	private final JPanel dummyPanel = new JPanel();
	private final MtAWTCanvas canvas = CanvasFactory.createCanvasCanvas(null);
	private Viewer viewer;

	public SimpleView() {
		this(false);
	}
	
	/**
	 * Windows touch input is enabled only when the flag is set and the platform is WIN32 or WIN64.
	 * On other platforms the flag is ignored.
	 */
	public SimpleView(boolean useWindowsTouch) {

		((MTProject) root).setBackgroundColor(Color.LIGHT_GRAY.getRGB());

		viewer = new Builder().mouseInput(true).tuioInput(true)
				.winTouchInput((StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.WIN32 || StaticSetup.CURRENT_ARCH == StaticSetup.ARCH.WIN64) && useWindowsTouch)
				.canvas(canvas)
				.project(root)
				.build();
		
		// The clear colour is taken from a plain JPanel so the canvas background matches the
		// default Swing panel colour.
		canvas.setClearColor(dummyPanel.getBackground());
		canvas.getComponent().addComponentListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The new value must be a non-null Boolean. A null or non-Boolean value makes the cast or
		// unboxing throw.
		if ("GLASS_PANE_VISIBILITY".equals(evt.getPropertyName())) {
			if ((Boolean) evt.getNewValue())
				canvas.stop();
			else
				canvas.start();
		}
	}

	/**
	 * Call this only after the canvas component has been added to a root pane. Before that,
	 * getRootPane returns null and adding the listener throws.
	 */
	public void init() {
		viewer.init();
		JRootPane rootPane = SwingUtilities.getRootPane(getComponent());
		rootPane.addPropertyChangeListener(this);
	}

	/**
	 * Divides by the project size. For example, (400, 300) in an 800x600 project gives (0.5, 0.5).
	 * A zero width or height yields an infinite or NaN result.
	 */
	public Point2D translateToNormalizedScene(Point2D p) {
		double x = p.getX() / root.getWidth();
		double y = p.getY() / root.getHeight();
		return new Point2D.Double(x, y);
	}

	/**
	 * Adds the project offset first and then scales. For example, p=(10, 20), pos=(5, 5) and scale
	 * 2 give (30, 50).
	 */
	public Point2D translateToPanel(Point2D p) {
		double x = (p.getX() + root.getPosX()) * root.getScale();
		double y = (p.getY() + root.getPosY()) * root.getScale();
		return new Point2D.Double(x, y);
	}

	protected MtProject getRoot() {
		return root;
	}

	public Viewer getViewer() {
		return viewer;
	}

	/**
	 * Replaces the root and the viewer's project manager, then sizes the canvas to the project.
	 * Fractional sizes are truncated to int.
	 */
	@Override
	public void display(MtProjectModel model) {
		this.root = model.getRoot();
		viewer.setProjectManager(new ViewerProjectManager(root));
		Component c = canvas.getComponent();
		c.setBounds(0, 0, (int)root.getWidth(), (int)root.getHeight());
	}
	
	public boolean isShowSimulatorGUI() {
		return viewer.getInputManager().getMarkerSimulator().isVisible();
	}
	
	public void setShowSimulatorGUI(boolean show) {
		viewer.getInputManager().getMarkerSimulator().setVisible(show);
	}
	
	public void setProjectScale(double scale) {
		root.setScale(scale);
	}
	
	public double getProjectScale(){
		return root.getScale();
	}

	@Override
	public void setPresenter(MtProjectPresenter presenter) {
		/* do nothing */
	}

	@Override
	public Component getComponent() {
		return canvas.getComponent();
	}

	@Override
	public void componentResized(ComponentEvent e) {
		/* do nothing */
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		/* do nothing */
	}

	@Override
	public void componentShown(ComponentEvent e) {
		/* do nothing */
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		/* do nothing */
	}
	
	/**
	 * Only WinTouchInputProviders receive the bounds provider. If Windows touch is disabled, this
	 * does nothing.
	 */
	public void setCanvasBoundsProvider(CanvasBoundsProvider boundsProvider) {
		for (InputProvider p : viewer.getInputManager().inputProviders)
			if ((Object) p instanceof WinTouchInputProvider)
				((WinTouchInputProvider) (Object) p).setCanvasBoundsProvider(boundsProvider);
	}
}
