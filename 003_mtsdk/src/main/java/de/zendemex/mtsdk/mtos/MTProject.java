/*
 * Root container of a scene graph that drives each rendered frame and holds project-wide settings.
 * doFrame, called with the canvas, runs once-only initialization, then drains canvas tasks and
 * action messages that other threads queued through enqueueTask and distributeMessage, updates
 * animations, fires MtToBeUpdated listeners, draws through a DrawVisitor and runs maintenance
 * jobs. Every container visitor goes through a ReentrantJobSequencer that hands jobs back to exec,
 * which traverses the tree while holding visitorLock. Animation, script, service and
 * action-message calls are passed to controllers owned by the project, and a marker kill area
 * controller, when set, receives object events and answers kill checks.
 */
package de.zendemex.mtsdk.mtos;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.actions.ActionMessageDispatcher;
import de.zendemex.mtsdk.core.actions.ActionMessageReceiver;
import de.zendemex.mtsdk.core.actions.MtActionMessageDispatcher;
import de.zendemex.mtsdk.core.animation.AnimationController;
import de.zendemex.mtsdk.core.animation.MtAnimation;
import de.zendemex.mtsdk.core.animation.MtAnimationController;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.events.object.ObjectEvent;
import de.zendemex.mtsdk.core.events.object.ObjectEventListener;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.scenegraph.base.MtLifecycleVisitors;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeUpdated;
import de.zendemex.mtsdk.core.scenegraph.model.MtCanvasTask;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitorAsync;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtFontProvider;
import de.zendemex.mtsdk.core.scenegraph.model.MtLifecycleState;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.script.MtContainerScript;
import de.zendemex.mtsdk.core.script.MtScope;
import de.zendemex.mtsdk.core.script.MtScript;
import de.zendemex.mtsdk.core.script.MtScriptController;
import de.zendemex.mtsdk.core.script.ScriptController;
import de.zendemex.mtsdk.core.script.ScriptHost;
import de.zendemex.mtsdk.core.service.MtProjectService;
import de.zendemex.mtsdk.core.service.MtProjectServiceController;
import de.zendemex.mtsdk.core.service.ProjectServiceController;
import de.zendemex.mtsdk.core.typography.renderers.dfield.Atlas;
import de.zendemex.mtsdk.core.util.ParameterStringBuilder;
import de.zendemex.mtsdk.core.visitors.DrawVisitor;
import de.zendemex.mtsdk.mtos.service.MaintenanceService;
import de.zendemex.mtsdk.mtos.util.FrameRateMonitor;
import de.zendemex.mtsdk.mtos.util.JobProcessor;
import de.zendemex.mtsdk.mtos.util.ReentrantJobSequencer;
import de.zendemex.mtsdk.mtxml.MtXml;
import de.zendemex.mtsdk.util.ScreenSize;
import de.zendemex.mtsdk.util.StopWatch;
import de.zendemex.mtsdk.util.URIUtil;

import java.awt.Color;
import java.net.URI;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * Base class for each project.
 * <p>
 * Basic Implementation of the MtProject interface.
 */
public class MTProject extends Container implements MtProject, JobProcessor<MtContainerVisitor>, ObjectEventListener
{

  /**
   * Boolean.getBoolean reads the system property printJobTiming, so timing is on only when it is
   * set to true; otherwise the field is null and exec skips all timing.
   */
  private final StopWatch jobDurationWatch = Boolean.getBoolean( "printJobTiming" ) ? new StopWatch() : null;
  private final static Logger log = Logger.getLogger( MTProject.class.getCanonicalName() );

  public static final  int DEFAULT_WIDTH  = 1920;
  public static final  int DEFAULT_HEIGHT = 1080;
  /**
   * The mask keeps the lower 24 bits and drops alpha: Color.BLACK.getRGB() is 0xFF000000, so the
   * default becomes 0x000000.
   */
  public static final  int DEFAULT_COLOR  = Color.BLACK.getRGB() & 0xffffff;


  /**
   * Only stored and returned here; nothing in this class reads it.
   */
  private double smoothing = 0;

  /**
   * Calls a static setter on Atlas rather than a field of this project, so the new size is not
   * scoped to this instance.
   */
  public void setDefaultCharacterAtlasSize( int newSize )
  {
    Atlas.setDefaultSize(newSize);
  }
  
  public int getDefaultCharacterAtlasSize()
  {
    return Atlas.getDefaultSize();
  }
  
  private final MtActionMessageDispatcher actionMessageDispatcher = new ActionMessageDispatcher();
  private final MtAnimationController animationController = new AnimationController();
  private final MtScriptController scriptController = new ScriptController( this );
  
  private MaintenanceService maintenanceService;

  /**
   * The service controller tells this subclass about each created service, so a MaintenanceService
   * is kept for doFrame to call every frame without a lookup; if several are created, the last one
   * wins.
   */
  private final MtProjectServiceController mtServiceController = new ProjectServiceController( this ) {
    @Override
    protected void handleNewService( MtProjectService createdService )
    {
      if ( createdService instanceof MaintenanceService ) {
        maintenanceService = ( MaintenanceService ) createdService;
      }
    }
  };
  
  /**
   * Guarded by its own monitor: distributeMessage appends from any thread and
   * runPendingActionMessages drains it during doFrame.
   */
  private final LinkedList<ActionMessage> pendingActionMessages = new LinkedList<ActionMessage>();
  /**
   * The sequencer gets this project as its JobProcessor, which is how queued visitors reach exec.
   */
  private final ReentrantJobSequencer<MtContainerVisitor> sequencer = new ReentrantJobSequencer<MtContainerVisitor>( this, "MTProject Visitor Sequencer" );

  /**
   * Copy-on-write lists let callers iterate the lists returned by getScripts and getAnimations
   * while scripts or animations are added or removed.
   */
  private final List<MtScript> scripts = new CopyOnWriteArrayList<MtScript>();
  private final List<MtAnimation> animations = new CopyOnWriteArrayList<MtAnimation>();

  private int markerMax = 1000000;

  private int frameRate = 60;

  private String projectId = "undefined projectId";

  private String version = "undefined version";

  private double tapMovementThreshold = Tappable.DEFAULT_TAP_MOVEMENT_THRESHOLD;

  /**
   * Only stored and returned here; -1 is the value until setTapMinMillis is called.
   */
  private int tapMinMillis = -1;

  private FingerFeedback fingerFeedback = null;

  /**
   * base URI for reference resolving 
   */
  private URI baseURI = null;
  
  /**
   * ClassLoader set by MtXml in case of deserialization or set by developer
   */
  private ClassLoader pluginLoader = MtXml.DEFAULT_PLUGIN_LOADER;
  
  private MtFontProvider fontProvider = MtFontProvider.DEFAULT_FONT_PROVIDER;

  /**
   * The TreeSet keeps namespace URIs sorted and free of duplicates; getNamespaceSet hands out this
   * same set.
   */
  private final Set<String> namespaces = new TreeSet<String>();
  
  /**
   * Constructs new MTProject with the default dimensions.
   * Default dimensions are set by constants: DEFAULT_WIDTH, DEFAULT_HEIGHT.
   */
  public MTProject()
  {
    this( DEFAULT_WIDTH, DEFAULT_HEIGHT );
  }

  /**
   * Constructs new Project with the given dimensions.
   *
   * @param width the width in pixel.
   * @param height the height in pixel.
   */
  public MTProject( double width, double height )
  {
    // No parent is passed; the project instead attaches to itself through the lifecycle visitors
    // in initialize.
    super( null );

    setWidth( width );
    setHeight( height );

    // The style's fill color also serves as the background color, as setBackgroundColor and
    // getBackgroundColor show.
    style.setFillColor( DEFAULT_COLOR );
    style.setFillAlpha( 1 );
  }

  /**
   * The project must be attached with itself as the project, which both initialize methods do by
   * calling attachVisitor(this, this); any other project throws.
   */
  protected void onAttach( MtProject project )
  {
    if ( project != this )
      throw new UnsupportedOperationException( getClass() + " must be preInit with itself." );

    // Replaces the placeholder monitor from field initialization with one built from 100 and the
    // frame rate at attach time, so setFrameRate must come before attaching to shape the monitor.
    frameRateMonitor = new FrameRateMonitor( 100, getFrameRate() );
    
    super.onAttach( project );
  }

  
  @Override
  public void initialize()
  {
    // Only attaches; lifecycle init with a canvas happens in initialize(MtCanvas).
    MtLifecycleVisitors.attachVisitor( this, this );
  }

  private MtCanvas canvas;
  private GLPriorityExecutionService glPriorityExecutionService;

  private final LinkedList<MtCanvasTask> pendingTasks = new LinkedList<MtCanvasTask>();

  private DrawVisitor drawVisitor;
  
  /**
   * Placeholder so the frame statistics have a monitor before onAttach swaps in the real one.
   */
  private FrameRateMonitor frameRateMonitor = new FrameRateMonitor( 1, 60 );
  private boolean fpsWarningIssued;
  private double warnedFps;

  /**
   * Looks up the GL execution service at most once and only when the canvas has a GL context;
   * doFrame calls this every frame, so a context that appears later still gets a service.
   */
  private void initializeGLExecutionService( MtCanvas canvas )
  {
    if ( glPriorityExecutionService == null && canvas.getGLContext() != null )
      glPriorityExecutionService = GlobalExecutionServiceProvider.getInstance().getGLExecutionService(
          canvas.getGLContext() );
  }

  @Override
  public void initialize( MtCanvas canvas )
  {
    // Once the state is INIT, repeat calls return here, so the stored canvas and draw visitor are
    // not replaced.
    if ( getLifecycleState() == MtLifecycleState.INIT )
      return;

    // The canvas is kept so doFrame can reject frames from any other canvas.
    this.canvas = canvas;
    this.drawVisitor = new DrawVisitor(canvas);

    initializeGLExecutionService( canvas );

    MtLifecycleVisitors.attachVisitor( this, this );
    MtLifecycleVisitors.initVisitor( this, canvas );
  }

  @Override
  public boolean isReady()
  {
    return getLifecycleState().level >= MtLifecycleState.ATTACH.level;
  }


  @Override
  public void doFrame( MtCanvas canvas )
  {
    // The first frame triggers initialize with this canvas; later frames skip it once the state
    // reaches INIT.
    if ( getLifecycleState() != MtLifecycleState.INIT )
      initialize( canvas );

    initializeGLExecutionService( canvas );

    // Throws when the project was initialized with one canvas and is now asked to draw on another.
    if ( this.canvas != canvas )
      throw new IllegalStateException();
    
    // run all pending canvas tasks
    runPendingTasks( canvas );
     
    // Drawing comes after the task, message, animation and update steps, so state changed by them
    // in this frame is what gets drawn.
    runPendingActionMessages();

    updateAnimations();
    
    fireListener( MtToBeUpdated.class );
    
    // draw the project
    acceptMtContainerVisitor( drawVisitor );
    
    // run all needed maintenance
    if ( null != maintenanceService ) {
      maintenanceService.runMaintenanceJobs( canvas );
    }

    // Wall-clock milliseconds at the end of the latest frame; stays -1 until a frame completes.
    lastFrameTime = (new Date()).getTime();

  }

  /**
   * Takes one message at a time and releases the lock before dispatching, so receivers can call
   * distributeMessage; messages they add are handled in this same pass, because the loop runs
   * until the queue is empty.
   */
  private void runPendingActionMessages()
  {
    ActionMessage m;
    synchronized ( pendingActionMessages ) {
      m = pendingActionMessages.poll();
    }
    while ( null != m ) {
      actionMessageDispatcher.distributeMessage(m);
      synchronized ( pendingActionMessages ) {
        m = pendingActionMessages.poll();
      }
    }
  }

  /**
   * Each queued task is initialized once with the canvas and then dropped; enqueueTask calls from
   * other threads wait until the whole batch is done.
   */
  private void runPendingTasks( MtCanvas canvas )
  {
    synchronized ( pendingTasks ) {
      for ( MtCanvasTask t : pendingTasks ) {
        t.init(canvas);
      }
      pendingTasks.clear();
    }
  }

  @Override
  public void enqueueTask( MtCanvasTask task )
  {
    synchronized ( pendingTasks ) {
      pendingTasks.add(task);
    }
  }

  @Override
  public void dispose()
  {
    // Destroy runs only if a canvas was ever set by initialize; detaching, dropping the canvas and
    // draw visitor, and disposing the sequencer happen in every case.
    if ( null != canvas )
      MtLifecycleVisitors.destroyVisitor( this, canvas );

    MtLifecycleVisitors.detachVisitor( this, this );
    
    canvas = null;
    drawVisitor = null;

    sequencer.dispose();
  }
  
  // --- asynchronous job processing methods -------------------------------------------------
  @Override
  public GLPriorityExecutionService getGLExecutionService()
  {
    return this.glPriorityExecutionService;
  }
  
  /**
   * takes the frame time for the frame rate monitor.
   */
  @Override
  public void onDraw( MtCanvas canvas )
  {
    // With frameRate 60 the check is due when (frameCount + 60) is a multiple of 300, that is at
    // frames 240, 540, 840 and so on; a frameRate of 0 makes the modulo throw ArithmeticException.
    if ( null != frameRateMonitor ) {
      frameRateMonitor.takeTime();
      // check frame rate only every 5 seconds 
      if ( 0 == ( frameRateMonitor.getFrameCount() + frameRate ) % ( 5 * frameRate ) ) {
        checkFrameRate();
      }
    }
    super.onDraw( canvas );
  }

  /**
   *  Log more or less:
   *  if fps more than 10% off, log warning
   *  if fps now equals limit again (average), log this. Handle steps, up or down.
   */
  private void checkFrameRate()
  {
    // The tolerance band is plus or minus 10 percent: for frameRate 60 it is 54 to 66 fps. At an
    // average of 50 a warning is logged and 50 is remembered; 47 stays quiet, since it is not
    // below 45; 44 logs again; a later average of 58 logs the recovery and clears the flag.
    double averageFps = frameRateMonitor.averageFps();
    boolean warning = ( 1.1 * frameRate < averageFps ) || (averageFps < frameRate * 0.9);
    if ( warning ) {
      // log immediately if there has not been a warning yet
      // OR log after every 10% change (up or down)
      boolean fpsDifferesMuchFromWarned = averageFps < warnedFps * 0.9 || warnedFps * 1.1 < averageFps;
      if ( !fpsWarningIssued || fpsDifferesMuchFromWarned ) {
        log.warning( "Target frame rate of is: " + frameRate + " (average over "+frameRateMonitor.getNumberOfAveragingFrames()   + " frames), but actual frame rate is: " + averageFps );
        warnedFps = averageFps;
        fpsWarningIssued = true;
      }
    } else {
      if ( fpsWarningIssued ) {
        fpsWarningIssued    = false;
        log.warning( "Target frame rate is: " + frameRate + " and actual frame rate is now ok: " + averageFps );
      }
    }
  }
  
  private MarkerKillAreaController markerKillAreaController = null;

  /**
   * Swaps the attribute-object registration, so only the current controller stays attached; null
   * removes the old one and attaches nothing.
   */
  @Override
  public void setMarkerKillAreaController(MarkerKillAreaController markerKillAreaController) {
    if ( this.markerKillAreaController != null ) {
      removeAttributeObject(this.markerKillAreaController);
    }
    this.markerKillAreaController = markerKillAreaController;
    if ( this.markerKillAreaController != null ) {
      addAttributeObject(this.markerKillAreaController);
    }
  }

  @Override
  public MarkerKillAreaController getMarkerKillAreaController() {
    return markerKillAreaController;
  }

  /**
   * Same swap as for the kill area controller: the old feedback object is removed before the new
   * one, if any, is added.
   */
  @Override
  public void setFingerFeedback(FingerFeedback feedback) {
    if(fingerFeedback != null) {
      removeAttributeObject(fingerFeedback);
    }
    this.fingerFeedback = feedback;
    if(fingerFeedback != null) {
      addAttributeObject(fingerFeedback);
    }
  }
  
  @Override
  public FingerFeedback getFingerFeedback() {
    return fingerFeedback;
  }
  
  /**
   * Registers the script both as an attribute object and in the list; the list accepts duplicates,
   * and removeScript removes only the first match.
   */
  @Override
  public void addScript( MtScript script )
  {
    addAttributeObject( script );
    scripts.add(script);
  }
  
  public void removeScript( MtScript script )
  {
    removeAttributeObject( script );
    scripts.remove(script);
  }

  /**
   * Animation instances also get this project through register, and removeAnimation passes null to
   * undo it.
   */
  @Override
  public void addAnimation( MtAnimation animation )
  {
    addAttributeObject( animation );
    animations.add(animation);
    
    if ( animation instanceof Animation )
      ((Animation)animation).register( this );
  }

  public void removeAnimation( MtAnimation animation )
  {
    removeAttributeObject( animation );
    animations.remove(animation);

    if ( animation instanceof Animation )
      ((Animation)animation).register( null );
  }
  
  /**
   * Visitors implementing MtContainerVisitorAsync go through invokeNowAndWaitOrLater, all others
   * through the blocking invokeAndWait; either way the sequencer runs them through exec.
   */
  @Override
  public void acceptMtContainerVisitor( MtContainerVisitor visitor )
  {
    if ( asyncPossible(visitor) )
      sequencer.invokeNowAndWaitOrLater( visitor, false );
    else 
      sequencer.<RuntimeException>invokeAndWait( visitor );
  }
  
  /**
   * Held by exec around each traversal, so two visitors never walk the tree at the same time
   * through exec.
   */
  Object visitorLock = new Object();
  
  @Override
  public void exec( MtContainerVisitor job )
  {
    // Everything, including Errors, is caught and passed to handleException, so a failing visitor
    // does not propagate into the sequencer; timing is printed only when jobDurationWatch exists.
    try {
      if ( null != jobDurationWatch )
        jobDurationWatch.start();

      synchronized ( visitorLock ) {        
        super.acceptMtContainerVisitor( job );
      }
      
      if ( null != jobDurationWatch )
        jobDurationWatch.printAndStart( "job \"" + job.toString() + "\" ", 100, 10 );
    } catch ( Throwable e ) {
      handleException(job, e);
    }
  }

  /**
   * Protected so subclasses can replace the default of logging and printing the stack trace.
   */
  protected void handleException(MtContainerVisitor job, Throwable e) {
    log.severe( "exception in project visitor (" + job + "): " + e );
    e.printStackTrace();
  }

  private boolean asyncPossible( MtContainerVisitor job )
  {
    return job instanceof MtContainerVisitorAsync;
  }

  @Override
  public void waitTillVisitorsFinished()
  {
    sequencer.waitTillJobQueueEmpty();
  }
  
  
  // --- pass style parameter to lower system ------------------------------------------------
  
  @Override
  protected ParameterStringBuilder buildParameterString()
  {
    // Only the dimension and style are passed down for the project.
    return createParameterStringBuilder().addAll(dimension, style);
  }


  // --- getter ------------------------------------------------------------------------------
  @Override
  public List<MtScript> getScripts()
  {
    return scripts;
  }

  @Override
  public List<MtAnimation> getAnimations()
  {
    return animations;
  }
  
  @Override
  public void setBackgroundColor( int color )
  {
    setFillColor( color );
  }
  
  @Override
  public int getBackgroundColor()
  {
    return getFillColor();
  }

  /**
   * An auto width reports the default screen width instead of the stored value; getHeight does the
   * same for height.
   */
  @Override
  public double getWidth() {
    if ( this.isWidthAuto() ) {
      return ScreenSize.getDefaultScreenWidth();
    }
    return super.getWidth();
  }

  @Override
  public double getHeight() {
    if ( this.isHeightAuto() ) {
      return ScreenSize.getDefaultScreenHeight();
    }
    return super.getHeight();
  }

  @Override
  public MtProject getProject()
  {
    return this;
  }

  @Override
  public void registerReceiver( ActionMessageReceiver receiver, ActionMessage... messages )
  {
    actionMessageDispatcher.registerReceiver( receiver, messages );
  }
  
  @Override
  public void unregisterReceiver( ActionMessageReceiver receiver )
  {
    actionMessageDispatcher.unregisterReceiver( receiver );
  }
  
  /**
   * Does not deliver right away: the message waits in the queue until the next doFrame hands it to
   * the dispatcher.
   */
  @Override
  public void distributeMessage( ActionMessage actionMessage )
  {
    synchronized ( pendingActionMessages ) {
      pendingActionMessages.add( actionMessage );
    }
  }
  
  @Override
  public void registerAnimation( MtAnimation mtAnimation )
  {
    animationController.registerAnimation(mtAnimation);
  }
  
  @Override
  public void startAnimation( String id, MtContainer target, boolean nonInterruptible )
  {
    animationController.startAnimation(id, target, nonInterruptible);
  }
  
  @Override
  public void startAnimation( String id, MtContainer target, boolean nonInterruptible, int duration )
  {
    animationController.startAnimation(id, target, nonInterruptible, duration);
  }
  
  @Override
  public void startAnimation( String id, MtContainer target, boolean nonInterruptible, MtScope scope )
  {
    animationController.startAnimation(id, target, nonInterruptible, scope);
  }
  
  @Override
  public void startAnimation( String id, MtContainer target, boolean nonInterruptible, int duration, MtScope scope )
  {
    animationController.startAnimation(id, target, nonInterruptible, duration, scope);
  }
  
  @Override
  public int updateAnimations()
  {
    return animationController.updateAnimations();
  }
  
  @Override
  public void waitTillAllAnimationsFinished()
  {
    animationController.waitTillAllAnimationsFinished();
  }
  
  @Override
  public void registerScript( MtContainerScript script )
  {
    scriptController.registerScript(script);
  }
  
  @Override
  public boolean execScript( String id, MtContainer target, String type, String source, String hint )
  {
    return scriptController.execScript( id, target, type, source, hint);
  }
  
  @Override
  public boolean execScript( String id, MtContainer target, MtScope scope )
  {
    return scriptController.execScript( id, target, scope );
  }
  
  @Override
  public MtContainerScript getScript( String id )
  {
    return scriptController.getScript(id);
  }
  
  @Override
  public ScriptHost getScriptHost()
  {
    return scriptController.getScriptHost();
  }

  @Override
  public double getSmoothing()
  {
    return smoothing;
  }
  
  @Override
  public void setSmoothing( double smoothing )
  {
    this.smoothing = smoothing;
  }
  
  @Override
  public int getMarkerMax()
  {
    return markerMax;
  }
  
  @Override
  public void setMarkerMax( int markerMax )
  {
    this.markerMax = markerMax;
  }

  @Override
  public int getFrameRate()
  {
    return frameRate;
  }

  @Override
  public void setFrameRate( int frameRate )
  {
    this.frameRate = frameRate;
  }
  
  @Override
  public String getProjectId()
  {
    return projectId;
  }

  @Override
  public void setProjectId( String projectId )
  {
    this.projectId = projectId;
  }
  
  @Override
  public String getVersion()
  {
    return version;
  }

  @Override
  public void setVersion( String version )
  {
    this.version = version;
  }
  
  /**
   * Runs dispose again when the object is finalized, after the superclass finalizer.
   */
  @Override
  protected void finalize() throws Throwable
  {
    super.finalize();
    dispose();
  }

  @Override
  public void setTapMovementThreshold(double tapMovementThreshold) {
    this.tapMovementThreshold = tapMovementThreshold;
  }

  @Override
  public double getTapMovementThreshold() {
    return tapMovementThreshold;
  }

  @Override
  public int getTapMinMillis() {
    return tapMinMillis;
  }

  @Override
  public void setTapMinMillis(int tapMinMillis) {
    this.tapMinMillis = tapMinMillis;
  }

  @Override
  public void setBaseURI( URI uri )
  {
    this.baseURI = uri;
  }
  
  @Override
  public URI resolveURI( URI uri )
  {
    // Without a base URI the input is returned unchanged.
    return ( baseURI != null ) ? URIUtil.resolveAlsoSomeOpaqueURIs(baseURI, uri) : uri;
  }
  
  @Override
  public ClassLoader getPluginClassLoader()
  {
    return pluginLoader;
  }

  @Override
  public void setPluginClassLoader( ClassLoader pluginLoader )
  {
    this.pluginLoader = pluginLoader;
  }

  @Override
  public MtFontProvider getFontProvider() {
    return fontProvider;
  }
    
  @Override
  public void setFontProvider(MtFontProvider fontProvider) {
    this.fontProvider = fontProvider;
  }
  
  @Override
  public <SERVICE extends MtProjectService> SERVICE getService( Class<SERVICE> clazz )
  {
    return mtServiceController.getService(clazz);
  }
  
  @Override
  public MtAnimation getAnimation( String id )
  {
    return animationController.getAnimation(id);
  }

  @Override
  public void addNamespaceOfContainer(MtContainer container) {
    // The container's own namespace counts only if it is itself an MtExtension; namespaces of its
    // attached extensions are added as well, and null URIs are skipped in addNamespaceUri.
    String namespaceURI = extractNamespaceUriFromContainer(container);
    addNamespaceUri(namespaceURI);
    MtExtension[] extensions = container.getAttributeObjects(MtExtension.class);
    for (MtExtension o: extensions) {
      addNamespaceUri(MtXml.getMtNamespaceUriFromMtExtension(o));
    }
  }

  private String extractNamespaceUriFromContainer(MtContainer container) {
    String namespaceURI = null;
    if ( container instanceof MtExtension ) {
      namespaceURI = MtXml.getMtNamespaceUriFromMtExtension((MtExtension)container);
    }
    return namespaceURI;
  }

  private void addNamespaceUri(String namespaceURI) {
    if ( null == namespaceURI ) {
      return;
    }
    namespaces.add(namespaceURI);
  }

  @Override
  public Set<String> getNamespaceSet() {
    return namespaces;
  }

  /**
   * Volatile so threads other than the frame thread see the latest value from getLastFrameTime.
   */
  private volatile long lastFrameTime = -1;

  /**
   * get the average frame duration in nanoseconds for the last 100 frames.
   * @return average frame duration in nanoseconds
   */
  @Override
  public double getAverageFrameDurationNanos() {
    // Before onAttach this and the next two getters read the placeholder monitor created at field
    // initialization.
    return frameRateMonitor.averageFrameDurationNanos();
  }
  
  /**
   * show total number of frames rendered.
   * @return number of frames rendered
   */
  @Override
  public long getFrameCount() {
    return frameRateMonitor.getFrameCount();
  }

  /**
   * get average frame rate for the last 100 frames.
   * @return frame rate in frames/second
   */
  @Override
  public double getAverageFps() {
    return frameRateMonitor.averageFps();
  }

  /**
   * Object events are forwarded only when a kill area controller is set and are ignored otherwise;
   * objectUpdate and objectRemove do the same.
   */
  @Override
  public void objectAdd(ObjectEvent e) {
    if ( null != markerKillAreaController ) {
      markerKillAreaController.objectAdd(e);
    }
  }

  @Override
  public void objectUpdate(ObjectEvent e) {
    if ( null != markerKillAreaController ) {
      markerKillAreaController.objectUpdate(e);
    }
  }

  @Override
  public void objectRemove(ObjectEvent e) {
    if ( null != markerKillAreaController ) {
      markerKillAreaController.objectRemove(e);
    }
  }

  /**
   * Resolves the marker kill area if set.
   * @param globalX
   * @param globalY
   * @return true if a marker kill area is set and the coordinates are within it.
   */
  public boolean isKilled(double globalX, double globalY) {
    // Returns false when no controller is set, without checking the coordinates.
    return ((null != markerKillAreaController) && markerKillAreaController.isKilled(globalX, globalY));
  }

  /**
   * Set the marker kill area of this project as rectangle by using coordinates (screen based).
   * Marker positions within the rectangle will be killed/ignored.
   * If a MarkerKillArea was set before it will be overwritten.
   * 
   * @param x
   * @param y
   * @param width
   * @param height
   */
  public void setMarkerKillArea(double x, double y, double width, double height ) {
    // Reuses any existing controller and overwrites its rectangle; unlike
    // setMarkerKillAreaController, a controller created here is assigned directly and not added as
    // an attribute object.
    if ( null == markerKillAreaController ) {
      markerKillAreaController = new MarkerKillAreaController();
    }
    markerKillAreaController.setX(x);
    markerKillAreaController.setY(y);
    markerKillAreaController.setWidth(width);
    markerKillAreaController.setHeight(height);
  }

  /**
   * Add marker specific kill areas of this project as rectangle by using coordinates (screen based).
   * Marker positions within the rectangle will be killed/ignored. Marker kill areas added before
   * are not overwritten, so several markers can have marker kill areas.
   * 
   * @param markerId
   * @param x
   * @param y
   * @param width
   * @param height
   */
  public void setMarkerKillArea(int markerId, double x, double y, double width, double height ) {
    // A controller created here starts with a zero-size global rectangle; each call then appends
    // another marker-specific area rather than replacing earlier ones.
    if ( null == markerKillAreaController ) {
      markerKillAreaController = new MarkerKillAreaController();
      markerKillAreaController.setX(0);
      markerKillAreaController.setY(0);
      markerKillAreaController.setWidth(0);
      markerKillAreaController.setHeight(0);
    }
    MarkerKillArea killArea = new MarkerKillArea();
    killArea.setMarkerId(markerId);
    killArea.setX(x);
    killArea.setY(y);
    killArea.setWidth(width);
    killArea.setHeight(height);
    markerKillAreaController.addMarkerKillArea(killArea);
  }

  /**
   * Returns -1 until the first doFrame finishes.
   */
  @Override
  public long getLastFrameTime() {
    return lastFrameTime;
  }


}
