/*
 * Ties together the lifetimes of a canvas, a project manager, an input manager and an action
 * manager. show creates the window on its first call, wrapping an AWT canvas component in a new
 * window when the canvas is not itself one. It then registers a shutdown hook and a console item,
 * and on the AWT event thread shows the window and runs init, which initialises the managers with
 * the canvas and activates the default project. As a project listener, it forwards active and
 * inactive changes to the input manager and the heartbeat. dispose runs at most once and is
 * reached by closing the window, by the shutdown hook or by exit.
 */
package de.zendemex.mtsdk.viewer;

import de.zendemex.mtsdk.core.canvas.CanvasFactory;
import de.zendemex.mtsdk.core.canvas.MtAWTCanvas;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.canvas.MtWindow;
import de.zendemex.mtsdk.console.AbstractConsoleItem;
import de.zendemex.mtsdk.console.ConsoleController;
import de.zendemex.mtsdk.console.ConsoleItem;
import de.zendemex.mtsdk.console.ConsoleItemCreator;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.logging.ActionMessageLogger;
import de.zendemex.mtsdk.logging.Logging;
import de.zendemex.mtsdk.util.Heartbeat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public class Viewer implements ViewerProjectManager.ViewerProjectManagerListener {
	public static final CanvasFactory.RenderBackends DEFAULT_RENDER_BACKEND = CanvasFactory.RenderBackends.CANVAS;
	public static final Logger log = Logger.getLogger(Viewer.class
			.getCanonicalName());
	
	static final String DEFAULT_TITLE = "MTIDE Viewer";
	private static final Color DEFAULT_CLEAR_COLOR = new Color(70, 70, 70);
	/**
	 * Ten minutes, that is 600000 ms.
	 */
	static final long HEARTBEAT_FREQUENCY = TimeUnit.MINUTES.toMillis(10);
	
	private final MtCanvas canvas;
	private final ViewerInputManager inputManager;
	private ActionMessageLogger actionMessageLogger = null;
	private ViewerProjectManager projectManager;
	private final ViewerActionManager actionManager = new ViewerActionManager(
			this);
	
	/**
	 * undecorated and title are read by createFrame, so they must be set before the first show.
	 */
	boolean undecorated;
	String title = "";
	MtWindow frame = null;
	
	/**
	 * compareAndSet on this flag lets only one of the closed handler, the shutdown hook and direct
	 * callers run the body of dispose.
	 */
	private final AtomicBoolean disposed = new AtomicBoolean(false);
	
	private Thread shutdownThread;
	
	/**
	 * Set by init; setProjectManager uses it to decide whether managers must be initialised or
	 * disposed.
	 */
	private boolean initialized;
	private int posX = 0;
	private int posY = 0;
	private Heartbeat heartbeat;
	
	Viewer(MtCanvas canvas, ViewerProjectManager projectManager,
			ViewerInputManager inputManager) {
		this.canvas = canvas;
		this.projectManager = projectManager;
		this.inputManager = inputManager;
		
		heartbeat = new Heartbeat(HEARTBEAT_FREQUENCY);
	}
	
	/**
	 * Only the first call has an effect, and it needs an active project to supply the plugin class
	 * loader.
	 */
	void withFileLogging(String logFileNameWithPath) {
		if (null != actionMessageLogger) {
			return;
		}
		actionMessageLogger = Logging.initLogger(logFileNameWithPath,
				Logging.loadLoggingContextViaSpi(projectManager
						.getActiveProject().getPluginClassLoader()),
				projectManager.getActiveProject());
	}
	
	void hideCursor() {
		canvas.setCursorVisible(false);
	}
	
	void setPosX(int posX) {
		this.posX = posX;
	}
	
	int getPosX() {
		return posX;
	}
	
	void setPosY(int posY) {
		this.posY = posY;
	}
	
	int getPosY() {
		return posY;
	}
	
	@Override
	public void onProjectInactive(MtProject project) {
		inputManager.onProjectInactive(project);
		heartbeat.setProjectInactive(project);
	}
	
	@Override
	public void onProjectActive(MtProject project) {
		inputManager.onProjectActive(project);
		heartbeat.setActiveProject(project);
	}
	
	/**
	 * The managers get the canvas before the listener is registered and the default project is
	 * activated, and the canvas itself is initialised last, after its clear color is set.
	 */
	public void init() {
		initialized = true;
		
		inputManager.init(canvas);
		
		projectManager.init(canvas);
		
		actionManager.init(canvas);
		
		// initialize with the default project
		projectManager.addListener(this);
		onProjectActive(projectManager.getDefaultProject());
		
		canvas.setClearColor(DEFAULT_CLEAR_COLOR);
		canvas.init();
	}
	
	public void dispose() {
		if (!disposed.compareAndSet(false, true)) {
			return; // already disposed
		}
		
		// No frame may draw the projects while they are disposed.
		canvas.stop();
		
		projectManager.removeListener(this);
		
		// The active project is deactivated while the input manager and the heartbeat still exist.
		onProjectInactive(projectManager.getActiveProject());
		
		actionManager.dispose();
		
		projectManager.dispose();
		
		inputManager.dispose();
		
		canvas.dispose();
		
		GlobalExecutionServiceProvider.getInstance().dispose();
		
		// Runtime.removeShutdownHook throws IllegalStateException once shutdown has begun, so it
		// is skipped when dispose runs inside the hook's own thread.
		if (shutdownThread != null && shutdownThread != Thread.currentThread()) {
			Runtime.getRuntime().removeShutdownHook(shutdownThread);
		}
		
		if (actionMessageLogger != null) {
			actionMessageLogger.stop();
			final PrintWriter logWriter = actionMessageLogger.getWriter();
			if (logWriter != null) {
				logWriter.close();
				// PrintWriter does not throw on I/O failures; checkError reports any error it met
				// earlier, including during close.
				if (logWriter.checkError()) {
					log.info("An I/O error occured while logging. The log file may be corrupted.");
				}
			}
		}
		
		if (frame != null) {
			frame.dispose();
		}
	}
	
	private void createFrame() {
		// The window takes the default project's size, truncated to int, and is placed at posX,
		// posY.
		final Rectangle bounds = new Rectangle(posX, posY,
				(int) projectManager.getDefaultProject().getWidth(),
				(int) projectManager.getDefaultProject().getHeight());
		
		createShutdownThread();
		
		if (canvas instanceof MtWindow) {
			this.frame = (MtWindow) canvas;
		} else if (canvas instanceof MtAWTCanvas) {
			AWTMtWindow awtMtWindow = new AWTMtWindow();
			this.frame = awtMtWindow;
			Component canvasComponent = ((MtAWTCanvas) canvas).getComponent();
			Dimension dimension = new Dimension(bounds.width, bounds.height);
			canvasComponent.setSize(dimension);
			canvasComponent.setPreferredSize(dimension);
			
			awtMtWindow.add(canvasComponent, BorderLayout.CENTER);
		}
		
		// Closing the window calls exit only if nothing has disposed the viewer yet, so a close
		// caused by the shutdown hook does not exit again.
		frame.setClosedHandler(new Runnable() {
			@Override
			public void run() {
				// do not exit (again) when a shutdownHook disposed the frame
				// and has returned
				if (!disposed.get()) {
					frame = null;
					exit();
				}
			}
		});
		
		frame.setUndecorated(undecorated);
		frame.setTitle(title);
		
		frame.setBounds(bounds);
		
		// Example: an undecorated viewer at 0,0 with a 1920x1080 project goes fullscreen on a
		// fullscreen-capable screen whose bounds are exactly 0,0,1920,1080; the first matching
		// screen wins.
		if (undecorated) {
			GraphicsEnvironment ge = GraphicsEnvironment
					.getLocalGraphicsEnvironment();
			GraphicsDevice[] gs = ge.getScreenDevices();
			for (int j = 0; j < gs.length; j++) {
				if (gs[j].isFullScreenSupported()) {
					GraphicsConfiguration gc = gs[j].getDefaultConfiguration();
					if (bounds.equals(gc.getBounds())) {
						frame.setFullscreen(gs[j]);
						break;
					}
				}
			}
		}
		
		try {
			// Showing the window and running init both happen on the AWT event thread, and
			// createFrame waits for them to finish. A failure is raised to the caller.
			EventQueue.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					frame.setVisible(true);
					Viewer.this.init();
				}
			});
		} catch (InterruptedException e) {
			// The interrupt flag is restored before the failure is raised as an unchecked
			// exception.
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while showing the viewer window", e);
		} catch (InvocationTargetException e) {
			// The exception thrown inside init or setVisible is passed on as the cause.
			throw new IllegalStateException("Viewer initialization failed", e.getCause());
		}
	}
	
	private void createShutdownThread() {
		shutdownThread = new Thread() {
			@Override
			public void run() {
				// System.exit() must not be called from within a shutdown hook
				dispose();
			}
		};
		Runtime.getRuntime().addShutdownHook(shutdownThread);
	}
	
	/**
	 * dispose removes the shutdown hook before System.exit, so the hook does not run again during
	 * exit.
	 */
	private void exit() {
		dispose();
		System.exit(0);
	}
	
	/**
	 * The old manager is detached and its active project deactivated; it is disposed only if init
	 * ran, since only then was it initialised. Before init, the new manager is only stored, and
	 * init sets it up later.
	 */
	public void setProjectManager(ViewerProjectManager projectManager) {
		if (this.projectManager != null) {
			this.projectManager.removeListener(this);
			onProjectInactive(this.projectManager.getActiveProject());
			if (initialized) {
				this.projectManager.dispose();
			}
		}
		
		this.projectManager = projectManager;
		
		if (initialized) {
			this.projectManager.init(canvas);
			this.projectManager.addListener(this);
			onProjectActive(this.projectManager.getActiveProject());
		}
	}
	
	public ViewerProjectManager getProjectManager() {
		return projectManager;
	}
	
	public ViewerInputManager getInputManager() {
		return inputManager;
	}
	
	public ViewerActionManager getActionManager() {
		return actionManager;
	}
	
	public MtCanvas getCanvas() {
		return canvas;
	}
	
	/**
	 * The first call builds the window and blocks until init has finished; later calls only queue
	 * setVisible on the event thread and return at once.
	 */
	public MtWindow show() {
		if (frame == null) {
			registerConsoleItem();
			createFrame();
		} else {
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					frame.setVisible(true);
				}
			});
		}
		heartbeat.start();
		return frame;
	}
	
	/**
	 * The console (-Dconsole=http:PORT) starts with its first item: the viewer, described by its
	 * active project.
	 */
	private void registerConsoleItem() {
		// The description reads the active project each time it is requested, so it follows
		// project switches.
		ConsoleController.registerTopLevelConsoleItem(new ConsoleItemCreator<ConsoleItem>() {
			@Override
			public ConsoleItem create(ConsoleItem parent) {
				return new AbstractConsoleItem(parent) {
					@Override
					public String getName() {
						return "viewer";
					}

					@Override
					public String getDescription() {
						return "active project: " + projectManager.getActiveProject().getProjectId();
					}
				};
			}
		});
	}
	
	public MtWindow getWindow() {
		return frame;
	}
	
	public static void main(String[] args) {
		// The builder takes its settings from the command line, and show creates and displays the
		// window.
		new CommandLineParser(args).builderFromArgs().build().show();
	}
}
