package de.zendemex.mtsdk.plugin.state.builder;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;
import de.zendemex.mtsdk.plugin.state.State;
import de.zendemex.mtsdk.plugin.state.builder.variables.VariablePattern;
import de.zendemex.mtsdk.plugin.state.builder.variables.VariableSet;

import java.util.logging.Logger;

/**
 * StateBuilder sets the current state of a {@link State} instance computed
 * from a {@link #setPattern(String) pattern} string. The pattern string can
 * contain placeholders of the format #xyz which are substituted by the values
 * of variables; placeholders without a value are left out. If no
 * {@link #setStateRef(String) stateRef} is set, the state attached to the
 * builder's own container is used.
 * <p>
 * The variables are changed by the child configuration {@link Trigger} and its
 * {@link Action}s.
 */
public class StateBuilder extends MtAttributeObjectBase
                implements MtExtension, MtScriptable, MtGenericAttributeObject, MtIdTranslationAware {

    private static final Logger log = Logger.getLogger(StateBuilder.class.getName());

    private String stateRef;
    private State state;

    private String pattern;
    private VariablePattern variablePattern;

    private final VariableSet variables = new VariableSet();

    private boolean needsUpdate = false;

    public StateBuilder() {
    }

    @Override
    public void onInit(MtCanvas canvas) {
        super.onInit(canvas);

        // A stateRef is resolved against the whole project; without one, the State must be
        // attached to this builder's own container.
        MtContainer target = null;
        if (stateRef != null) {
            target = ContainerUtils.findContainerById(project, stateRef);
        } else {
            target = container;
        }
        if (target != null) {
            state = target.getMtUniqueGenericAttributeObject(State.class);
        }

        // A missing State is only logged, not thrown; update() then does nothing, so the builder
        // stays inert.
        if (state == null) {
            log.severe("StateBuilder could not locate state instance with stateRef '" + stateRef + "'");
        }

        if (needsUpdate) {
            update();
        }
    }

    VariableSet getVariables() {
        return variables;
    }

    /**
     * Needs setPattern to have run first, since variablePattern is created only there; while no
     * State is found, needsUpdate is set so that onInit runs the update later.
     */
    void update() {
        if (state != null) {
            state.setCurrentState(variablePattern.compile(variables));
            needsUpdate = false;
        } else {
            needsUpdate = true;
        }
    }

    public String getVariable(String name) {
        return variables.getVariable(name);
    }

    public String getStateRef() {
        return stateRef;
    }

    public void setStateRef(String stateRef) {
        this.stateRef = stateRef;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
        variablePattern = new VariablePattern(pattern);
        // Each placeholder name is registered up front, even with a null value, so it is already
        // in this set when a Trigger copies it and shares the same entry.
        for (String v : variablePattern.getVariables()) {
            if (!variables.hasVariable(v)) {
                variables.setVariable(v, null);
            }
        }
    }

    public void addTrigger(Trigger trigger) {
        // The back-link lets the trigger read these variables and call update() when it fires.
        addAttributeObject(trigger);
        trigger.register(this);
    }

    public void removeTrigger(Trigger trigger) {
        removeAttributeObject(trigger);
        // Afterwards the trigger holds no builder, so it has to be registered again before it
        // fires.
        trigger.unregister();
    }

    public Trigger[] getTriggers() {
        return getAttributeObjects(Trigger.class);
    }

    public String getScopeName() {
        return "builder";
    }

    public String getXsdFileName() {
        return "builder";
    }

    @Override
    public void translateIds(MtIdTranslator idTranslator) {
        stateRef = idTranslator.getTranslatedId(stateRef);
    }
}
