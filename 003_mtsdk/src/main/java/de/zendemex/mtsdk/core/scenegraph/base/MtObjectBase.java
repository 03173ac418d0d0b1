package de.zendemex.mtsdk.core.scenegraph.base;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.scenegraph.model.MtLifecycleState;
import de.zendemex.mtsdk.core.scenegraph.model.MtObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ParameterStringBuilder;

import java.util.ArrayList;

/**
 * Provides basic {@link MtProject} and lifecycle handling as the base implementation of {@link MtObject}.<br>
 * <br>
 * The lifecycle methods call the following callbacks:
 * <ul>
 * <li>onAttach() ↔ onDetach() methods: Called when the object is attached to/detached from a {@link MtProject}.</li>
 * <li>onInit() ↔ onDestroy() methods: Called when the object is initialized with a {@link MtCanvas}/destroyed.</li>
 * </ul>
 * Subclasses which override these callbacks must always call through to their super methods, otherwise an
 * {@link IllegalStateException} is thrown.
 */
public abstract class MtObjectBase implements MtObject, MtLifecycleEvents.MtLifecycleAttachDetach,
        MtLifecycleEvents.MtLifecycleInitDestroy {

    /**
     * Manages the lifecycle state of the {@link MtObjectBase} instance.
     */
    private final MtLifecycle lifecycle = new MtLifecycle(this);

    /**
     * Protected variable which stores the {@link MtProject} instance attached to this object. Will be set to
     * <code>null</code> when {@link #detach(MtProject)} has been called,
     */
    protected MtProject project;

    /**
     * Private copy of {@link #project}, used to detect modifications of the protected variable by subclasses. If it
     * has been changed, {@link #detach(MtProject)} throws an exception.
     */
    private MtProject _project;

    /**
     * List of callbacks which have already called through to super.
     */
    private final ArrayList<String> hasCalledThroughToSuper = new ArrayList<>();

    /**
     * Attaches this object to the specified project instance.<br>
     * <br>
     * The callback method onAttach() is called when this method is invoked.
     */
    @Override
    public final void attach(MtProject project) {
        // Calling attach again while already in ATTACH is a no-op. Any other disallowed state
        // throws in transition.
        if (lifecycle.getState() == MtLifecycleState.ATTACH)
            return;

        // The project is stored before onAttach so subclasses can use it there. The private copy
        // lets detach notice reassignment.
        this.project = project;
        this._project = project;

        // The state is switched first, so onAttach already sees ATTACH.
        transition(MtLifecycleState.ATTACH);

        // Bracketing the callback verifies that the subclass called super.onAttach exactly once.
        startCallback("onAttach");
        onAttach(project);
        stopCallback("onAttach");
    }

    /**
     * Initializes this object.<br>
     * <br>
     * Calls {@link #onInit(MtCanvas)} in this and all subclasses.
     */
    @Override
    public final void init(MtCanvas canvas) {
        // Calling init again while already in INIT is a no-op.
        if (lifecycle.getState() == MtLifecycleState.INIT)
            return;

        transition(MtLifecycleState.INIT);

        startCallback("onInit");
        onInit(canvas);
        stopCallback("onInit");
    }

    /**
     * Destroys this object.<br>
     * <br>
     * Calls {@link #onDestroy(GLPriorityExecutionService)} in this and all subclasses.
     */
    @Override
    public final void destroy(GLPriorityExecutionService glPriorityExecutionService) {
        // Calling destroy again while already in DESTROY is a no-op.
        if (lifecycle.getState() == MtLifecycleState.DESTROY)
            return;

        transition(MtLifecycleState.DESTROY);

        startCallback("onDestroy");
        onDestroy(glPriorityExecutionService);
        stopCallback("onDestroy");
    }

    /**
     * Detaches this object from the project and calls onDetach() in this and all subclasses, such that they can
     * unregister handlers, dependencies, ...<br>
     * <br>
     * Throws an {@link IllegalStateException} if the protected variable {@link #project} has been modified.
     */
    @Override
    public final void detach(MtProject project) {
        if (lifecycle.getState() == MtLifecycleState.DETACH)
            return;

        // Reference comparison catches any subclass reassignment of the protected project field.
        if (this.project != this._project)
            throw new IllegalStateException("You must not modify the protected variables in MtObjectBase ("
                    + getClass().getSimpleName() + ")");

        // onDetach runs before the transition and before the fields are cleared. The previous
        // state and the project are therefore still visible inside onDetach.
        startCallback("onDetach");
        onDetach(project);
        stopCallback("onDetach");

        transition(MtLifecycleState.DETACH);

        this.project = null;
        this._project = null;
    }

    /**
     * Called just after a project is attached to this object.
     */
    protected void onAttach(MtProject project) {
        setCallbackCalledThrough("onAttach");
    }

    /**
     * Called when the object is initialized.
     */
    protected void onInit(MtCanvas canvas) {
        setCallbackCalledThrough("onInit");
    }

    /**
     * Called when the object is destroyed.
     */
    protected void onDestroy(GLPriorityExecutionService glPriorityExecutionService) {
        setCallbackCalledThrough("onDestroy");
    }

    /**
     * Called when the object is detached from its project, before the lifecycle transition to detached.
     */
    protected void onDetach(MtProject project) {
        setCallbackCalledThrough("onDetach");
    }

    /**
     * Called at the beginning of a lifecycle phase callback (e.g. {@link #onAttach(MtProject)}).
     */
    void startCallback(String method) {
        // Names stay in the list from super's call until stopCallback. Finding one here means the
        // same callback has been entered again before it finished.
        if (hasCalledThroughToSuper.contains(method))
            throw new IllegalStateException("Nested calls to '" + method + "'");
    }

    /**
     * Called from a lifecycle phase callback when <code>super.onXXX()</code> is called. Must always be called in order
     * to track the correct sequence of lifecycle events.
     *
     * @param method name of method (onAttach, onInit, ...)
     */
    void setCallbackCalledThrough(String method) {
        // A second super call within one callback would add the name twice.
        if (hasCalledThroughToSuper.contains(method))
            throw new IllegalStateException("Duplicate call to super of '" + method + "'");
        hasCalledThroughToSuper.add(method);
    }

    /**
     * Called at the end of a lifecycle phase callback.
     */
    void stopCallback(String method) {
        // Entries are popped last in, first out, so differently named callbacks may nest. The
        // comparison uses ==, which holds because callers pass the same string literals. The last
        // entry is removed even when the check fails.
        if (!hasCalledThroughToSuper.isEmpty()
                && method == hasCalledThroughToSuper.remove(hasCalledThroughToSuper.size() - 1))
            return;
        throw new IllegalStateException(getClass().getSimpleName() + " has not called through to super in method '"
                + method + "'");
    }

    /**
     * Triggers a lifecycle transition by passing the provided state to {@link MtLifecycle#transition(MtLifecycleState)}.
     * Will cause an {@link MtLifecycle.IllegalLifecycleTransition} exception if the transition is invalid.
     */
    void transition(MtLifecycleState state) {
        lifecycle.transition(state);
    }

    /**
     * Query the latest lifecycle phase. Returns {@link MtLifecycleState#NONE} if no lifecycle phase has been run yet
     * (e.g. attach has not been called).
     */
    @Override
    public MtLifecycleState getLifecycleState() {
        return lifecycle.getState();
    }

    public MtProject getProject() {
        return project;
    }

    @Override
    public final boolean isAttached() {
        // Relies on the state levels being ordered. Any state at or above ATTACH's level counts as
        // attached.
        return lifecycle.getState().level >= MtLifecycleState.ATTACH.level;
    }

    @Override
    public final boolean isInitialized() {
        return lifecycle.getState().level >= MtLifecycleState.INIT.level;
    }

    /**
     * Prints the class name of this object and the parameter string.
     */
    @Override
    public String toString() {
        // Calls the overridable buildParameterString, so subclasses control the text in
        // parentheses.
        return getClass().getSimpleName() + "(" + parametersToString() + ")";
    }

    /**
     * Create parameter string of this object. Calls {@link #buildParameterString()}.
     */
    protected String parametersToString() {
        return buildParameterString().toString();
    }

    /**
     * Returns an initialized {@link ParameterStringBuilder}. Subclasses override this method in order to add their
     * parameters and pass up the object to {@link MtObjectBase}.
     *
     * @return fully prepared {@link ParameterStringBuilder} with parameters of this object added
     */
    protected ParameterStringBuilder buildParameterString() {
        return createParameterStringBuilder();
    }

    /**
     * Creates a new {@link ParameterStringBuilder} which omits empty strings. Useful when building the
     * {@link ParameterStringBuilder} itself in a subclass, just pass up the instance to
     * <tt>super</tt>{@link #buildParameterString()}.
     */
    protected static ParameterStringBuilder createParameterStringBuilder() {
        // omit empty strings
        return new ParameterStringBuilder().setOmitEmptyStrings(true);
    }
}
