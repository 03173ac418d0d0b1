/*
 * Manages the viewer's input providers and the event processors that feed their touch and object
 * events into the active project. The configuration calls (withMouseInput, withTuioInput,
 * withWinTouchInput, setTuioTransform) must come before init, which creates the mouse provider if
 * it was requested and starts every registered provider on the canvas. inputProviders holds every
 * provider created, while currentInputProviders is the enabled subset. Each project activation and
 * each on/off switch throws away the two processors and builds new ones bound to the current
 * project, attaching them only to enabled providers. The on/off methods depend on
 * currentInputProviders, which is first filled by onProjectActive.
 */
package de.zendemex.mtsdk.viewer;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.input.InputProvider;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.input.mouse.MTProjectGUIMouseInputProvider;
import de.zendemex.mtsdk.input.tuio.TuioInputProvider;
import de.zendemex.mtsdk.input.tuio.TuioTransform;
import de.zendemex.mtsdk.input.wintouch.WinTouchInputProvider;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

public class ViewerInputManager {

  public static final Logger log = Logger.getLogger(ViewerInputManager.class.getCanonicalName());

  /**
   * Every provider created, enabled or not. dispose closes all of them, and listener removal also
   * walks this full list.
   */
  public final List<InputProvider> inputProviders = new LinkedList<InputProvider>();

  /**
   * Null until the first onProjectActive, so turnOff/turnOnInputProviderType must not be called
   * before a project has been activated.
   */
  private List<InputProvider> currentInputProviders;

  private TouchEventProcessor touchEventProcessor;

  private ObjectEventProcessor objectEventProcessor;

  /**
   * Read only when a provider is started. Changing it after init affects only TUIO providers
   * created later through turnOnInputProviderType.
   */
  private TuioTransform tuioTransform = TuioTransform.IDENTITY;

  private MTProjectGUIMouseInputProvider mouseInputProvider = null;

  private MtCanvas canvas;

  private MtProject project;

  private boolean mouseInput;

  public void init(MtCanvas canvas) {
    // mouseInput is set only by withMouseInput, so mouse input must be requested before init to
    // take effect.
    if (mouseInput) {
      mouseInputProvider = new MTProjectGUIMouseInputProvider(canvas);
      inputProviders.add(mouseInputProvider);
    }

    // Assigned before the loop because initAndStartInputProvider passes this field to each
    // provider as its source.
    this.canvas = canvas;

    for (InputProvider input : inputProviders)
      initAndStartInputProvider(input);
  }

  public void dispose() {
    for (InputProvider input : inputProviders)
      input.close();

    canvas = null;
  }

  /**
   * Clear the active {@link MtProject}.
   * 
   * @param project
   */
  public void onProjectInactive(MtProject project) {

    // Only the field is cleared. The existing processors keep the project they were built with
    // until the next rebuild.
    this.project = null;
  }

  /**
   * Set the active {@link MtProject}.
   * 
   * @param project
   */
  public void onProjectActive(MtProject project) {
    this.project = project;

    if (mouseInputProvider != null)
      mouseInputProvider.updateAvailableMarkers(project);

    // The full list is copied only on the first activation. Later activations keep whatever
    // providers were turned off.
    if (null == currentInputProviders)
      currentInputProviders = new ArrayList<InputProvider>(inputProviders);

    // Processors are rebuilt on every activation, even when the same project is activated again.
    createFreshInputProcessors();
  }

  private void initAndStartInputProvider(InputProvider input) {
    input.setSource(canvas);

    if (input instanceof TuioInputProvider) {
      // if we have maybe have to work with TUIO devices...
      ((TuioInputProvider) input).setTransform(tuioTransform);
    }

    input.startup();
  }

  public void turnOffInputProviderType(Class<? extends InputProvider> providerClass) {
    log.fine("Turn Off: " + providerClass);

    LinkedList<InputProvider> newInputProviders = new LinkedList<InputProvider>();

    for (InputProvider provider : currentInputProviders) {
      // isAssignableFrom also matches subclasses, so turning off a class disables its subclass
      // instances too. Disabled providers keep running, but their events reach no processor.
      if (!providerClass.isAssignableFrom(provider.getClass()))
        newInputProviders.add(provider);
    }
    currentInputProviders = newInputProviders;

    createFreshInputProcessors();
  }

  public void turnOnInputProviderType(Class<? extends InputProvider> providerClass) {
    log.fine("Turn On: " + providerClass);

    LinkedList<InputProvider> newInputProviders = new LinkedList<InputProvider>(currentInputProviders);

    boolean providerFound = false;

    // check if there is already a suitable provider in the list
    for (InputProvider provider : inputProviders) {
      // Reuses existing instances of the class or its subclasses. The contains check prevents an
      // enabled provider from being added twice.
      if (providerClass.isAssignableFrom(provider.getClass())) {
        providerFound = true;

        if (!newInputProviders.contains(provider))
          newInputProviders.add(provider);
      }
    }

    // newInstance needs an accessible no-argument constructor; if it fails, an
    // IllegalArgumentException is thrown and nothing is changed.
    if (!providerFound) {
      InputProvider newProvider = null;
      try {
        newProvider = providerClass.newInstance();
      } catch (InstantiationException e) {
        throw new IllegalArgumentException("Cannot instantiate input provider " + providerClass, e);
      } catch (IllegalAccessException e) {
        throw new IllegalArgumentException("Cannot instantiate input provider " + providerClass, e);
      }

      if (newProvider != null) {
        // A newly created provider also goes into inputProviders, so later on/off switches reuse
        // it and dispose closes it.
        inputProviders.add(newProvider);
        newInputProviders.add(newProvider);
        initAndStartInputProvider(newProvider);
      }
    }

    currentInputProviders = newInputProviders;

    createFreshInputProcessors();
  }

  private void createFreshInputProcessors() {
    // Old listeners are removed before the processors are disposed, so disposed processors never
    // receive events.
    if (touchEventProcessor != null || objectEventProcessor != null) {
      removeOldProcessorsFromInputProviders();

      if (touchEventProcessor != null)
        touchEventProcessor.dispose();

      if (objectEventProcessor != null)
        objectEventProcessor.dispose();
    }

    createNewProcessorsAndAddToInputProviders();
  }

  public void removeOldProcessorsFromInputProviders() {
    // Walks the full provider list rather than only the enabled subset, so providers disabled
    // since the last rebuild also lose the old listeners.
    for (InputProvider input : inputProviders) {
      if (input instanceof InputProvider.TouchInputProvider)
        ((InputProvider.TouchInputProvider) input).removeTouchListener(touchEventProcessor);
      if (input instanceof InputProvider.ObjectInputProvider)
        ((InputProvider.ObjectInputProvider) input).removeObjectListener(objectEventProcessor);
    }
  }

  public void createNewProcessorsAndAddToInputProviders() {
    // Built with the project field as it is right now, which is null if onProjectInactive ran
    // last.
    touchEventProcessor = new TouchEventProcessor(project);
    objectEventProcessor = new ObjectEventProcessor(project);

    for (InputProvider input : currentInputProviders) {
      if (input instanceof InputProvider.TouchInputProvider)
        ((InputProvider.TouchInputProvider) input).addTouchListener(touchEventProcessor);
      if (input instanceof InputProvider.ObjectInputProvider)
        ((InputProvider.ObjectInputProvider) input).addObjectListener(objectEventProcessor);
    }
  }

  /**
   * Enable mouse input ({@link MTProjectGUIMouseInputProvider}) for the viewer.
   */
  public void withMouseInput() {
    mouseInput = true;
  }

  /**
   * Add a {@link TuioInputProvider} (through raw TUIO/OSC) to the viewer.
   */
  public void withTuioInput() {
    inputProviders.add(new TuioInputProvider());
  }

  public void setTuioTransform(TuioTransform tuioTransform) {
    this.tuioTransform = tuioTransform;
  }

  /**
   * Add a {@link WinTouchInputProvider} (through native code) to the viewer.
   */
  public void withWinTouchInput() {
    inputProviders.add(new WinTouchInputProvider());
  }

  /**
   * Null unless withMouseInput was called before init, because only init creates the mouse
   * provider.
   */
  public MtMarkerSimulator getMarkerSimulator() {
    return mouseInputProvider;
  }
}
