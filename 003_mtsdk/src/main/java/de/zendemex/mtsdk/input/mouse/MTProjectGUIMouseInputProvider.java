/*
 * Turns mouse input on one canvas into simulated touch fingers and simulated tangible markers, and
 * draws two overlay projects as a canvas layer. One overlay is a GUI project listing pickable
 * markers; the other is a simulator project showing active fingers and markers. Space toggles the
 * GUI, and while it is shown, touches go to the GUI's own touch processor instead of the
 * registered listeners. Mouse handlers record the pointer position on the calling thread, then
 * queue marker work as jobs on an executor whose lock object doFrame holds while drawing the
 * simulator. Marker placement, movement, rotation and removal reach object listeners as
 * normalized, noise-disturbed ObjectInput values, and fingers get the same treatment through
 * createTouch.
 */
package de.zendemex.mtsdk.input.mouse;

import com.jogamp.newt.event.MouseEvent;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.actions.ActionMessageReceiver;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.canvas.MtCanvasLayer;
import de.zendemex.mtsdk.core.canvas.MtProjectCanvasLayer;
import de.zendemex.mtsdk.core.input.InputProvider;
import de.zendemex.mtsdk.core.input.Key;
import de.zendemex.mtsdk.core.input.MtKeyEvent;
import de.zendemex.mtsdk.core.input.MtKeyListener;
import de.zendemex.mtsdk.core.input.ObjectInput;
import de.zendemex.mtsdk.core.input.ObjectInputListener;
import de.zendemex.mtsdk.core.input.TouchInput;
import de.zendemex.mtsdk.core.input.TouchInputListener;
import de.zendemex.mtsdk.core.query.MtQueryResultSet;
import de.zendemex.mtsdk.core.query.MtQuerySyntaxError;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitorAsync;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.mtos.MTProject;
import de.zendemex.mtsdk.mtos.MarkerContainer;
import de.zendemex.mtsdk.mtos.Tappable;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.mtxml.MtXmlParser;
import de.zendemex.mtsdk.util.MathUtils;
import de.zendemex.mtsdk.viewer.MtMarkerSimulator;
import de.zendemex.mtsdk.viewer.TouchEventProcessor;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

public class MTProjectGUIMouseInputProvider extends MouseInputProvider implements
		MtCanvasLayer, InputProvider.TouchInputProvider, InputProvider.ObjectInputProvider,
		MtMarkerSimulator {

	/**
	 * Used both to register this layer in the constructor and to unregister it in close, so both
	 * calls address the same slot.
	 */
	private static final int LAYER_LEVEL = 1;

	private final static Logger log = Logger
			.getLogger(MTProjectGUIMouseInputProvider.class.getName());

	private final static String MARKER_BUTTON_ID_PREFIX = "markerButton_";
	private final static double DRAG_ROTATION_STEP_ANGLE = 0.1; // per pixel of
																// vertical
																// mouse
																// movement
	private final static double WHEEL_STEP_ANGLE = 10.0;
	/**
	 * Marker buttons in the GUI are laid out in a grid of this many columns, spaced
	 * MARKER_DISTANCE pixels apart.
	 */
	private static final int MARKER_ROW_LENGTH = 5;
	private static final int MARKER_DISTANCE = 80;

	private final InputSimulatorJobExecutor jobExecutor = new InputSimulatorJobExecutor(
			this);

	private final MtCanvas canvas;
	private MTProject guiProject;
	private MTProject simulatorProject;

	private boolean guiVisible = false;
	private TouchInputListener guiTouchEventProcessor;
	private MtProjectCanvasLayer guiLayer;
	private MtProjectCanvasLayer simulatorLayer;
	private MarkerSimulator<ObjectInput> markerSimulator;
	/**
	 * Source of ObjectInput session ids; incremented on every placement and never reset.
	 */
	private int markerIdCounter = 0;
	/**
	 * Grab point in the selected marker's local coordinates, so translating keeps the grabbed spot
	 * under the pointer instead of snapping the marker's origin to it.
	 */
	private final Point2D selectRelative = new Point();
	/**
	 * Null until the first mouse event arrives.
	 */
	private Point2D lastMousePos;
	private final NewFingerEstimator newFingerEstimator = new NewFingerEstimator();

	/**
	 * Looked up once by id in the GUI project and cached; later rebuilds reuse it.
	 */
	private MtContainer markerParent;

	private MarkerSimulator<ObjectInput>.SimulatedMarker selectedSimulatedMarker;
	private final CopyOnWriteArrayList<ObjectInputListener> objectListeners = new CopyOnWriteArrayList<ObjectInputListener>();
	/**
	 * Defaults to ids 1 to 10 until setAvailableMarkers replaces the list.
	 */
	private List<Integer> availableMarkers = Arrays.asList(1, 2, 3, 4, 5, 6, 7,
			8, 9, 10);
	private final FingerSimulator fingerSimulator = new FingerSimulator();
	private SimulatedObjectContainerFactory simulatedObjectContainerFactory;

	/**
	 * A positive percentage selects a uniform offset model scaled to a fraction; otherwise the
	 * no-noise model, which the periodic update methods detect through isTrivial to skip
	 * resending.
	 */
	private final NoiseModel fingerNoiseModel = InputSimulatorParameters.FINGER_NOISE_MAGNITUDE_IN_PERCENT > 0 ? new NoiseModel.UniformlyDistributedOffset(
			InputSimulatorParameters.FINGER_NOISE_MAGNITUDE_IN_PERCENT / 100)
			: NoiseModel.NO_NOISE_MODEL;
	private final NoiseModel markerNoiseModel = InputSimulatorParameters.MARKER_NOISE_MAGNITUDE_IN_PERCENT > 0 ? new NoiseModel.UniformlyDistributedOffset(
			InputSimulatorParameters.MARKER_NOISE_MAGNITUDE_IN_PERCENT / 100)
			: NoiseModel.NO_NOISE_MODEL;

	/**
	 * The canvas is stored before anything else because checkCanvas compares against it, and
	 * registering the layer makes the canvas call initialize and doFrame on this object.
	 */
	public MTProjectGUIMouseInputProvider(MtCanvas canvas) {
		this.canvas = canvas;
		super.setSource(canvas);
		canvas.setCanvasLayer(this, LAYER_LEVEL); // register for rendering
	}

	/**
	 * Loads MouseInputGUI.xml from beside this class, sizes it to the canvas root with a
	 * transparent background, wires the marker tap receiver, and builds its layer and touch
	 * processor. The field is assigned last, inside the same lock as the synchronized
	 * setAvailableMarkers, so that method sees either no project or one with its button list
	 * built. Needs simulatedObjectContainerFactory set by initialize(MtCanvas). On failure
	 * guiLayer is reset so doFrame retries.
	 */
	private void initGUIProject() {
		if (guiProject != null) {
			return;
		}
		try {
			InputStream mouseGuiIn = getClass().getResourceAsStream(
					"MouseInputGUI.xml");

			MTProject guiProject = (MTProject) new MtXmlParser(
					MtXml.DEFAULT_PLUGIN_LOADER, mouseGuiIn).getProject();

			MtContainer root = canvas.getRoot();
			guiProject.setWidth(root.getWidth());
			guiProject.setHeight(root.getHeight());
			guiProject.setBackgroundColor(0x00000000);
			guiProject.setFillAlpha(0.0);

			setupMarkerIconListening(guiProject);

			guiLayer = new MtProjectCanvasLayer(guiProject);

			guiLayer.initialize(canvas);

			guiTouchEventProcessor = new TouchEventProcessor(guiProject);

			synchronized (this) {
				this.guiProject = guiProject;
				updateGUIProjectWithNewAvailableMarkers();
			}

		} catch (Exception e) {
			guiLayer = null;
			throw new RuntimeException(e);
		}
	}

	/**
	 * The field is assigned only after setup succeeds, so the guard at the top keeps letting
	 * retries through until a complete project exists. Finger containers are built on demand by
	 * the factory read from the field at call time.
	 */
	private void initSimulatorProject() {
		if (simulatorProject != null) {
			return;
		}
		try {
			MTProject simulatorProject = new MTProject();
			simulatorProject.setWidth(canvas.getRoot().getWidth());
			simulatorProject.setHeight(canvas.getRoot().getHeight());
			simulatorProject.setBackgroundColor(0x00000000);
			simulatorProject.setFillAlpha(0.0);
			this.simulatorLayer = new MtProjectCanvasLayer(simulatorProject);

			this.markerSimulator = new MarkerSimulator<ObjectInput>(
					simulatorProject);

			fingerSimulator.setFingerParentContainer(new ContainerFactory() {
				public MtContainer createContainer() {
					return MTProjectGUIMouseInputProvider.this.simulatedObjectContainerFactory
							.createSimulatedFingerContainer();
				}
			}, simulatorProject);

			simulatorLayer.initialize(canvas);
			this.simulatorProject = simulatorProject;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The visible simulated finger is deactivated before the base class releases the touch.
	 */
	@Override
	protected void releasePrimaryFinger(double x, double y) {
		if (fingerSimulator != null) {
			fingerSimulator.getFirstFinger().deactivate();
		}
		super.releasePrimaryFinger(x, y);
	}

	@Override
	protected void releaseFixedFinger(double x, double y) {
		if (fingerSimulator != null) {
			fingerSimulator.getSecondFinger().deactivate();
		}
		super.releaseFixedFinger(x, y);
	}

	/**
	 * While the GUI is shown no simulated finger is drawn; otherwise the fixed flag picks the
	 * second finger, else the first, which is moved to the mouse point with the touch id and
	 * activated.
	 */
	@Override
	protected void handleFingerUpdate(MouseEvent e, int id, boolean fixed) {
		if (guiVisible) {
			return;
		}
		if (fingerSimulator != null) {
			(fixed ? fingerSimulator.getSecondFinger() : fingerSimulator
					.getFirstFinger()).updateFingerPosAndIdAndActivate(
					getMouseEventPoint(e), id);

		}
	}

	/**
	 * Pixel coordinates as an integer Point; shared by all mouse handlers through updateLastMouse.
	 */
	static Point getMouseEventPoint(MouseEvent e) {
		return new Point(e.getX(), e.getY());
	}

	/**
	 * On first call locates markerParent; on later calls removes the old buttons by id prefix.
	 * Then adds one tappable button per available id, with id prefix plus marker id, so the tap
	 * receiver can parse it back. Example: the eighth id has count 7, giving x = 7 % 5 * 80 = 160
	 * and y = 7 / 5 * 80 = 80. Finally announces the new list to the GUI project.
	 */
	protected void updateGUIProjectWithNewAvailableMarkers() {

		if (markerParent == null) {
			markerParent = ContainerUtils.findContainerById(guiProject,
					"markerParent");
		} else {
			for (MtContainer m : markerParent.getChildren()) {
				if (m.getId().startsWith(MARKER_BUTTON_ID_PREFIX)) {
					markerParent.removeChild(m);
				}
			}
		}

		int count = 0;
		for (final int i : availableMarkers) {
			MtContainer c = this.simulatedObjectContainerFactory
					.createSimulatedMarkerContainer(i, null);

			c.setId(MARKER_BUTTON_ID_PREFIX + i);
			c.addMtGesture(new Tappable());
			c.setPosX(0 + count % MARKER_ROW_LENGTH * MARKER_DISTANCE);
			c.setPosY(0 + count / MARKER_ROW_LENGTH * MARKER_DISTANCE);
			markerParent.addChild(c);
			count++;
		}
		guiProject.sendMessage("ACTION_MARKERLIST_UPDATED", markerParent);
	}

	/**
	 * Reacts to ACTION_TAP messages only when the source is a container under markerParent whose
	 * id carries the button prefix; source "markerButton_7" yields marker id 7.
	 */
	private void setupMarkerIconListening(MTProject guiProject) {
		ActionMessageReceiver markerReceiver = new ActionMessageReceiver() {

			@Override
			public void handleMessage(ActionMessage message) {
				String source = message.getSource();
				final MtContainer markerTemplate = ContainerUtils
						.findContainerById(markerParent, source);
				if (markerTemplate != null
						&& source.contains(MARKER_BUTTON_ID_PREFIX)) {
					final int markerId = Integer
							.parseInt(source
									.substring(MARKER_BUTTON_ID_PREFIX.length()));
					handleMarkerTap(markerId, markerTemplate);
					return;
				}
			}
		};

		guiProject.registerReceiver(markerReceiver, new ActionMessage(
				"ACTION_TAP", "", ""));
	}

	/**
	 * Hides the GUI, discards a previously selected marker that was never placed, and ensures the
	 * simulator exists. The new marker starts at the tapped button's global anchor, selected but
	 * unplaced, so it follows the pointer until a left click places it. The grab offset is then
	 * taken from the last mouse position.
	 */
	private void handleMarkerTap(final int markerId,
			final MtContainer markerTemplate) {
		hideGUI();
		deselectMarker();
		if (markerSimulator == null) {
			initSimulatorProject();
		}
		ObjectInput object = new ObjectInput();
		object.o_id = markerId;
		this.selectedSimulatedMarker = markerSimulator
				.createSimulatedMarker(new ContainerFactory() {
					public MtContainer createContainer() {
						return MTProjectGUIMouseInputProvider.this.simulatedObjectContainerFactory
								.createSimulatedMarkerContainer(markerId,
										markerTemplate);
					}
				}, object, ContainerUtils.localToGlobal(markerTemplate,
						ContainerUtils.getLocalAnchorPoint(markerTemplate)));
		updateMarkerRelativeCoordinates(lastMousePos);
	}

	/**
	 * Disables the fixed second finger while the GUI is shown.
	 */
	@Override
	protected boolean isFixedModifier(MouseEvent e) {
		return super.isFixedModifier(e) && !guiVisible;
	}

	private void showGUI() {
		// A second finger held when the GUI opens is released and all simulated fingers cleared,
		// because the fixed modifier is ignored while the GUI is visible.
		if (isFixedFingerSet()) {
			// reset a stuck second finger
			FingerSimulator.SimulatedFinger finger = fingerSimulator
					.getSecondFinger();
			releaseFixedFinger(finger.getX(), finger.getY());
			fingerSimulator.clearFingers();
		}
		guiVisible = true;
	}

	private void hideGUI() {
		guiVisible = false;
	}

	/**
	 * Requires a selected marker; writes the marker-local position of the given global point into
	 * selectRelative.
	 */
	private void updateMarkerRelativeCoordinates(Point2D lastMousePos) {
		selectedSimulatedMarker.getLocalPosByGlobal(selectRelative,
				lastMousePos);
	}

	/**
	 * An unplaced selection was only a preview following the pointer and is removed; a placed one
	 * stays on the table.
	 */
	private void deselectMarker() {
		if (this.selectedSimulatedMarker != null
				&& !this.selectedSimulatedMarker.isPlaced()) {
			removeMarker(this.selectedSimulatedMarker);
		}
		this.selectedSimulatedMarker = null;
	}

	/**
	 * Listeners hear of removal only for placed markers, since unplaced ones were never announced.
	 */
	private void removeMarker(MarkerSimulator<ObjectInput>.SimulatedMarker m) {
		m.remove();
		if (m.isPlaced())
			fireRemoveMarker(m);
	}

	/**
	 * Returns early when the state is unchanged, so add and remove events are never sent twice;
	 * placing sends an add with a fresh session id, lifting sends a remove.
	 */
	private void setMarkerPlaced(boolean placed) {
		if (this.selectedSimulatedMarker.isPlaced() == placed) {
			return;
		}
		this.selectedSimulatedMarker.setPlaced(placed);
		if (placed)
			fireAddMarker(this.selectedSimulatedMarker);
		else
			fireRemoveMarker(this.selectedSimulatedMarker);
	}

	/**
	 * The delta is in degrees, as updateObjectInput converts angles from degrees. The grab offset
	 * is recomputed after rotating because the local frame turned; without it the next translation
	 * would make the marker jump.
	 */
	private void rotateSimulatedMarker(
			MarkerSimulator<ObjectInput>.SimulatedMarker simulatedMarker,
			double delta, Point2D lastMousePos) {
		simulatedMarker.rotate(delta);
		if (simulatedMarker == this.selectedSimulatedMarker) {
			updateMarkerRelativeCoordinates(lastMousePos);
		}
		if (simulatedMarker.isPlaced()) {
			fireUpdateMarker(simulatedMarker);
		}
	}

	/**
	 * Moves the marker so its local grab point lands on the pointer position.
	 */
	private void translateSimulatedMarker(
			MarkerSimulator<ObjectInput>.SimulatedMarker simulatedMarker,
			Point2D lastMousePos) {
		simulatedMarker.translateSuchThatLocalPosMapsToGlobalPos(lastMousePos,
				selectRelative);
		if (simulatedMarker.isPlaced()) {
			fireUpdateMarker(simulatedMarker);
		}
	}

	private boolean isRotationModifierDown(MouseEvent e) {
		return e.isControlDown();
	}

	private boolean isMarkerLiftModifierDown(MouseEvent e) {
		return e.isShiftDown();
	}

	/**
	 * With a marker selected, Ctrl rotates it by vertical movement times DRAG_ROTATION_STEP_ANGLE,
	 * so 30 pixels downward gives 3 degrees; otherwise the marker is dragged. Returns true when
	 * the event was used for the marker, so callers skip finger handling.
	 */
	private boolean handleMovedOrDraggedMouse(MouseEvent e,
			Point2D lastMousePos, Point2D oldLastMouse) {
		if (null != this.selectedSimulatedMarker) {
			if (isRotationModifierDown(e)) {
				rotateSimulatedMarker(this.selectedSimulatedMarker,
						(lastMousePos.getY() - oldLastMouse.getY())
								* DRAG_ROTATION_STEP_ANGLE, lastMousePos);
			} else {
				translateSimulatedMarker(this.selectedSimulatedMarker,
						lastMousePos);
			}
			return true;
		}
		return false;
	}

	/**
	 * Only the canvas given to the constructor is accepted.
	 */
	private void checkCanvas(MtCanvas c) {
		if (c != canvas) {
			throw new RuntimeException(
					"using with multiple canvases instances is not supported yet!");
		}
	}

	public void initialize() {
		// do nothing, real initialization happens in
		// initialize(MtCanvas)
	}

	/**
	 * Disposes only the GUI project; close also disposes the simulator project.
	 */
	public void dispose() {
		if (guiProject != null) {
			guiProject.dispose();
		}
	}

	/**
	 * Builds the container factory once, passing the root only when it is an MtProject, else null.
	 * Each overlay is built here only if currently needed, GUI visible or simulated objects
	 * present; otherwise an existing layer is re-initialized and a missing one is left for doFrame
	 * to build.
	 */
	public void initialize(MtCanvas canvas) {
		checkCanvas(canvas);

		if (simulatedObjectContainerFactory == null) {
			MtProject root = null;
			if (canvas.getRoot() instanceof MtProject) {
				root = canvas.getRoot();
			}
			this.simulatedObjectContainerFactory = new SimulatedObjectContainerFactory(
					root);
		}

		if (guiProject == null && guiVisible) {
			initGUIProject();
		} else if (guiProject != null) {
			guiLayer.initialize(canvas);
		}

		if (simulatorProject == null && simulatedObjectsVisible()) {
			initSimulatorProject();
		} else if (simulatorProject != null) {
			simulatorLayer.initialize(canvas);
		}

	}

	/**
	 * Draws the GUI first, building it lazily, then the simulator under the executor's lock;
	 * waiting longer than a millisecond for that lock is logged. A new executor run is triggered
	 * after every frame, even when nothing was drawn.
	 */
	public void doFrame(MtCanvas mtCanvas) {
		if (guiVisible) {
			if (guiLayer == null) {
				initGUIProject();
			}
			if (guiLayer != null) {
				guiLayer.doFrame(mtCanvas);
			}
			if (guiProject != null) {
				guiProject.setFrameRate((int) canvas.getFrameRate());
			}
		}

		long start = System.currentTimeMillis();
		synchronized (jobExecutor.getLockObject()) {
			if (System.currentTimeMillis() - start > 1) {
				log.fine("had to block drawing!");
			}
			if (simulatedObjectsVisible()) {
				if (this.simulatorLayer == null) {
					initSimulatorProject();
				}
				if (this.simulatorLayer != null) {
					this.simulatorLayer.doFrame(mtCanvas);
				}
				if (null != simulatorProject) {
					this.simulatorProject.setFrameRate((int) canvas
							.getFrameRate());
				}
			}
			jobExecutor.triggerNewRun();
		}
	}

	@Override
	public void setSource(MtCanvas c) {
		checkCanvas(c);
		super.setSource(c);
	}

	/**
	 * True when any simulated finger or marker exists; && binds tighter than ||.
	 */
	private boolean simulatedObjectsVisible() {
		return this.fingerSimulator != null
				&& !fingerSimulator.getFingers().isEmpty()
				|| this.markerSimulator != null && !markerSimulator.isEmpty();
	}

	@Override
	public void startup() {
		// Space toggles the GUI unless the event is already consumed or a mouse button is held.
		// keyTyped toggles only when the GUI is open or no marker is being carried, while press
		// and release are always consumed so other listeners do not see the space.
		canvas.addKeyListener(new MtKeyListener() {

			public void keyTyped(MtKeyEvent e) {
				if (isGUIActivationKey(e)) {
					if (guiVisible || selectedSimulatedMarker == null) {
						setVisible(!isVisible());
						e.consume();
					}
				}
			}

			public void keyReleased(MtKeyEvent e) {
				if (isGUIActivationKey(e)) {
					e.consume();
				}
			}

			public void keyPressed(MtKeyEvent e) {
				if (isGUIActivationKey(e)) {
					e.consume();
				}
			}

			private boolean isGUIActivationKey(MtKeyEvent e) {
				return !e.isConsumed()
						&& ((e.getKeyChar() == ' ') || (e.getKey() == Key.VK_SPACE))
						&& !e.isButton1Down() && !e.isButton2Down()
						&& !e.isButton3Down();
			}
		});
		super.startup();
	}

	@Override
	public void close() {

		// The queued job removes all markers, sending remove events for placed ones, and closes
		// the base provider; then the layer is unregistered and both projects are disposed.
		jobExecutor.runJob(new InputSimulatorJobExecutor.Job() {

			public void run() {
				removeAllMarkers();
				MTProjectGUIMouseInputProvider.super.close();
			}
		});
		canvas.setCanvasLayer(null, LAYER_LEVEL);

		if (guiProject != null) {
			guiProject.dispose();
		}

		if (simulatorProject != null) {
			simulatorProject.dispose();
		}
	}

	private void removeAllMarkers() {
		if (markerSimulator != null) {
			for (MarkerSimulator<ObjectInput>.SimulatedMarker m : markerSimulator
					.getMarkers()) {
				removeMarker(m);
			}
		}
	}

	/**
	 * Returns the same point it stores, so a queued job keeps the position of its own event even
	 * after later events overwrite the field.
	 */
	private Point2D updateLastMouse(MouseEvent e) {
		final Point2D myLastMousePos = lastMousePos = getMouseEventPoint(e);
		return myLastMousePos;
	}

	/**
	 * With the GUI shown the base class handles the press directly and its touches go to the GUI.
	 * Otherwise, in a job: a selected marker is placed and deselected on left click; a left click
	 * on an existing marker picks it up, staying placed and sending updates while dragged, or
	 * lifted and removed for listeners when Shift is held; anything else becomes a finger.
	 */
	@Override
	public void mousePressed(final MouseEvent e) {
		final Point2D myLastMousePos = updateLastMouse(e);
		if (guiVisible) {
			super.mousePressed(e);
			return;
		}
		jobExecutor.runJob(new InputSimulatorJobExecutor.Job() {
			public void run() {
				MarkerSimulator<ObjectInput>.SimulatedMarker simulatedMarker = null;
				if (selectedSimulatedMarker != null) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						setMarkerPlaced(true);
						deselectMarker();
					}
				} else if (markerSimulator != null
						&& e.getButton() == MouseEvent.BUTTON1
						&& (simulatedMarker = markerSimulator
								.getSimulatedMarkerAt(myLastMousePos)) != null) {
					selectedSimulatedMarker = simulatedMarker;
					updateMarkerRelativeCoordinates(myLastMousePos);
					setMarkerPlaced(!isMarkerLiftModifierDown(e));
				} else {
					MTProjectGUIMouseInputProvider.super.mousePressed(e);
				}
			};
		});
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
		final Point2D myLastMousePos = updateLastMouse(e);
		if (guiVisible) {
			super.mouseReleased(e);
			return;
		}
		jobExecutor.runJob(new InputSimulatorJobExecutor.Job() {
			public void run() {
				MarkerSimulator<ObjectInput>.SimulatedMarker simulatedMarker = null;
				if (markerSimulator != null
						&& e.getButton() == MouseEvent.BUTTON3
						&& (simulatedMarker = markerSimulator
								.getSimulatedMarkerAt(myLastMousePos)) != null) {
					removeMarker(simulatedMarker);
				} else if (selectedSimulatedMarker != null) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						setMarkerPlaced(true);
						deselectMarker();
					}
				} else
					MTProjectGUIMouseInputProvider.super.mouseReleased(e);
			};
		});
	}

	@Override
	public void mouseDragged(final MouseEvent e) {
		if (guiVisible) {
			super.mouseDragged(e);
			updateLastMouse(e);
			return;
		}

		final Point2D oldLastMousePos = lastMousePos;
		final Point2D myLastMousePos = updateLastMouse(e);
		jobExecutor.runJob(new InputSimulatorJobExecutor.Job() {
			public void run() {
				if (!handleMovedOrDraggedMouse(e, myLastMousePos, oldLastMousePos))
					MTProjectGUIMouseInputProvider.super.mouseDragged(e);
			}
		});
	}

	@Override
	public void mouseMoved(final MouseEvent e) {
		final Point2D oldLastMousePos = lastMousePos;
		final Point2D myLastMousePos = updateLastMouse(e);
		if (guiVisible) {
			super.mouseMoved(e);
			return;
		}
		jobExecutor.runJob(new InputSimulatorJobExecutor.Job() {
			public void run() {
				if (!handleMovedOrDraggedMouse(e, myLastMousePos,
						oldLastMousePos))
					MTProjectGUIMouseInputProvider.super.mouseMoved(e);
			}
		});
	}

	@Override
	public void mouseWheelMoved(final MouseEvent e) {
		final Point2D myLastMousePos = updateLastMouse(e);
		if (guiVisible) {
			return;
		}
		jobExecutor.runJob(new InputSimulatorJobExecutor.Job() {
			public void run() {
				MarkerSimulator<ObjectInput>.SimulatedMarker simulatedMarker = selectedSimulatedMarker;
				if (simulatedMarker == null && markerSimulator != null) {
					simulatedMarker = markerSimulator
							.getSimulatedMarkerAt(myLastMousePos);
				}
				if (simulatedMarker != null)
					rotateSimulatedMarker(simulatedMarker, WHEEL_STEP_ANGLE
							* e.getRotation()[1], myLastMousePos);
			}
		});
	}

	public void updateAvailableMarkersFromCurrentCanvasRoot() {
		updateAvailableMarkers(canvas.getRoot());
	}

	/**
	 * Queries the tree for MarkerContainer by simple class name, collects distinct non-null marker
	 * ids and sorts them ascending: ids 5, 2, 5 become [2, 5]. A null root leaves the list
	 * unchanged.
	 */
	public void updateAvailableMarkers(MtContainer root) {
		if (null == root) {
			return;
		}
		MtQueryResultSet rSet = null;
		try {
			rSet = root
					.mtQuery(MarkerContainer.class.getSimpleName());
		} catch (MtQuerySyntaxError e) {
			e.printStackTrace();
		}
		Set<Integer> idSet = new HashSet<Integer>();
		for (MtContainer c : rSet.getContainerList()) {
			if (c instanceof MarkerContainer) {
				MarkerContainer m = (MarkerContainer) c;
				if (m.getMarkerId() != null)
					idSet.add(m.getMarkerId());
			}
		}
		List<Integer> idList = new LinkedList<Integer>(idSet);
		Collections.sort(idList);
		setAvailableMarkers(idList);
	}

	/**
	 * Copies the ids; if the GUI exists, its buttons are rebuilt through an async visitor on the
	 * GUI project rather than directly in this call.
	 */
	public synchronized void setAvailableMarkers(Collection<Integer> ids) {
		this.availableMarkers = new ArrayList<Integer>(ids);
		if (this.guiProject != null) {
			this.guiProject
					.acceptMtContainerVisitor(new MtContainerVisitorAsync() {

						public void visit(MtContainer container) {
							MTProjectGUIMouseInputProvider.this
									.updateGUIProjectWithNewAvailableMarkers();

						}
					});
		}
	}

	/**
	 * A read-only view of the current list; a later setAvailableMarkers replaces the list, so
	 * earlier views keep the old ids.
	 */
	public Collection<Integer> getAvailableMarkers() {
		return Collections.unmodifiableList(availableMarkers);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			showGUI();
		} else {
			hideGUI();
		}
	}

	public boolean isVisible() {
		return guiVisible;
	}

	@Override
	protected boolean isNewFinger(MouseEvent e, boolean isFixedFinger) {
		return newFingerEstimator.isNewFinger(e, isFixedFinger);
	}

	@Override
	protected void clear(MouseEvent e) {
		removeAllMarkers();
		if (fingerSimulator != null) {
			fingerSimulator.clearFingers();
		}
		super.clear(e);
	}

	@Override
	protected void fireAdd(TouchInput t) {
		if (guiVisible) {
			guiTouchEventProcessor.addTouch(t);
		} else {
			super.fireAdd(t);
		}
	}

	@Override
	protected void fireRemove(TouchInput t) {
		if (guiVisible) {
			guiTouchEventProcessor.removeTouch(t);
		} else {
			super.fireRemove(t);
		}
	}

	@Override
	protected void fireUpdate(TouchInput t) {
		if (guiVisible) {
			guiTouchEventProcessor.updateTouch(t);
		} else {
			super.fireUpdate(t);
		}
	}

	/** ObjectInputProvider methods */

	public void addObjectListener(ObjectInputListener listener) {
		objectListeners.add(listener);
	}

	public void removeObjectListener(ObjectInputListener listener) {
		objectListeners.remove(listener);
	}

	@Override
	protected TouchInput createTouch(double x, double y, int id) {
		return disturbTouchInput(super.createTouch(x, y, id));
	}

	/**
	 * Normalizes pixel positions by the simulator project's size to the 0 to 1 range and converts
	 * degrees to radians, so 90 becomes pi/2. It writes into the marker's cookie, so the same
	 * ObjectInput instance is mutated and passed on add, update and remove.
	 */
	private void updateObjectInput(final ObjectInput objectInput,
			final MarkerSimulator<ObjectInput>.SimulatedMarker m) {
		objectInput.x = m.getX() / simulatorProject.getWidth();
		objectInput.y = m.getY() / simulatorProject.getHeight();
		objectInput.angle = m.getAngle() / 180.0 * Math.PI;
	}

	/**
	 * Each placement gets a new session id, so lifting and placing a marker again gives listeners
	 * a new s_id.
	 */
	private void newSId(ObjectInput objectInput) {
		objectInput.s_id = markerIdCounter++;
	}

	private ObjectInput getMarkerObjectInput(
			MarkerSimulator<ObjectInput>.SimulatedMarker m) {
		// The cookie is the ObjectInput created with the marker's o_id in handleMarkerTap.
		ObjectInput objectInput = m.getCookie();
		updateObjectInput(objectInput, m);

		return disturbObjectInput(objectInput);
	}

	private TouchInput disturbTouchInput(TouchInput touchInput) {
		touchInput.x = getDisturbedPosition(touchInput.x, fingerNoiseModel);
		touchInput.y = getDisturbedPosition(touchInput.y, fingerNoiseModel);
		return touchInput;
	}

	/**
	 * Adds noise, then clamps to the normalized range; a disturbed 1.02 becomes 1.0.
	 */
	private double getDisturbedPosition(double p, NoiseModel noiseModel) {
		return clamp(noiseModel.getDisturbedValue(p));
	}

	private double clamp(double d) {
		return MathUtils.clampTo(d, 0.0, 1.0);
	}

	private ObjectInput disturbObjectInput(ObjectInput objectInput) {
		objectInput.x = getDisturbedPosition(objectInput.x, markerNoiseModel);
		objectInput.y = getDisturbedPosition(objectInput.y, markerNoiseModel);
		return objectInput;
	}

	/**
	 * The session id is assigned after the position is computed; the listener list allows
	 * listeners to register or unregister while events are being sent.
	 */
	private void fireAddMarker(MarkerSimulator<ObjectInput>.SimulatedMarker m) {
		ObjectInput object = getMarkerObjectInput(m);
		newSId(object);
		for (ObjectInputListener l : objectListeners) {
			l.addObject(object);
		}
	}

	private void fireUpdateMarker(
			MarkerSimulator<ObjectInput>.SimulatedMarker m) {
		ObjectInput object = getMarkerObjectInput(m);

		for (ObjectInputListener l : objectListeners) {
			l.updateObject(object);
		}
	}

	private void fireRemoveMarker(
			MarkerSimulator<ObjectInput>.SimulatedMarker m) {
		ObjectInput object = getMarkerObjectInput(m);

		for (ObjectInputListener l : objectListeners) {
			l.removeObject(object);
		}
	}

	/**
	 * Resends current finger and marker positions with fresh noise, so resting objects jitter;
	 * with trivial noise models nothing is sent.
	 */
	void updateFingerAndMarkerPositions() {
		updateFingerPositions();
		updateMarkerPositions();
	}

	private void updateMarkerPositions() {
		if (markerSimulator != null && !markerNoiseModel.isTrivial()) {
			for (MarkerSimulator<ObjectInput>.SimulatedMarker marker : markerSimulator
					.getMarkers()) {
				fireUpdateMarker(marker);
			}
		}
	}

	private void updateFingerPositions() {
		if (fingerSimulator != null && !fingerNoiseModel.isTrivial()) {
			for (FingerSimulator.SimulatedFinger finger : fingerSimulator
					.getFingers()) {
				fireUpdateFinger(finger);
			}
		}
	}

	private void fireUpdateFinger(FingerSimulator.SimulatedFinger finger) {
		// Goes through createTouch for fresh noise and through fireUpdate, which routes to the GUI
		// while it is shown.
		fireUpdate(createTouch(finger.getX(), finger.getY(), finger.getId()));
	}

}
