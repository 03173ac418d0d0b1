/*
 * Lifecycle states of a scene-graph object, each carrying a level: NONE and DETACH are 0, ATTACH
 * and DESTROY are 1, INIT is 2. transitionFrom on the target state tells whether moving there from
 * a given state is allowed, mostly by checking the source level.
 */
package de.zendemex.mtsdk.core.scenegraph.model;

public enum MtLifecycleState {
    NONE(0) {
        @Override
        public boolean transitionFrom(MtLifecycleState state) {
            switch (state) {
                case DETACH:
                    return true;
                default:
                    return false;
            }
        }
    },
    ATTACH(1) {
        @Override
        public boolean transitionFrom(MtLifecycleState state) {
            return state.level == 0;
        }
    },
    INIT(2) {
        @Override
        public boolean transitionFrom(MtLifecycleState state) {
            return state.level == 1;
        }
    },
    /**
     * Because DESTROY shares level 1 with ATTACH, INIT may follow either one, but DESTROY never
     * follows DESTROY.
     */
    DESTROY(1) {
        @Override
        public boolean transitionFrom(MtLifecycleState state) {
            return (state == ATTACH) || (state.level == 2);
        }
    },
    DETACH(0) {
        @Override
        public boolean transitionFrom(MtLifecycleState state) {
            // Accepts NONE, ATTACH or DESTROY; from INIT an object must pass through DESTROY
            // first.
            return (state == NONE) || (state.level == 1);
        }
    };

    public final int level;

    MtLifecycleState(int level) {
        this.level = level;
    }

    /**
     * Mnemonically, this mimics an <code>X -> this</code> relation. Invoking
     * <code>next.transitionFrom(current)</code> returns {@code true} if and only if
     * <code>current -> next</code> is allowed.
     */
    public abstract boolean transitionFrom(MtLifecycleState other);
}
