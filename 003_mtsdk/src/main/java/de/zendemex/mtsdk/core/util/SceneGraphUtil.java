package de.zendemex.mtsdk.core.util;

import de.zendemex.mtsdk.core.events.touch.TouchEvent;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.SimpleTask;
import de.zendemex.mtsdk.core.execution.TaskRemoteControl;
import de.zendemex.mtsdk.core.execution.ThreadPoolPriorityExecutionService;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.mtxml.MtXmlGenerator;
import de.zendemex.mtsdk.mtxml.MtXmlParser;

import org.w3c.dom.Document;

public class SceneGraphUtil {

    private SceneGraphUtil() {
    };

    /**
     * @param root a container which represents the parent part of the hierarchy you want to trav
     * @return the number of all containers in the hierarchy below root (including root)
     */
    public static int getNbOfContainers(MtContainer root) {
        // Starts at 1 so root itself is counted; a leaf gives 1 and a root with two leaf children
        // gives 3.
        int nb = 1;
        for (MtContainer child : root.getChildrenArray()) {
            nb += getNbOfContainers(child);
        }
        return nb;
    }

    /**
     * @return the first direct child of the given type, null if non available
     */
    @SuppressWarnings("unchecked")
    public static <T extends MtContainer> T getChildOfTypeOf(Class<T> type, MtContainer c) {
        for (MtContainer child : c.getChildrenArray()) {
            // Returns the first match in child order; subclasses of type also match.
            if (type.isAssignableFrom(child.getClass())) {
                return type.cast(child);
            }
        }
        return null;
    }

    /**
     * @param potentialAncestor 
     * @param potentialDescendant 
     * @return true if the potentialAncestor container is ancestor of the potentialDescendant 
     */
    public static boolean isAncestorOf(MtContainer potentialAncestor, MtContainer potentialDescendant) {
        // Either argument null gives false. The walk starts at the parent, so a container is never
        // its own ancestor.
        if (null != potentialAncestor && null != potentialDescendant) {
            MtContainer p = potentialDescendant.getParent();
            while (p != null) {
                if (p == potentialAncestor) {
                    return true;
                }
                p = p.getParent();
            }
            return false;
        }
        return false;
    }
    
    /**
     * Performs a deep copy asynchronously.<br>
     * The part which is done asynchronously is mainly the parsing of the new
     * container instances.
     * 
     * @param pluginClassLoader
     * @param original the container to copy
     * @param receiver the caller of the method must receive the actual copy result by implementing this interface
     * @param priority
     * 
     * @return the TaskRemoteControl of the enqueued task.
     * Note that the document representation of the container tree is already created, this method only enqueues the part
     * which needs to be executed as an asynchronous task.
     * 
     * @see AsyncDeepCopyReceiver
     * @see #asyncDeepCopy(ClassLoader, MtContainer, AsyncDeepCopyReceiver, int, boolean, boolean)
     */
    public static TaskRemoteControl asyncDeepCopy(ClassLoader pluginClassLoader, final MtContainer original, final AsyncDeepCopyReceiver receiver, int priority) {
        return asyncDeepCopy(pluginClassLoader, original, receiver, priority, false, false);
    }    

    /**
     * Performs a deep copy asynchronously except the creation of the document representation.<br>
     * The part which is done asynchronously is mainly the parsing of the new
     * container instances.
     * 
     * @param original the container to copy
     * @param receiver the caller of the method must receive the actual copy result by implementing this interface
     * @param priority 
     * @param childrenOnly
     * 
     * @return the TaskRemoteControl of the enqueued task.
     * Note that the document representation of the container tree is already created, this method only enqueues the part
     * which needs to be executed as an asynchronous task.
     * 
     * @see AsyncDeepCopyReceiver
     * @see #asyncDeepCopy(ClassLoader, MtContainer, AsyncDeepCopyReceiver, int)
     */
    public static TaskRemoteControl asyncDeepCopy(ClassLoader pluginClassLoader, final MtContainer original, final AsyncDeepCopyReceiver receiver, int priority, boolean childrenOnly) {
        return asyncDeepCopy(pluginClassLoader, original, receiver, priority, childrenOnly, false);
    }
    
    

    /**
     * <p>
     * Performs a deep copy asynchronously, but some parts
     * need to be executed synchronously in order to guarantee that the copying result is correctly
     * copied (depending on the parameters, the graph in one state).
     * </p>
     * 
     * <p>
     * The part which is done asynchronously is mainly the parsing of the new
     * container instances.
     * </p>
     * 
     * @param original the container to copy
     * @param receiver the caller of the method must receive the actual copy result by implementing this interface
     * @param priority 
     * @param childrenOnly
     * @param noChildren
     * 
     * @return the TaskRemoteControl of the enqueued task.
     * Note that the first step (see {@link #twoStepDeepCopy(ClassLoader, MtContainer, boolean, boolean)})
     * is done before the TaskRemoteControl is returned, this method only enqueues the part
     * which needs to be executed asynchronously
     * 
     * @see AsyncDeepCopyReceiver
     * @see #asyncDeepCopy(ClassLoader, MtContainer, AsyncDeepCopyReceiver, int)
     */
    public static TaskRemoteControl asyncDeepCopy(ClassLoader pluginClassLoader, final MtContainer original, final AsyncDeepCopyReceiver receiver, int priority, boolean childrenOnly, boolean noChildren) {
        // Step one runs on the calling thread before enqueueing, so the copy reflects the graph as
        // it is at this call, not when the task runs.
        final SecondStep document = twoStepDeepCopy(pluginClassLoader, original, childrenOnly, noChildren);
        return GlobalExecutionServiceProvider.getInstance().getCPUExecutionService().enqueue(priority, new SimpleTask() {
            @Override
            public void run(ThreadPoolPriorityExecutionService runningExecutionSlot) {
                // Both callbacks run on the executor thread, not on the caller's. If parsing
                // throws, receiveCopy is not called.
                receiver.beforeSecondCopyStep();
                final MtContainer copy = document.goAndGetCopy();
                receiver.receiveCopy(original, copy);
            }
        });
    }

    /**
     * Performs a two-step deep copy. 
     * 
     * @see #twoStepDeepCopy(ClassLoader, MtContainer, boolean, boolean)
     */
    public static MtContainer deepCopy(MtProject original) {
        return deepCopy(original.getPluginClassLoader(), original);
    }

    /**
     * Performs a two-step deep copy. 
     * 
     * @see #twoStepDeepCopy(ClassLoader, MtContainer, boolean, boolean)
     */
    public static MtContainer deepCopy(ClassLoader pluginClassLoader, MtContainer original) {
        return deepCopy(pluginClassLoader, original, false, false);
    }

    /**
     * Performs a two-step deep copy.
     * 
     * @param original
     * @param childrenOnly if true childrenOnly are copied
     * 
     * @see #twoStepDeepCopy(ClassLoader, MtContainer, boolean, boolean)
     */
    public static MtContainer deepCopy(ClassLoader pluginClassLoader, MtContainer original, boolean childrenOnly) {
        return deepCopy(pluginClassLoader, original, childrenOnly, false);
    }

    /**
     * Performs a two-step deep copy.
     * 
     * @param original
     * @param childrenOnly if true childrenOnly are copied
     * @param noChildren if true no children are copied
     * 
     * @see #twoStepDeepCopy(ClassLoader, MtContainer, boolean, boolean)
     */
    public static MtContainer deepCopy(ClassLoader pluginClassLoader, MtContainer original, boolean childrenOnly, boolean noChildren) {
        // Both steps run on the calling thread, one directly after the other.
        return twoStepDeepCopy(pluginClassLoader, original, childrenOnly, noChildren).goAndGetCopy();
    }

    /**
     * The model applied here corresponds to the following list of actions:<br> 
     * <br><br>
     * Step 1 (Synchronous): create a document representation and return it<br>
     * <br><br>
     * Step 2 (optionally Asynchronous): parse the document and return the head of the instance tree<br>
     * <br><br>
     * The most important part to be considered here is the creation of the document representation,
     * because it needs to be executed in a synchronous way in order to the copy to
     * be created in the state which corresponds to the state in which the graph was when this method was called. 
     * 
     * This method returns a copy object of the original which can be recieved by {@link SecondStep#goAndGetCopy()}.
     */
    public static SecondStep twoStepDeepCopy(ClassLoader pluginClassLoader, final MtContainer original, final boolean childrenOnly, final boolean noChildren) {
        // Only the document is a snapshot. Parent id, project and class-loader fallback are read
        // from original when goAndGetCopy runs, and each call parses the same document again into
        // a new tree.
        final Document xmlDocument = generateDocumentFromMtContainerTree(original, childrenOnly, noChildren);
        return new SecondStep() {
            @Override
            public MtContainer goAndGetCopy() {
                return parseDocumentToMtContainerTree(pluginClassLoader, xmlDocument, original, childrenOnly);
            }
        };
    }

    private static Document generateDocumentFromMtContainerTree(MtContainer original, boolean childrenOnly, boolean noChildren) {
        MtXmlGenerator mtXmlGenerator = new MtXmlGenerator();
        Document xmlDocument;
        if (original instanceof MtProject) {
            // A project can only be copied as a whole.
            if (noChildren || childrenOnly) {
                throw new IllegalArgumentException("project copy with childrenOnly or noChildren is not supported yet.");
            }
            xmlDocument = mtXmlGenerator.generateMtXml((MtProject) original);
        } else {
            xmlDocument = mtXmlGenerator.generateMtXmlContainer(original, childrenOnly, noChildren);
        }
        return xmlDocument;
    }

    private static MtContainer parseDocumentToMtContainerTree(ClassLoader pluginClassLoader, Document xmlDocument, MtContainer original, boolean childrenOnly) {
        String parentId;
        // With childrenOnly the copied children are parsed under the original's own id, otherwise
        // under the original's parent id.
        if (childrenOnly) {
            // copy as children-tree to parent-id itself
            parentId = original.getId();
        } else {
            parentId = original.getParentId();
        }
        // A null loader falls back to the project of original; a container without a project
        // cannot be copied this way.
        if (pluginClassLoader == null) {
            MtProject project = original.getProject();
            if (project == null) {
                throw new RuntimeException("cannot retrieve the plugin class loader.");
            } else {
                pluginClassLoader = project.getPluginClassLoader();

            }
        }
        MtXmlParser parser = new MtXmlParser(pluginClassLoader, xmlDocument, false, parentId);
        MtProject copy = parser.getProject();
        // For a project or childrenOnly the parser's whole project is returned, whose children are
        // the copies. Otherwise the copy is its first child.
        if (original instanceof MtProject || childrenOnly) {
            return copy;
        } else {
            // only first child is the copy
            MtContainer container = copy.getChildren().get(0);
            // The returned copy has no parent.
            container.setParent(null);
            return container;
        }

    }

    /**
     * True if container is the horizontal or vertical master of the event, or a descendant of
     * either.
     */
    public static boolean masterInHierarchyOf(TouchEvent e, MtContainer container) {
        boolean masterInHierarchy = false;
        if (null != e.getHorizontalMaster()) {
            if (container == e.getHorizontalMaster()) {
                masterInHierarchy = true;
            } else if (isAncestorOf(e.getHorizontalMaster(), container)) {
                masterInHierarchy = true;
            }
        }
        if (null != e.getVerticalMaster()) {
            if (container == e.getVerticalMaster()) {
                masterInHierarchy = true;
            } else if (isAncestorOf(e.getVerticalMaster(), container)) {
                masterInHierarchy = true;
            }

        }
        return masterInHierarchy;
    }

    public static interface SecondStep {

        public MtContainer goAndGetCopy();
    }

    public static interface AsyncDeepCopyReceiver {
        /**
         * informs the receiver that the second copy operation
         * is about to start which can be used to do preparations.
         */
        public void beforeSecondCopyStep();

        /**
         * Callback which receives the actual copy result together
         * with the original container.
         */
        public void receiveCopy(MtContainer original, MtContainer copy);
    }
}
