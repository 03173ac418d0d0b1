/*
 * Walks a container tree to drive each lifecycle phase. Each public entry method asks whether the
 * target state may follow the root container's current state and, only if so, sends the matching
 * visitor. Every visitor recurses into the children in anti-focus order before acting on the
 * container itself, so children reach a phase before their parent does.
 */
package de.zendemex.mtsdk.core.scenegraph.base;

import com.jogamp.opengl.GLContext;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainerVisitor;
import de.zendemex.mtsdk.core.scenegraph.model.MtLifecycleState;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

public class MtLifecycleVisitors {


    /**
     * Marker type grouping the four phase visitors under MtContainerVisitor.
     */
    public interface MtLifecycleVisitor extends MtContainerVisitor{
    }



    static class MtLifecycleAttachVisitor implements MtLifecycleVisitor {
        private final MtProject project;

        public MtLifecycleAttachVisitor(MtProject project) {
            this.project = project;
        }

        @Override
        public void visit(MtContainer container) {
            // Children go first, so by the time this container is attached its whole subtree
            // already has the project.
            container.acceptForChildrenInAntiFocusOrder(this);
            container.attach(project);
        }
    }

    static class MtLifecycleDetachVisitor implements MtLifecycleVisitor {
        private final MtProject project;

        public MtLifecycleDetachVisitor(MtProject project) {
            this.project = project;
        }

        @Override
        public void visit(MtContainer container) {
            container.acceptForChildrenInAntiFocusOrder(this);
            container.detach(project);
        }
    }

    static class MtLifecycleInitVisitor implements MtLifecycleVisitor {
        private final MtCanvas canvas;

        public MtLifecycleInitVisitor(MtCanvas canvas) {
            this.canvas = canvas;
        }

        @Override
        public void visit(MtContainer container) {
            // A lazily initialized container that is not effectively visible is skipped together
            // with its whole subtree, so none of those children are initialized by this pass.
            if( container.isLazyInit() && !container.isEffectivelyVisible() )
                return;
            container.acceptForChildrenInAntiFocusOrder(this);
            container.init(canvas);
        }
    }

    static class MtLifecycleDestroyVisitor implements MtLifecycleVisitor {
        private final GLPriorityExecutionService glExecutionService;

        public MtLifecycleDestroyVisitor(MtCanvas canvas) {
            // The canvas may have no GL context yet; the service then stays null and destroy
            // receives null.
            GLContext glContext = canvas.getGLContext();
            if (null != glContext) {
                this.glExecutionService = GlobalExecutionServiceProvider.getInstance().getGLExecutionService(glContext);
            } else {
                this.glExecutionService = null;
            }
        }

        public MtLifecycleDestroyVisitor(GLPriorityExecutionService glExecutionService) {
            this.glExecutionService = glExecutionService;
        }

        @Override
        public void visit(MtContainer container) {
            container.acceptForChildrenInAntiFocusOrder(this);
            // Only containers whose state level equals INIT's level are destroyed, so a container
            // left uninitialized by the lazy-init skip is passed over.
            if (container.getLifecycleState().level == MtLifecycleState.INIT.level)
                container.destroy(glExecutionService);
        }
    }

    public static void attachVisitor(MtContainer container, MtProject project) {
        // Only the root's state is checked; if ATTACH may not follow it, no visitor runs and the
        // tree is left untouched.
        if(MtLifecycleState.ATTACH.transitionFrom( container.getLifecycleState() ))
            container.acceptMtContainerVisitor(new MtLifecycleAttachVisitor(project));
    }

    public static void initVisitor(MtContainer container, MtCanvas canvas) {
        if(MtLifecycleState.INIT.transitionFrom(container.getLifecycleState()))
            container.acceptMtContainerVisitor(new MtLifecycleInitVisitor(canvas));
    }
    /**
     * Takes a canvas rather than a service, so the visitor looks up the GL execution service from
     * the canvas context.
     */
    public static void destroyVisitor(MtContainer container, MtCanvas canvas) {
        if(MtLifecycleState.DESTROY.transitionFrom(container.getLifecycleState()))
            container.acceptMtContainerVisitor(new MtLifecycleDestroyVisitor(canvas));
    }
    public static void detachVisitor(MtContainer container, MtProject project) {
        // Detach does not first check for destroy, so whether a tree that is still initialized may
        // be detached depends on DETACH's transitionFrom rule.
        if(MtLifecycleState.DETACH.transitionFrom(container.getLifecycleState()))
            container.acceptMtContainerVisitor(new MtLifecycleDetachVisitor(project));
    }

}
