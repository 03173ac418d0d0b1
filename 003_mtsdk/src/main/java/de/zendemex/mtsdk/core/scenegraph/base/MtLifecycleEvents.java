/*
 * Declares the lifecycle interfaces and the two handler singletons that drive them. Both
 * interfaces extend the marker MtLifecycleEvent, which fireEventHandler tests to route forwarding
 * through fireLifecycleEvent instead of fireEvent. Each handler maps START to attach or init and
 * END to detach or destroy.
 */
package de.zendemex.mtsdk.core.scenegraph.base;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.scenegraph.base.MtEventManager.MtAttributeObjectEventHandlerStartRemove;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

public class MtLifecycleEvents {

    interface MtLifecycleEvent {
    }

    interface MtLifecycleAttachDetach extends MtLifecycleEvent {
        public void attach(MtProject project);

        public void detach(MtProject project);
    }

    interface MtLifecycleInitDestroy extends MtLifecycleEvent {
        public void init(MtCanvas canvas);

        public void destroy(GLPriorityExecutionService glExecutionService);
    }

    static final MtAttributeObjectEventHandlerStartRemove<MtLifecycleAttachDetach> eventLifecycleAttachDetach = new MtAttributeObjectEventHandlerStartRemove<MtLifecycleAttachDetach>() {

        @Override
        protected void onStart(MtLifecycleAttachDetach object, Object[] args) {
            // Attach and detach both read the project from args[0], so one cached args array
            // serves both events.
            object.attach((MtProject) args[0]);
        }

        @Override
        protected void onEnd(MtLifecycleAttachDetach object, Object[] args) {
            object.detach((MtProject) args[0]);
        }
    };

    static final MtAttributeObjectEventHandlerStartRemove<MtLifecycleInitDestroy> eventLifecycleInitDestroy = new MtAttributeObjectEventHandlerStartRemove<MtLifecycleInitDestroy>() {

        @Override
        protected void onStart(MtLifecycleInitDestroy object, Object[] args) {
            object.init((MtCanvas) args[0]);
        }

        @Override
        protected void onEnd(MtLifecycleInitDestroy object, Object[] args) {
            // END reads args[1] while START reads args[0], so the array for this class must hold
            // the canvas at index 0 and the execution service at index 1. The same cached array is
            // reused for objects added or removed later.
            object.destroy((GLPriorityExecutionService) args[1]);
        }
    };
}
