/*
 * Switches which of its child state entries is active in response to state changes of a source
 * container. It registers a receiver for ACTION_STATE_CHANGED messages filtered by the source id.
 * On init it copies the source's State if that State is already initialized. Children are grouped
 * by state class, and for each group setState activates one matching child and deactivates the
 * others. The last applied state is kept so that the next message can be matched against it as the
 * previous state.
 */
package de.zendemex.mtsdk.plugin.state;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.actions.ActionMessageReceiver;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtIdTranslationAware;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.core.util.MtIdTranslator;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StateChangeAware extends MtAttributeObjectBase implements MtExtension, MtGenericAttributeObject, MtIdTranslationAware, MtScriptable {

  /**
   * Children grouped by state class, in insertion order; only addStateFul fills this map.
   */
  private final Map<Object, List<StateFul>> objectPerStateClass = new LinkedHashMap<Object, List<StateFul>>();

  private String id;
  /**
   * An empty source makes onInit use the project itself as the source container.
   */
  private String source = "";
  /**
   * The last state applied by setState, passed as the previous state when the next message
   * arrives.
   */
  private String state = "";
  private ActionMessageReceiver receiver;

  @Override
  public String getXsdFileName() {
    return "state";
  }

  public void addStateFul(StateFul object) {
    addAttributeObject(object);
    Object stateClass = object.getStateClass();
    List<StateFul> objects = objectPerStateClass.get(stateClass);
    if (null == objects) {
      objects = new ArrayList<StateFul>();
      objectPerStateClass.put(stateClass, objects);
    }
    objects.add(object);
  }

  public void removeStateFul(StateFul object) {
    removeAttributeObject(object);
  }

  public StateFul[] getStateFuls() {
    return getAttributeObjects(StateFul.class);
  }

  @Override
  public void onAttach(MtProject project) {
    super.onAttach(project);
    registerReceiver();
  }

  private void registerReceiver() {
    if (receiver == null) {
      receiver = new ActionMessageReceiver() {
        @Override
        public void handleMessage(ActionMessage message) {
          // message.hint is the new state, and the field state, the last state applied, serves as
          // the previous state.
          setState(message.hint, state);
        }
      };
    } else {
      // Unregistering first keeps a single registration when the source changes.
      project.unregisterReceiver(receiver);
    }
    project.registerReceiver(receiver, new ActionMessage[] {new ActionMessage(State.STATE_CHANGE_MESSAGE_TYPE, source)});
  }

  @Override
  protected void onInit(MtCanvas canvas) {
    super.onInit(canvas);
    MtContainer sourceContainer = !"".equals(source) ? ContainerUtils.findContainerById(getProject(), source) : getProject();
    if (sourceContainer != null) {
      State sourceState = sourceContainer.getMtUniqueGenericAttributeObject(State.class);
      // Syncs only when the source State is already initialized and holds a state; otherwise the
      // first message sets the state.
      if (sourceState != null && sourceState.isInitialized() && sourceState.getCurrentState() != null) {
        setState(sourceState.getCurrentState(), sourceState.getPreviousState());
      }
    }
  }

  @Override
  public void onDetach(MtProject project) {
    super.onDetach(project);
    if (receiver != null) {
      project.unregisterReceiver(receiver);
    }
  }

  private void setState(String state, String prevState) {
    for (List<StateFul> stateObjects : objectPerStateClass.values()) {
      StateFul activate = null;
      StateFul defaultStateFul = null;
      for (StateFul o: stateObjects) {
        // The first child matching both the new and the previous state wins. Failing that, the
        // first "*" child matching the previous state is used, and a group with neither is left as
        // it is.
        if (o.isApplicableForPreviousState(prevState) && o.isApplicableForState(state)) {
          activate = o;
          break;
        }
        if ("*".equals(o.getState()) && o.isApplicableForPreviousState(prevState) && defaultStateFul == null) {
          defaultStateFul = o;
        }
      }
      if (null == activate) {
        activate = defaultStateFul;
      }
      if (activate != null) {
        // The other children are deactivated before the chosen one is activated.
        for (StateFul o: stateObjects) {
          if (o != activate) {
            o.setActive(false);
          }
        }
        activate.setActive(true);
      }
    }
    this.state = state;
  }

  public String getSource() {
    return source;
  }
  public void setSource(String source) {
    this.source = source;
    // Re-registers only once a project is attached; before that, onAttach does the registration.
    if (project != null) {
      registerReceiver();
    }
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override
  public void translateIds(MtIdTranslator idTranslator) {
    // An empty source, which stands for the project, is left untranslated.
    if (!"".equals(source)) {
      source = idTranslator.getTranslatedId(source);
    }
  }

  @Override
  public String getScopeName() {
    // Falls back to "stateChangeAware" when the id is null or empty.
    return id != null && !id.isEmpty() ? id : "stateChangeAware";
  }


}
