/*
 * Holds one default project and optional extra projects, and shows one of them at a time on the
 * canvas through a private canvas layer. The constructor builds the projects array with the
 * default last and makes the default active. init sends every project the list of project ids and
 * the default id as action messages, then sets the default as the canvas root and installs the
 * layer at index 0. switchProject looks up the target by id, signals the old project as inactive,
 * swaps the layer's active project, and then signals the new one as active. Receivers registered
 * here are registered on every project and are removed from all of them on dispose.
 */
package de.zendemex.mtsdk.viewer;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.actions.ActionMessageReceiver;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.canvas.MtCanvasLayer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

import java.util.Arrays;
import java.util.HashSet;

public class ViewerProjectManager {

  private static final String ACTION_MULTIPROJECT_INACTIVE = "ACTION_MULTIPROJECT_INACTIVE";
  private static final String ACTION_MULTIPROJECT_ACTIVE = "ACTION_MULTIPROJECT_ACTIVE";
  private static final String ACTION_MULTIPROJECT_DEFAULT = "ACTION_MULTIPROJECT_DEFAULT";
  private static final String ACTION_MULTIPROJECT_LIST = "ACTION_MULTIPROJECT_LIST";

  private final MtProject defaultProject;
  private final MtProject[] additionalProjects;
  private final MtProject[] projects;
  private final MtProjectManagerLayer projectLayer;

  private MtCanvas canvas;
  private HashSet<ViewerProjectManagerListener> listeners = new HashSet<>();
  private HashSet<ActionMessageReceiver> receivers = new HashSet<>();

  /*
   * constructors
   */

  public ViewerProjectManager(MtProject defaultProject, MtProject... additionalProjects) {
    this.defaultProject = defaultProject;
    this.additionalProjects = additionalProjects;

    // copyOf pads the copy with one null slot, which the next line fills. For example, extras [A,
    // B] become [A, B, default], and a null varargs array gives [default].
    projects = additionalProjects != null ? Arrays.copyOf(additionalProjects, additionalProjects.length + 1)
        : new MtProject[1];
    projects[projects.length - 1] = defaultProject;

    projectLayer = new MtProjectManagerLayer(projects);
    projectLayer.setActiveProject(defaultProject);
  }

  /*
   * component lifecycle
   */

  public void init(MtCanvas canvas) {
    // The assert is checked only with -ea. init should run once, before dispose.
    assert this.canvas == null;

    // dispatch project ids
    dispatchMultiProjectInformation();

    // canvas setup
    canvas.setRoot(defaultProject);
    canvas.setCanvasLayer(projectLayer, 0);

    this.canvas = canvas;
  }

  public void dispose() {
    assert canvas != null;

    // dispose receivers
    if (!receivers.isEmpty())
      for (ActionMessageReceiver r : receivers.toArray(new ActionMessageReceiver[receivers.size()]))
        unregisterReceiver(r);

    // dispose canvas
    projectLayer.dispose();
    canvas.setRoot(null);
    canvas = null;
  }

  /*
   * project switching
   */

  public void switchProject(String projectId) {
    // only proceed if there are any additional projects
    if (additionalProjects != null && additionalProjects.length == 0)
      return;

    // init temporaries
    MtProject target = null;
    MtProject active = null;

    // find appropriate project
    if (projectId != null && !projectId.isEmpty()) {
      for (MtProject p : projects)
        if (projectId.equals(p.getProjectId())) {
          target = p;
          break;
        }
    } else {
      target = defaultProject;
    }

    active = projectLayer.getActiveProject();

    // check if anything changed
    if (target == null || target == active)
      return;

    // dispatch events
    if (active != null)
      dispatchInactive(active);

    // The inactive signal is sent before the swap and the active signal after it, so listeners
    // always see the old project leave before the new one arrives.
    projectLayer.setActiveProject(target);

    dispatchActive(target);
  }

  private void dispatchActive(MtProject project) {
    dispatch(ACTION_MULTIPROJECT_ACTIVE, project);

    for (ViewerProjectManagerListener l : listeners)
      l.onProjectActive(project);
  }

  private void dispatchInactive(MtProject project) {
    dispatch(ACTION_MULTIPROJECT_INACTIVE, project);

    for (ViewerProjectManagerListener l : listeners)
      l.onProjectInactive(project);
  }

  /*
   * action message handling
   */

  public void registerReceiver(ActionMessageReceiver r, ActionMessage m) {
    // HashSet.add returns false for a receiver that is already registered, so registering it again
    // is ignored, even with a different message.
    if (receivers.add(r))
      for (MtProject p : projects)
        p.registerReceiver(r, m);
  }

  public void unregisterReceiver(ActionMessageReceiver r) {
    if (receivers.remove(r))
      for (MtProject p : projects)
        p.unregisterReceiver(r);
  }

  /*
   * listener management
   */

  public void addListener(ViewerProjectManagerListener l) {
    listeners.add(l);
  }

  public void removeListener(ViewerProjectManagerListener l) {
    listeners.remove(l);
  }

  /*
   * getters
   */

  public MtProject getDefaultProject() {
    return defaultProject;
  }

  public MtProject getActiveProject() {
    return projectLayer.getActiveProject();
  }

  /*
   * dispatching project informations
   */

  private void dispatchMultiProjectInformation() {
    // The hint is a bracketed, comma-separated list of quoted ids; for example, ids a, b and main
    // give ["a","b","main"]. Ids are not escaped.
    dispatch(ACTION_MULTIPROJECT_LIST, "[" + compileProjectIds() + "]", projects);
    dispatch(ACTION_MULTIPROJECT_DEFAULT, defaultProject.getProjectId(), projects);
  }

  private void dispatch(String type, MtProject... projects) {
    dispatch(type, "", projects);
  }

  private void dispatch(String type, String hint, MtProject... projects) {
    // The middle ActionMessage argument is always an empty string on this path. Only the type and
    // hint vary.
    dispatch(new ActionMessage(type, "", hint), projects);
  }

  private void dispatch(ActionMessage m, MtProject... projects) {
    for (MtProject p : projects)
      p.distributeMessage(m);
  }

  private String compileProjectIds() {
    StringBuilder sb = new StringBuilder();

    for (MtProject p : projects) {

      if (sb.length() > 0)
        sb.append(',');

      sb.append('"').append(p.getProjectId()).append('"');
    }

    return sb.toString();
  }

  /*
   * inner classes
   */

  private static class MtProjectManagerLayer implements MtCanvasLayer {

    /**
     * Lifecycle calls are passed on to every project, but doFrame runs only the active one.
     * Inactive projects stay initialized but do not advance.
     */
    private final MtProject[] projects;
    private MtProject activeProject;

    public MtProjectManagerLayer(MtProject[] projects) {
      this.projects = projects;
    }

    /*
     * project management
     */

    public void setActiveProject(MtProject p) {
      activeProject = p;
    }

    public MtProject getActiveProject() {
      return activeProject;
    }

    /*
     * layer lifecycle
     */

    @Override
    public void initialize() {
      for (MtProject p : projects)
        p.initialize();
    }

    @Override
    public void initialize(MtCanvas canvas) {
      for (MtProject p : projects)
        p.initialize(canvas);
    }

    @Override
    public void doFrame(MtCanvas canvas) {
      // activeProject must be non-null whenever frames are drawn. Here it is the default from the
      // constructor or a project chosen by switchProject.
      activeProject.doFrame(canvas);
    }

    @Override
    public void dispose() {
      for (MtProject p : projects)
        p.dispose();
    }

  }

  /**
   * Called synchronously from switchProject, each time after the matching action message has gone
   * to the project.
   */
  public static interface ViewerProjectManagerListener {
    void onProjectInactive(MtProject project);

    void onProjectActive(MtProject project);
  }

}
