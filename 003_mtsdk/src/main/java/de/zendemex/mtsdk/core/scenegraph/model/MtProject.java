package de.zendemex.mtsdk.core.scenegraph.model;

import de.zendemex.mtsdk.core.actions.MtActionMessageDispatcher;
import de.zendemex.mtsdk.core.animation.MtAnimation;
import de.zendemex.mtsdk.core.animation.MtAnimationController;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.script.MtScript;
import de.zendemex.mtsdk.core.script.MtScriptController;
import de.zendemex.mtsdk.core.service.MtProjectServiceController;
import de.zendemex.mtsdk.mtos.FingerFeedback;
import de.zendemex.mtsdk.mtos.MarkerKillAreaController;

import java.net.URI;
import java.util.List;
import java.util.Set;

/**
 * The project represents a scene graph. It is the root node of the tree of containers.
 */
public interface MtProject extends MtContainer, MtScriptController, MtActionMessageDispatcher, MtAnimationController, MtURIResolver, MtProjectServiceController {
    /**
     * Variant without a canvas; the overload taking a canvas lets resources be loaded before the
     * first doFrame call.
     */
    public void initialize();

    /**
     * Initialize with the given canvas as reference canvas to allow loading resources before the first doFrame call.
     *
     * @param canvas the first canvas this project is being drawn to. Note that further canvases
     *        might get used later on.
     */
    public void initialize(MtCanvas canvas);

    /**
     * One pass of the rendering loop: tasks from enqueueTask run at its beginning on the GL
     * thread, before any scenegraph callback, and MtToBeUpdated objects are updated once per drawn
     * frame. Frame timing feeds getLastFrameTime, getFrameCount and the averages.
     */
    public void doFrame(MtCanvas canvas);

    /**
     * Get the last frame time in nanoseconds.
     */
    public long getLastFrameTime();

    /**
     * Disposes the project.
     */
    public void dispose();

    /**
     * Enqueues the given task to be run on the GL thread in the next rendering loop.
     */
    public void enqueueTask(MtCanvasTask task);

    /**
     * A project is ready when it is initialized and current calls to {@link #setFrameRate(int)} have
     * reset the time delay (e.g. set the framerate from <code>-1</code> to some other positive
     * frame time limit such that {@link #getLastFrameTime()} records a new time)
     */
    public boolean isReady();

    public void waitTillVisitorsFinished();

    /**
     * Scripts are added only here; getScripts returns a wildcard-typed list, which Java generics
     * do not let callers add to.
     */
    public void addScript(MtScript script);

    public List<? extends MtScript> getScripts();

    /**
     * Animations are added only here; getAnimations is wildcard-typed in the same way as
     * getScripts.
     */
    public void addAnimation(MtAnimation animation);

    public List<? extends MtAnimation> getAnimations();

    /**
     * Gets the smoothing factor of the project which defines how much movements of objects are smoothed.
     * 
     * @return The smoothing factor between 0 (without smoothing) and 1 (no movement).
     */
    public double getSmoothing();

    /**
     * Sets the smoothing factor of the project which defines how much movements of objects are smoothed.
     * 
     * @param smoothing the smoothing factor between 0 (without smoothing) and 1 (no movement).
     */
    public void setSmoothing(double smoothing);

    public int getMarkerMax();

    public void setMarkerMax(int markersMax);

    /**
     * A value of -1 means the time delay is disabled. isReady waits for a change from -1 to a
     * positive limit, which makes getLastFrameTime record a new time.
     */
    public int getFrameRate();

    /**
     * Sets the frame rate.
     *
     * @param fps frames per second or <code>-1</code> to disable the time delay
     */
    public void setFrameRate(int fps);

    public String getProjectId();

    /**
     * Sets the project ID.
     * 
     * @param id The id, e.g. "MuseumGuide", "OutdoorGuide", "Photogallery" or "Touchtable"
     */
    public void setProjectId(String id);

    public String getVersion();

    /**
     * Sets the project version.
     */
    public void setVersion(String version);

    public double getTapMovementThreshold();

    public void setTapMovementThreshold(double tapMovementThreshold);

    public int getTapMinMillis();

    public void setTapMinMillis(int tapMinMillis);

    /**
     * Sets the base URI for all relative resources. The base URI corresponds to the directory of the
     * loaded {@code MTD} file, so the base URI is a directory. Hence, the base URI must end with a
     * slash.
     * <p>
     * The base URI is only set initially on project load.
     *
     * @param baseUri the new base URI; must not be null
     */
    public void setBaseURI(URI baseUri);

    /**
     * Gets the font routing interface, which is mainly used by
     * <code>InteractiveTextContainer</code>.
     */
    public MtFontProvider getFontProvider();

    /**
     * Sets the font routing interface. Mainly for <code>InteractiveTextContainer</code> to select
     * font without knowing internal names or providing any handling in case of missing fonts.
     * 
     * @param fontProvider The font provider.
     */
    public void setFontProvider(MtFontProvider fontProvider);

    /**
     * The background color of the project.
     */
    public int getBackgroundColor();

    /**
     * Paired with getBackgroundColor, which uses the same int color value.
     */
    public void setBackgroundColor(int backgroundColor);

    /**
     * @param pluginClassLoader this class loader will be used by this project to lookup classes
     */
    public void setPluginClassLoader(ClassLoader pluginClassLoader);

    /**
     * Class loader set through setPluginClassLoader and used by this project to look up classes.
     */
    public ClassLoader getPluginClassLoader();

    /**
     * Filled through addNamespaceOfContainer; being a Set, adding a namespace already present
     * leaves it unchanged.
     */
    public Set<String> getNamespaceSet();

    /**
     * Adds the namespace of the given container to the namespace set of this project.
     */
    public void addNamespaceOfContainer(MtContainer container);

    /**
     * Gets the average duration of a frame in nanoseconds since project start.
     * 
     * @return the average frame duration in nanoseconds.
     */
    public abstract double getAverageFrameDurationNanos();

    /**
     * Gets the number of frames this project runs since start.
     * 
     * @return a long number that contains the frames since project start.
     */
    public abstract long getFrameCount();

    /**
     * Gets the average frames per second this project runs since start.
     * 
     * @return a double number that contains the frames per second since project start.
     */
    public abstract double getAverageFps();

    /**
     * Tests a screen point against the marker kill areas set through setMarkerKillArea, which are
     * also given in screen coordinates.
     */
    public boolean isKilled(double x, double y);

    /**
     * Add a area in screen coordinates where markers should killed automatically.
     */
    public void setMarkerKillArea(double x, double y, double width, double height);

    /**
     * Add a area in screen coordinates where markers should killed automatically.
     */
    public void setMarkerKillArea(int markerId, double x, double y, double width, double height);

    public void setMarkerKillAreaController(MarkerKillAreaController controller);

    public MarkerKillAreaController getMarkerKillAreaController();
    
    /**
     * Sets the provider for finger feedback.
     */
    public void setFingerFeedback(FingerFeedback fingerFeedback);

    public FingerFeedback getFingerFeedback();

    /**
     * Same service type that MtContainer.destroy takes.
     */
    public GLPriorityExecutionService getGLExecutionService();
}
