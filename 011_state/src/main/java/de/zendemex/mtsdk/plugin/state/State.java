/*
 * Holds the current named state of its container and broadcasts an ACTION_STATE_CHANGED message
 * with the container and the new state whenever that state changes. A state set before a project
 * is attached is stored without sending a message; onInit then broadcasts the current state once.
 * The previous state is kept as well; StateChangeAware reads it in onInit to match entries on the
 * transition.
 */
package de.zendemex.mtsdk.plugin.state;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;
import de.zendemex.mtsdk.mtos.MtUniqueGenericAttributeObject;

public class State extends MtAttributeObjectBase implements MtExtension, MtScriptable, MtGenericAttributeObject, MtUniqueGenericAttributeObject {

  public static final String STATE_CHANGE_MESSAGE_TYPE = "ACTION_STATE_CHANGED";

  private String currentState;
  private String prevState;
  private boolean debug = false;

  @Override
  public void onInit(MtCanvas canvas) {
    super.onInit(canvas);
    sendMessage();
  }

  private void sendMessage() {
    // Skips the message while no state is set or no project is attached.
    if (null != currentState && null != this.project) {
      if (debug) {
        System.out.printf("ACTION_STATE_CHANGED(%s): %s\n", container.getId(), currentState);
      }
      project.distributeMessage(new ActionMessage(STATE_CHANGE_MESSAGE_TYPE, container, currentState));
    }
  }

  public void setCurrentState(String state) {
    // Setting the same state again sends nothing and keeps prevState unchanged; a null argument
    // throws NullPointerException.
    if (!state.equals(currentState)) {
      prevState = currentState;
      currentState = state;
      sendMessage();
    }
  }

  public String getCurrentState() {
    return currentState;
  }

  public String getPreviousState() {
    return prevState;
  }

  @Override
  public String getScopeName() {
    return "state";
  }

  @Override
  public String getXsdFileName() {
    return "state";
  }

  public boolean isDebug() {
    return debug;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

}
