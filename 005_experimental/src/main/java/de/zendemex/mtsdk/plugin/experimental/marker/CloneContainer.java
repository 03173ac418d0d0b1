/*
 * Turns a container subtree into a template that can be stamped out repeatedly. On init, a
 * template that is not a clone builds its id translator and copy machine, removes its own children
 * and schedules a background copy. Each spawn takes that precomputed copy when one is ready,
 * scheduling the next, or else builds one synchronously, then adds it to a destination. Building a
 * copy sets a suffix on the shared translator, lets the copy machine create the clone, marks it
 * hidden and a clone, and rewrites every id in the clone's tree with that suffix.
 */
package de.zendemex.mtsdk.plugin.experimental.marker;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.execution.SimpleTask;
import de.zendemex.mtsdk.core.execution.ThreadPoolPriorityExecutionService;
import de.zendemex.mtsdk.core.scenegraph.base.MtLifecycleVisitors;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.Container;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * Extension that allows its content to be spawned as Container.
 */
public class CloneContainer extends Container implements MtExtension {

    static final Logger log = Logger.getLogger(CloneContainer.class.getName());
    private static final String AUTO_GENERATED_ID_SUFFIX = "$";

    private MtXmlCopyMachine copyMachine;

    /**
     * reference to a precomputed copy <br/>
     * synchronized access to this variable via preCopyLock
     */
    private CloneContainer preCopy;
    private final Object preCopyLock = new Object();

    private ContainerIdTranslator idTranslator;

    /**
     * The counter is shared by every instance, so generated suffixes are unique in the process:
     * $0, $1 and so on.
     */
    private static AtomicLong currentSuffixId = new AtomicLong(0);

    /**
     * Indicates if this object is a clone (do not modify directly)
     */
    private boolean isClone = false;

    /**
     * When set, a template passes no lifecycle visitor into its children; clones ignore the flag.
     */
    private boolean blockLifecycleVisitors = false;

    /**
     * A fixed suffix reused for every copy; the nested-marker translator sets it when this
     * template sits inside an outer one, and otherwise each copy draws a new suffix.
     */
    private String suffix;

    @Override
    protected void onInit(MtCanvas canvas) {
        super.onInit(canvas);

        if (!isClone()) {
            // The default translator collects its ids by walking this subtree, so it is built
            // before removeChildren empties it.
            if (idTranslator == null) {
                idTranslator = new ContainerIdTranslatorWithNestedMarkers(this);
            }
            if (copyMachine == null) {
                copyMachine = new MtXmlCopyMachineWithNestedMarkers(this);
            }
            removeChildren();
            schedulePreCopy();
        }
    }

    /**
     * Remove all children
     */
    private void removeChildren() {
        // Works on a copy of the children array, so the loop does not depend on how removeChild
        // alters the container's own array.
        MtContainer[] children = Arrays.copyOf(getChildrenArray(), getChildrenArray().length);
        for (MtContainer c : children) {
            removeChild(c);
        }
    }

    @Override
    public void acceptMtContainerVisitor(MtContainerVisitor visitor) {
        super.acceptMtContainerVisitor(visitor);
    }

    @Override
    public void acceptForChildrenInAntiFocusOrder(MtContainerVisitor visitor) {
        if (isClone() || !blockLifecycleVisitors || !(visitor instanceof MtLifecycleVisitors.MtLifecycleVisitor)) {
            super.acceptForChildrenInAntiFocusOrder(visitor);
        }
    }

    @Override
    public void acceptForChildrenInFocusOrder(MtContainerVisitor visitor) {
        if (isClone() || !blockLifecycleVisitors || !(visitor instanceof MtLifecycleVisitors.MtLifecycleVisitor)) {
            super.acceptForChildrenInFocusOrder(visitor);
        }
    }

    /**
     * Returns a precomputed copy if available, creates one otherwise
     *
     * @return
     */
    private synchronized CloneContainer getCopy() {
        CloneContainer copy = null;
        // Only taking a ready copy schedules a new one; a synchronous build schedules nothing.
        synchronized (preCopyLock) {
            if (preCopy != null) {
                copy = preCopy;
                preCopy = null;
                schedulePreCopy();
            }
        }
        if (copy == null) {
            copy = createCopy();
        }
        return copy;
    }

    /**
     * Computes a copy in the background and stores it as precomputed copy
     */
    private void schedulePreCopy() {
        GlobalExecutionServiceProvider.getInstance().getCPUExecutionService().enqueue(Priority.BACKGROUND, new SimpleTask() {
            @Override
            public void run(ThreadPoolPriorityExecutionService runningExecution) {
                // Building happens outside preCopyLock, so getCopy can still read preCopy
                // meanwhile; createCopy itself is synchronized on this and waits for any running
                // getCopy.
                CloneContainer copy = createCopy();
                synchronized (preCopyLock) {
                    preCopy = copy;
                }
            }
        });
    }

    /**
     * Synchronized because updateTranslation replaces the translator's shared table, and two
     * builds at once could apply one copy's suffix to the other. Example: the id panel with suffix
     * $3 becomes panel$3 in the clone.
     */
    synchronized private CloneContainer createCopy() {
        String suffix = this.suffix != null ? this.suffix : newSuffix();
        idTranslator.updateTranslation(suffix);
        CloneContainer clone = (CloneContainer) copyMachine.create();
        // set clone flags and settings
        clone.isClone = true;
        clone.setVisible(false);
        clone.suffix = suffix;
        // replace ids in clone
        idTranslator.updateContainerIdsInMtObjectTree(clone);
        return clone;
    }

    /**
     * Set a new copy machine
     *
     * @param copyMachine
     */
    void setCopyMachine(MtXmlCopyMachine copyMachine) {
        this.copyMachine = copyMachine;
    }

    /**
     * Set a new ID translator
     *
     * @param idTranslator
     */
    void setIdTranslator(ContainerIdTranslator idTranslator) {
        this.idTranslator = idTranslator;
    }

    /**
     * Set suffix
     *
     * @param suffix
     */
    void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public ContainerIdTranslator getIdTranslator() {
        return idTranslator;
    }

    public MtXmlCopyMachine getCopyMachine() {
        return copyMachine;
    }

    public String getSuffix() {
        return suffix;
    }

    // ID handling ==============================================================

    /**
     * Create a suffix
     *
     * @return
     */
    private static String newSuffix() {
        return AUTO_GENERATED_ID_SUFFIX + currentSuffixId.getAndIncrement();
    }

    // spawning =====================================================================

    public CloneContainer spawn() {
        // Spawns into the template's own parent, so the template must already be attached.
        return spawn(getParent());
    }

    public CloneContainer spawn(MtContainer destinationContainer) {
        CloneContainer copy = getCopy();
        destinationContainer.addChild(copy);
        return copy;
    }

    public CloneContainer spawn(MtContainer destinationContainer, int childIndex) {
        CloneContainer copy = getCopy();
        destinationContainer.addChild(copy, childIndex);
        return copy;
    }

    // methods for clones =============================================================

    /**
     * Removes this container from its parent, if it has one
     */
    public void dispose() {
        MtContainer parent = getParent();
        // A clone that was never added, or was already removed, is left alone.
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    /**
     * @return Whether or not this is a clone
     */
    public final boolean isClone() {
        return isClone;
    }

    public boolean isBlockLifecycleVisitors() {
        return blockLifecycleVisitors;
    }

    public void setBlockLifecycleVisitors(boolean blockLifecycleVisitors) {
        this.blockLifecycleVisitors = blockLifecycleVisitors;
    }

    public String getXsdFileName() {
        return "marker";
    }
}
