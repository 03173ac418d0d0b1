/*
 * Shows an MtProject scene in a zoomable, scrollable panel and overlays annotation widgets on
 * containers under the mouse. A SimpleView renders the scene, and the zoom combo, both scroll bars
 * and resizes all lead into updateStates. That method derives the scale from the chosen preset,
 * sizes the scroll bar extents from the ratio of viewport to scene on a 0–1000 scale, and shifts
 * the root by the negative scroll offset. Mouse moves and wheel turns run updateAnnotaions, which
 * picks one hit container by a wheel-chosen layer and sends entered, over and exited callbacks. A
 * daemon timer, started in the constructor or addNotify and cancelled in removeNotify, lays out
 * the annotation visuals on the event thread every 50 ms.
 */
package de.zendemex.mtide.share.swing;

import de.zendemex.mtide.MTIDETranslations;
import de.zendemex.mtide.share.MtProjectModel;
import de.zendemex.mtide.share.MtProjectPresenter;
import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.input.TouchInput;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.TouchEventUtils;
import de.zendemex.mtsdk.input.wintouch.CanvasBoundsProvider;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

public class SceneView extends JPanel implements MtProjectPresenter.MtProjectView, ActionListener, AdjustmentListener, ComponentListener {

	private static final long serialVersionUID = 1L;

	private final Logger log = Logger.getLogger(SceneView.class.getName());

	/**
	 * For ZoomFit the stored scale of 0 is never applied; getSceneScale computes the fitting scale
	 * in its place.
	 */
	protected enum ZoomPreset {
		Zoom20(0.2d, "20%"),
		Zoom50(0.5d, "50%"),
		Zoom80(0.8d, "80%"),
		Zoom100(1.0d, "100%"),
		Zoom200(2.0d, "200%"),
		Zoom300(3.0d, "300%"),
		Zoom400(4.0d, "400%"),
		ZoomFit(0.0d, "Fit");

		ZoomPreset(double scale, String name)
		{
			this.scale = scale;
			this.name = name;
		}

		private double scale = 1;
		private String name = "100%";

		public double getScale()
		{
			return scale;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private final JScrollBar hScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
	private final JScrollBar vScrollBar = new JScrollBar(JScrollBar.VERTICAL);

	/**
	 * Both scroll models work on an abstract range of 0..1000, where the extent is the visible
	 * fraction of the scene times 1000, as set by updateStates.
	 */
	private final BoundedRangeModel hRange = new DefaultBoundedRangeModel();
	private final BoundedRangeModel vRange = new DefaultBoundedRangeModel();

	private final JComboBox zoomCombo = new JComboBox<ZoomPreset>(ZoomPreset.values());
	private final JLayeredPane innerPanel = new JLayeredPane();
	private final JPanel accessoryPanel = new JPanel();
	private final JPanel topPanel = new JPanel();
	private final JPanel bottomPanel = new JPanel();
	private final JPanel rightPanel = new JPanel();
	
	private final JCheckBox widgetsChecker = new JCheckBox("Widgets",false);
	private final JLabel fitLabel = new JLabel(MTIDETranslations.getString("SceneView.0")); //$NON-NLS-1$
	private final JLabel barLabel = new JLabel("|"); //$NON-NLS-1$
	private final JLabel maxLabel = new JLabel("100%"); //$NON-NLS-1$
	
	private final SimpleView view;
	
	/**
	 * A synchronized list; loops over it take its lock, because iterators of such a list are not
	 * synchronized by themselves.
	 */
	private final List<SceneAnnotation> annotations = Collections.synchronizedList(new ArrayList<SceneAnnotation>());
	/**
	 * Index into the focus-ordered list of hit containers; the wheel changes it, and
	 * updateAnnotaions clamps it to the number of hits.
	 */
	private int annotationLayer = 0;
	private SceneAnnotation activeAnnotation = null;
	/**
	 * Kept so that a wheel turn can repeat the hit test at the last mouse position without the
	 * mouse moving.
	 */
	private MouseEvent lastAnnotationMouseEvent = null;
	private long lastWheelTime = 0;
	/**
	 * Null while the component is detached; addNotify uses null to decide whether to start a new
	 * timer.
	 */
	private Timer annotationRefreshDaemon = null;

	/**
	 * These constraints are changed between add calls; GridBagLayout copies them on each add, so
	 * earlier components keep their settings.
	 */
	private final GridBagConstraints c1 = new GridBagConstraints();
	private final GridBagConstraints c2 = new GridBagConstraints();
	private final GridBagConstraints c3 = new GridBagConstraints();
	
	private void updateAnnotaions(MouseEvent e)
	{
		if(!widgetsChecker.isSelected())
		{
			return;
		}
		
		Point2D pickAWT = new Point2D.Double(e.getX(),e.getY());
		// The mouse pixel is turned into normalized scene coordinates, the space in which
		// TouchEventUtils tests for hits.
		Point2D pickMt = view.translateToNormalizedScene(pickAWT);
		
		List<MtContainer> hitList = new ArrayList<MtContainer>();
		
		synchronized (annotations) {
			
			for(SceneAnnotation sa : annotations)
			{
				MtContainer c = sa.getMouseOverContainer();
				// A synthetic touch at the mouse point is tested against each annotation's
				// mouse-over container.
				TouchInput input = new TouchInput();
				input.x = pickMt.getX();
				input.y = pickMt.getY();
				TouchEvent mouseTouchEvent = new TouchEvent(input,view.getRoot());
				if(TouchEventUtils.touchOnContainer(mouseTouchEvent, c))
				{
					hitList.add(c);
				}
			}
		}
		// Clamp example: layer 5 with two hits becomes 1; with no hits, min gives -1 and the max
		// on the next line lifts it to 0.
		annotationLayer = Math.min(annotationLayer, hitList.size()-1);
		annotationLayer = Math.max(annotationLayer, 0);
		MtContainer hitContainer = getHitLayerContainer(hitList,annotationLayer);
		
		SceneAnnotation.MtMouseEvent event = new SceneAnnotation.MtMouseEvent();
		SceneAnnotation lastActiveAnnotation = activeAnnotation;
		
		for(SceneAnnotation sa : annotations)
		{
			MtContainer saContainer = sa.getMouseOverContainer();
			event.container = saContainer;
			// Only the annotation whose container is the chosen one is treated as hit; entered
			// fires only when the active annotation changes, so it always comes before that
			// annotation's first mouseOver.
			if(saContainer != null && saContainer == hitContainer)
			{
				if(activeAnnotation != sa)
				{
					activeAnnotation = sa;
					sa.mouseEntered(event);
				}
				sa.mouseOver(event);
			}
			else if(lastActiveAnnotation == sa)
			{
				// The annotation that was active before this call but is no longer hit receives
				// exited.
				sa.mouseExited(event);
			}
		}
		// Clearing the active annotation when nothing is hit makes the next hit fire entered
		// again.
		if(hitContainer == null)
		{
			activeAnnotation = null;
		}
	}
	
	/**
	 * Sorts the hit containers by their position in a pre-order, focus-order walk of the project
	 * and returns the one at index layer; a layer past the end gives the last one.
	 */
	private MtContainer getHitLayerContainer(List<MtContainer> cList, int layer)
	{
		if(cList.isEmpty())
		{
			return null;
		}
		// The project of the first hit container is used for ordering every hit container.
		MtProject p = cList.get(0).getProject();
		
		final List<MtContainer> flat = new ArrayList<MtContainer>();
		
		// The visitor adds each container before recursing into its children, so parents come
		// before their descendants.
		p.acceptForChildrenInFocusOrder(new MtContainerVisitor() {
			
			@Override
			public void visit(MtContainer container) {
				flat.add(container);
				container.acceptForChildrenInFocusOrder(this);
			}
		});
		
		Comparator<MtContainer> comp = new Comparator<MtContainer>() {

			@Override
			public int compare(MtContainer o1, MtContainer o2) {
				// A container not found in the walk has index -1 and sorts first.
				int i1 = flat.indexOf(o1);
				int i2 = flat.indexOf(o2);
				return i1 - i2;
			}
		};
		
		PriorityQueue<MtContainer> Q = new PriorityQueue<MtContainer>(cList.size(),comp);
		Q.addAll(cList);
		MtContainer result = Q.poll();
		// With three hits and layer 1, the first poll gets the earliest container and one more
		// poll gives the second; with layer 5, min(2, 5) polls give the last.
		int numPoll = Math.min(Q.size(), layer);
		for(int i = 0; i < numPoll; i++)
		{
			result = Q.poll();
		}
		return result;
	}
	
	/**
	 * Shifts c so that it fits inside root. Right and bottom overflow are corrected before left
	 * and top, so a component larger than root ends up with its top-left corner visible. For
	 * example, with root width 300, x 250 and width 100, maxX is 350, so c moves by -50 to x 200.
	 */
	protected void ensureInside(JComponent c, JComponent root)
	{
		Rectangle cb = c.getBounds();
		if(cb.getMaxX() > root.getWidth())
		{
			cb.translate(root.getWidth() - (int)cb.getMaxX(),0);
		}
		if(cb.getMaxY() > root.getHeight())
		{
			cb.translate(0,root.getHeight() - (int)cb.getMaxY());
		}
		if(cb.getMinX() < 0)
		{
			cb.translate((int)-cb.getMinX(),0);
		}
		if(cb.getMinY() < 0)
		{
			cb.translate(0,(int)-cb.getMinY());
		}
		c.setBounds(cb);
	}

	public SceneView() {
		this(false);
	}

	public SceneView(boolean useWindowsTouch) {
		// Creates the panel double-buffered.
		super(true);

		// Scaffold Properties

		view = new SimpleView(useWindowsTouch);

		c1.fill = GridBagConstraints.BOTH;
		c2.fill = GridBagConstraints.BOTH;
		c3.fill = GridBagConstraints.BOTH;

		c1.weightx = 0;
		c2.weightx = 1;
		c3.weightx = 0;

		c1.gridwidth = 1;
		// RELATIVE puts the horizontal scroll bar next to last in the bottom row, and REMAINDER
		// puts the spacer last and ends the row.
		c2.gridwidth = GridBagConstraints.RELATIVE;
		c3.gridwidth = GridBagConstraints.REMAINDER;

		c1.insets = new Insets(2,2,2,2);
		c2.insets = new Insets(2,2,2,2);
		c3.insets = new Insets(2,2,2,2);

		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		add(innerPanel, BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);
		add(rightPanel, BorderLayout.EAST);

		topPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		topPanel.add(fitLabel);
		topPanel.add(barLabel);
		topPanel.add(maxLabel);
		
		fitLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		fitLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				zoomCombo.setSelectedItem(ZoomPreset.ZoomFit);
			}
		});
		
		maxLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		maxLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				zoomCombo.setSelectedItem(ZoomPreset.Zoom100);
			}
		});
		
		innerPanel.add(view.getComponent(), JLayeredPane.FRAME_CONTENT_LAYER);
		
		view.getComponent().addMouseMotionListener(new AnnotationMouseListener());
		view.getComponent().addMouseWheelListener(new AnnotationLayerChangeListener());
		
		bottomPanel.setLayout(new GridBagLayout());
		c1.weightx = 0;
		bottomPanel.add(zoomCombo,c1);
		bottomPanel.add(widgetsChecker,c1);
		bottomPanel.add(accessoryPanel,c1);
		c2.weightx = 1;
		c2.fill = GridBagConstraints.HORIZONTAL;
		bottomPanel.add(hScrollBar,c2);
		JPanel spacer = new JPanel();
		spacer.setPreferredSize(new Dimension(20,1));
		c3.weightx = 0;
		bottomPanel.add(spacer,c3);

		rightPanel.setLayout(new GridBagLayout());
		// c3 is reused for the vertical bar, with vertical fill and weighty so that it stretches
		// over the full height.
		c3.weighty = 1;
		c3.fill = GridBagConstraints.VERTICAL;
		rightPanel.add(vScrollBar,c3);

		// These are only starting values; updateStates replaces the extents and values once the
		// scene has a size.
		hRange.setMinimum(0);
		hRange.setMaximum(1000);
		hRange.setValueIsAdjusting(false);
		hRange.setValue(0);
		hRange.setExtent(100);

		vRange.setMinimum(0);
		vRange.setMaximum(1000);
		vRange.setValueIsAdjusting(false);
		vRange.setValue(0);
		vRange.setExtent(100);

		hScrollBar.setModel(hRange);
		vScrollBar.setModel(vRange);
		hScrollBar.addAdjustmentListener(this);
		vScrollBar.addAdjustmentListener(this);
		// The preset is selected before the listener is added, so this initial choice does not run
		// updateStates during construction.
		zoomCombo.setSelectedItem(ZoomPreset.ZoomFit);
		zoomCombo.addActionListener(this);

		this.addComponentListener(this);
		
		// A daemon timer does not keep the JVM alive; its task runs every 50 ms from the start.
		annotationRefreshDaemon = new Timer(true);
		AnnotationRefreshTask task = new AnnotationRefreshTask();
		annotationRefreshDaemon.schedule(task,0,50);
	}

	/**
	 * Installs a bounds provider that reports the canvas at origin 0,0 with the view component's
	 * current size, read on every call.
	 */
	public void init() {
		view.init();
		view.setCanvasBoundsProvider(new CanvasBoundsProvider() {
			public double getY() {
				return 0;
			}
			public double getX() {
				return 0;
			}
			public double getWidth() {
				return view.getComponent().getWidth();
			}
			public double getHeight() {
				return view.getComponent().getHeight();
			}
		});
	}

	@Override
	public void display(MtProjectModel model) {
		view.display(model);
		updateStates();
	}

	@Override
	public void setPresenter(MtProjectPresenter presenter) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		updateStates();
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		updateStates();
	}

	/**
	 * Example: scale 2, root width 800 and panel width 400 give sceneWidth 1600 and extent 250; a
	 * bar value of 375 gives relH = 375/750 = 0.5, so scrollX = 0.5*(1600-400) = 600 and the root
	 * is placed at x -600.
	 */
	private void updateStates() {
		MtProject root = view.getRoot();
		double scale = getSceneScale();
		view.setProjectScale(scale);

		// The relative position is taken from the old extent before it is replaced, so a zoom
		// change keeps the same relative spot in view.
		double relH = (double)hScrollBar.getValue() / (double)(hRange.getMaximum() - hRange.getExtent());
		double relV = (double)vScrollBar.getValue() / (double)(vRange.getMaximum() - vRange.getExtent());

		// When the extent fills the whole range the divisor above is zero or negative, so the
		// position resets to 0.
		if (hRange.getExtent() >= hRange.getMaximum())
			relH = 0;
		if (vRange.getExtent() >= vRange.getMaximum())
			relV = 0;

		double sceneWidth = scale * root.getWidth();
		double sceneHeight = scale * root.getHeight();

		double vExtend = (double)innerPanel.getHeight() / sceneHeight;
		double hExtend = (double)innerPanel.getWidth() / sceneWidth;		

		// If the scene is smaller than the panel this exceeds 1000, and DefaultBoundedRangeModel
		// reduces the extent to max minus value.
		vRange.setExtent((int)(vExtend*1000));
		hRange.setExtent((int)(hExtend*1000));
		// Changing a scroll bar value can fire adjustmentValueChanged and run this method again
		// with the new value.
		vScrollBar.setValue((int)(relV*(vRange.getMaximum() - vRange.getExtent())));
		hScrollBar.setValue((int)(relH*(hRange.getMaximum() - hRange.getExtent())));		

		double scrollX = (relH * (sceneWidth - innerPanel.getWidth()));
		double scrollY = (relV * (sceneHeight - innerPanel.getHeight()));

		// The root is moved by the negative offset, which scrolls the content instead of the
		// panel.
		root.setPosX(-scrollX);
		root.setPosY(-scrollY);

		vScrollBar.validate();
		hScrollBar.validate();
	}

	public boolean isShowSimulatorGUI() {
		return view.isShowSimulatorGUI();
	}

	public void setShowSimulatorGUI(boolean show) {
		view.setShowSimulatorGUI(show);

	}

	protected double getSceneScale() {
		MtProject root = view.getRoot();
		
		ZoomPreset zoomPreset = (ZoomPreset) zoomCombo.getSelectedItem();

		double scale = zoomPreset.getScale();

		if (zoomPreset == ZoomPreset.ZoomFit) {
			double w = innerPanel.getWidth();
			double h = innerPanel.getHeight();

			double rw = root.getWidth();
			double rh = root.getHeight();

			double scaleW = w/rw;
			double scaleH = h/rh;

			// Fit takes the smaller axis ratio and caps it at 1, so fit only shrinks: a 400x300
			// panel and an 800x400 scene give min(0.5, 0.75) = 0.5.
			scale = Math.min(scaleW < scaleH ? scaleW : scaleH, 1);
		}

		return scale;
	}

	public SimpleView getSimpleView() {
		return view;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentResized(ComponentEvent e) {
		updateStates();
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// The constructor already starts a timer, so a new one is made only after removeNotify has
		// cancelled and cleared the old one.
		if(annotationRefreshDaemon == null)
		{
			annotationRefreshDaemon = new Timer(true);
			annotationRefreshDaemon.schedule(new AnnotationRefreshTask(),0,50);
		}
	}

	@Override
	public void removeNotify() {
		if(annotationRefreshDaemon != null)
		{
			// Cancelling stops the layout of annotation visuals while the view is not displayed.
			annotationRefreshDaemon.cancel();
			annotationRefreshDaemon = null;
		}
		super.removeNotify();
	}
	
	public boolean addSceneAnnotation(SceneAnnotation sa)
	{
		return annotations.add(sa);
	}
	
	public boolean removeSceneAnnotation(SceneAnnotation sa)
	{
		// The visual is removed from the panel at once, because the refresh task only handles
		// annotations still in the list.
		if(sa.getVisual() != null)
		{
			innerPanel.remove(sa.getVisual());
		}
		return annotations.remove(sa);
	}
	
	public void removeAllAnnotations()
	{
		// Visuals are removed while the lock is held, and only then is the list emptied.
		synchronized (annotations) {
			for(SceneAnnotation sa : annotations)
			{
				if(sa.getVisual() == null)
				{
					continue;
				}
				innerPanel.remove(sa.getVisual());
			}
		}
		
		annotations.clear();
	}
	
	public void addAccessory(JComponent a)
	{
		// The layout is set again on each add: leading flow with 2 px gaps and no vertical gap.
		accessoryPanel.setLayout(new FlowLayout(FlowLayout.LEADING,2,0));
		accessoryPanel.add(a);
		accessoryPanel.revalidate();
	}
	
	public void removeAccessory(JComponent a)
	{
		accessoryPanel.remove(a);
		accessoryPanel.revalidate();
	}
	
	private class AnnotationRefreshTask extends TimerTask
	{
		@Override
		public void run() {
			// The timer thread reposts this task to the event dispatch thread, since it changes
			// Swing components.
			if(!EventQueue.isDispatchThread())
			{
				SwingUtilities.invokeLater(this);
				return;
			}
			// With widgets off, every visual is taken out of the panel on each tick.
			if(!widgetsChecker.isSelected())
			{
				synchronized (annotations) {
					for(SceneAnnotation sa : annotations)
					{
						if(sa.getVisual() == null)
						{
							continue;
						}
						innerPanel.remove(sa.getVisual());
					}
				}
				return;
			}
			synchronized (annotations) {
				
				for(SceneAnnotation sa : annotations)
				{
					JComponent visual = sa.getVisual();
					if(visual == null)
					{
						continue;
					}
					if(!innerPanel.isAncestorOf(visual))
					{
						// The modal layer lies above the frame-content layer of the scene view, so
						// visuals draw over the scene.
						innerPanel.add(visual,JLayeredPane.MODAL_LAYER);
					}

					MtContainer c = sa.getMouseOverContainer();
					if(c == null)
					{
						continue;
					}
					// The container's origin is mapped to global scene coordinates and then to
					// panel pixels, and the visual's top-left corner is placed there.
					Point2D cPos = c.localToGlobal(0,0);
					cPos = view.translateToPanel(cPos);
					
					visual.revalidate();
					
					Dimension size = visual.getPreferredSize();
					// A null preferred size falls back to 100x100.
					size = size == null ? new Dimension(100,100) : size;
					Rectangle bounds = new Rectangle(size);
					Point loc = new Point((int)cPos.getX(),(int)cPos.getY());
					bounds.setLocation(loc);
					visual.setBounds(bounds);
					ensureInside(visual,innerPanel);
				}
			}
		}
	}
	
	private class AnnotationLayerChangeListener implements MouseWheelListener
	{

		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			// Wheel events less than 200 ms after the last handled one are ignored, so one quick
			// roll changes the layer by one step.
			if((System.currentTimeMillis() - lastWheelTime) < 200)
			{
				return;
			}
			// Rolling up gives a negative rotation and raises the layer; rolling down lowers it.
			annotationLayer = annotationLayer - e.getWheelRotation();
			if(lastAnnotationMouseEvent != null)
			{
				updateAnnotaions(lastAnnotationMouseEvent);
			}
			lastWheelTime = System.currentTimeMillis();
		}
	}
	
	public class AnnotationMouseListener extends MouseMotionAdapter
	{
		@Override
		public void mouseMoved(MouseEvent e) {
			lastAnnotationMouseEvent = e;
			updateAnnotaions(e);
		}
	}
}
