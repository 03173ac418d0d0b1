/*
 * Wraps a media player for a scene-graph object: playback properties are cached in fields and
 * pushed to the player, and the source URI is opened asynchronously on the download execution
 * service. setSource records a changed URI, and initialize (also run from onInit) enqueues an
 * OpenMediaTask whose priority follows the object's effective visibility. The task creates the
 * player on first use, replays the cached properties, opens the media and then calls
 * handleNewMediaInitialized. The pending task handle is shared by initialize, the task's cleanup
 * and the visibility tracker, all under the tracker's monitor. Playback commands sent before the
 * player exists are dropped, while property setters take effect once it is created.
 */
package de.zendemex.mtsdk.mtos;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;

import de.zendemex.jvideo.Media;
import de.zendemex.jvideo.video.gl.PrimRenderer;
import de.zendemex.mtsdk.core.audio.MtAudioSource;
import de.zendemex.mtsdk.core.audio.MtAudioSourceOwner;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.execution.SimpleTask;
import de.zendemex.mtsdk.core.execution.TaskRemoteControl;
import de.zendemex.mtsdk.core.execution.ThreadPoolPriorityExecutionService;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtEffectiveVisibilityAwareObject;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;
import de.zendemex.mtsdk.core.util.ParameterStringBuilder;
import de.zendemex.mtsdk.core.video.MtMediaPlayer;
import de.zendemex.mtsdk.mtos.util.EffectiveVisibilityTracker;
import de.zendemex.mtsdk.video.JVideoMediaPlayer;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

public abstract class AbstractMedia extends MtAttributeObjectBase implements MtEffectiveVisibilityAwareObject,
    MtAudioSourceOwner, MtAcceptsUriEditor {


  private static final Logger log = Logger.getLogger(AbstractMedia.class.getName());

  /**
   * Null until the first open task runs, and again after dispose; every delegating method checks
   * for null first.
   */
  protected MtMediaPlayer mediaPlayer;
  // source
  private URI srcUri = null;
  /**
   * Set by setSource when the URI really differs; isReady and getDuration report "not ready" while
   * it is set.
   */
  private boolean srcChanged;
  static boolean javPlayingSupported = true;
  /**
   * Handle of the queued or running open task, or null when none is pending; read and written
   * under the effectiveVisibilityTracker monitor.
   */
  private TaskRemoteControl openMediaTaskControl = null;

  // properties
  boolean looping = false;
  boolean keepLastFrame = false;
  boolean playing = false;
  boolean muted = false;
  /**
   * -1 means the volume was never set, so a new player keeps its own default volume instead of
   * receiving -1.
   */
  float volume = -1;

  long syncVideoDelayMillis = 0;
  long syncAudioDelayMillis = 0;


  /**
   * Creates the player lazily and copies every cached property into it, so setters called before
   * any media was opened are not lost.
   */
  private void newMediaPlayerIfNull() {
    if (null != mediaPlayer) {
      return;
    }
    mediaPlayer = getNewMediaPlayer();
    mediaPlayer.setLooping(looping);
    mediaPlayer.setKeepLastFrame(keepLastFrame);
    mediaPlayer.setPlaying(playing);
    mediaPlayer.setMuted(muted);
    mediaPlayer.setSyncVideoDelayMillis(syncVideoDelayMillis);
    mediaPlayer.setSyncAudioDelayMillis(syncAudioDelayMillis);

    if (volume != -1) {
      mediaPlayer.setVolume(volume);
    }
  }

  /**
   * Subclasses should override this method if they want a custom or enhanced media player.
   */
  protected MtMediaPlayer getNewMediaPlayer() {
    // Any Throwable from building the libav-backed player, including Errors, falls back to a
    // NoOpPlayer so the object still works without playback.
    MtMediaPlayer mediaPlayer;
    if (javPlayingSupported) {

      try {
        mediaPlayer = new JVideoMediaPlayer(true);
      }
      catch (Throwable t) {
        log.severe("libav media playing not supported: " + t);
        mediaPlayer = new NoOpPlayer();
      }
    }
    else {
      mediaPlayer = new NoOpPlayer();
    }
    return mediaPlayer;
  }

  /**
   * Lets the media player go to the video frame that best fits the current moment, shifted by the
   * given offset in milliseconds.
   */
  public void gotoBestVideoFrameForThisMoment(long posOffsetMillis) {
    if (null != mediaPlayer) {
      mediaPlayer.gotoBestVideoFrameForThisMoment(posOffsetMillis);
    }
  }

  @Override
  public void onInit(MtCanvas canvas) {
    super.onInit(canvas);
    initialize();
  }

  /**
   * Opens the media asynchronously if the source has changed.
   */
  public void initialize() {
    // srcChanged is cleared before enqueuing, so a second initialize for the same change does
    // nothing.
    if (srcChanged) {
      srcChanged = false;
      synchronized (effectiveVisibilityTracker) {
        // While an earlier open task is still pending, only a message is logged and the new source
        // is not opened.
        if (openMediaTaskControl != null) {
          log.severe("changing source after initialization is not fully supported yet");
        }
        else {
          // The source is resolved against the project here, on the calling thread; a visible
          // object gets FOREGROUND priority, otherwise BACKGROUND, and the tracker adjusts it
          // later.
          openMediaTaskControl = GlobalExecutionServiceProvider.getInstance()
            .getDownloadExecutionService().enqueue(
                effectiveVisibilityTracker.isEffectivelyVisible() ? Priority.FOREGROUND : Priority.BACKGROUND, new OpenMediaTask(
                    getProject().resolveURI(srcUri)));
        }
      }
    }
  }

  /**
   * Runs on the download execution service thread; the URI is set before openMedia because the
   * player reads it from there.
   */
  private void openMedia(URI uri) {
    newMediaPlayerIfNull();
    mediaPlayer.setVideoURI(uri);
    try {
      mediaPlayer.openMedia();
      // The player can only start once its media is open, so a requested playing state is applied
      // here as well as in newMediaPlayerIfNull.
      if (playing) {
        mediaPlayer.play();
      }
      // Reached only when openMedia did not throw, so subclasses are notified only after a
      // successful open.
      handleNewMediaInitialized();
    }
    catch (IOException e) {
      log.severe("Could not open video file: \"" + uri + "\"");
    }
    catch (IllegalStateException e) {
      log.severe("media could not be opened because of illegal state : " + e);
      e.printStackTrace();
    }
  }

  /**
   * Queued by initialize; its remote control lets the visibility tracker change its priority while
   * it waits.
   */
  private class OpenMediaTask implements SimpleTask {

    final URI uri;

    private OpenMediaTask(URI uri) {
      this.uri = uri;
    }

    @Override
    public void run(ThreadPoolPriorityExecutionService runningExecution) {
      try {
        openMedia(uri);
      }
      finally {
        // Cleared in finally, even when opening failed, so visibility changes stop touching a
        // finished task and initialize may enqueue again.
        synchronized (effectiveVisibilityTracker) {
          openMediaTaskControl = null;
        }
      }
    }

    @Override
    public String toString() {
      return "OpenMediaTask(" + uri + ")";
    }
  }

  /**
   * Hook for subclasses, called on the opening thread after the media opened; empty by default.
   */
  protected void handleNewMediaInitialized() {

  }

  public void setSource(String uriString) throws URISyntaxException {
    assert uriString != null;
    // Parsing happens before the emptiness check, so a malformed string throws URISyntaxException
    // while a blank one is silently ignored.
    URI uri = new URI(uriString.trim());
    if (uriString.trim().isEmpty()) {
      return;
    }
    // Setting the same URI again leaves srcChanged untouched, so no reopen is triggered; the open
    // itself waits for the next initialize.
    if (srcUri == null || !srcUri.equals(uri)) {
      srcChanged = true;
      srcUri = uri;
    }
  }

  /**
   * Also serves as the lock for openMediaTaskControl; its callbacks move a pending open task
   * between foreground and background priority.
   */
  private final EffectiveVisibilityTracker effectiveVisibilityTracker =
      new EffectiveVisibilityTracker() {
        @Override
        protected void handleNowEffectivelyVisible() {
          // The field is copied to a local so the null check and the setPriority call see the same
          // handle.
          TaskRemoteControl myOpenMediaTaskControl = openMediaTaskControl;
          if (myOpenMediaTaskControl != null) {
            myOpenMediaTaskControl.setPriority(Priority.FOREGROUND);
          }
        }


        @Override
        protected void handleNowEffectivelyInvisible() {
          TaskRemoteControl myOpenMediaTaskControl = openMediaTaskControl;
          if (myOpenMediaTaskControl != null) {
            myOpenMediaTaskControl.setPriority(Priority.BACKGROUND);
          }
        }
      };


  @Override
  public void notifyEffectiveVisibilityChanged(boolean effectivelyVisible) {
    synchronized (effectiveVisibilityTracker) {
      effectiveVisibilityTracker.notifyEffectiveVisibilityChanged(effectivelyVisible);
    }
  }

  public String getSource() {
    // An unset source is reported as the empty string, which is what parametersToString shows.
    return null == srcUri ? "" : srcUri.toString();
  }

  @Override
  protected String parametersToString() {
    return new ParameterStringBuilder().add("source", getSource()).toString();
  }

  // methods

  public void toggle() {
    // The playback commands here act only on an existing player and change no cached field, unlike
    // the setters below.
    if (null != mediaPlayer) {
      mediaPlayer.toggle();
    }
  }

  public void play() {
    if (null != mediaPlayer) {
      mediaPlayer.play();
    }
  }

  public void prefetch() {
    if (null != mediaPlayer) {
      mediaPlayer.prefetch();
    }
  }

  public void pause() {
    if (null != mediaPlayer) {
      mediaPlayer.pause();
    }
  }

  public void stop() {
    if (null != mediaPlayer) {
      mediaPlayer.stop();
    }
  }

  public void seek(double seconds) {
    if (null != mediaPlayer) {
      mediaPlayer.seek(seconds);
    }
  }

  public void seekRelative(double relative) {
    if (null != mediaPlayer) {
      mediaPlayer.seekRelative(relative);
    }
  }

  public void rewind() {
    if (null != mediaPlayer) {
      mediaPlayer.rewind();
    }
  }

  public double getCurrentTime() {
    // -1 signals that no player exists yet.
    return null == mediaPlayer ? -1 : mediaPlayer.getCurrentTime();
  }

  public boolean isMuted() {
    return muted;
  }

  public void setMuted(boolean muted) {
    this.muted = muted;
    if (null != mediaPlayer) {
      mediaPlayer.setMuted(muted);
    }
  }

  /**
   * Before a player exists this returns the cached value, which is -1 if setVolume was never
   * called.
   */
  public float getVolume() {
    if (null != mediaPlayer) {
      return mediaPlayer.getVolume();
    }
    return volume;
  }

  public void setVolume(float volume) {
    this.volume = volume;
    if (null != mediaPlayer) {
      mediaPlayer.setVolume(volume);
    }
  }

  public boolean isLooping() {
    return looping;
  }

  public void setLooping(boolean looping) {
    this.looping = looping;
    if (null != mediaPlayer) {
      mediaPlayer.setLooping(looping);
    }
  }

  public long getSyncVideoDelay() {
    return syncVideoDelayMillis;
  }


  public void setSyncVideoDelay(long syncVideoDelayMillis) {
    this.syncVideoDelayMillis = syncVideoDelayMillis;
    if (mediaPlayer != null) {
      mediaPlayer.setSyncVideoDelayMillis(syncVideoDelayMillis);
    }
  }

  public long getSyncAudioDelay() {
    return syncAudioDelayMillis;
  }

  public void setSyncAudioDelay(long syncAudioDelayMillis) {
    this.syncAudioDelayMillis = syncAudioDelayMillis;
    if (mediaPlayer != null) {
      mediaPlayer.setSyncAudioDelayMillis(syncAudioDelayMillis);
    }
  }

  /**
   * With a player the live state is returned; before that only the value last passed to
   * setPlaying, since play() is not cached.
   */
  public boolean isPlaying() {
    if (null != mediaPlayer) {
      return mediaPlayer.isPlaying();
    }
    return playing;
  }

  public void setPlaying(boolean playing) {
    this.playing = playing;
    if (null != mediaPlayer) {
      mediaPlayer.setPlaying(playing);
    }
  }

  public boolean isKeepLastFrame() {
    return keepLastFrame;
  }

  public void setKeepLastFrame(boolean keepLastFrame) {
    this.keepLastFrame = keepLastFrame;
    if (null != mediaPlayer) {
      mediaPlayer.setKeepLastFrame(keepLastFrame);
    }
  }

  public boolean isReady() {
    // False while a new source is pending even if the player is ready with the old media.
    return mediaPlayer != null && !srcChanged && mediaPlayer.isReady();
  }


  public boolean isPaused() {
    return mediaPlayer != null && mediaPlayer.isPaused();
  }

  public boolean isStopped() {
    return mediaPlayer != null && mediaPlayer.isStopped();
  }

  public void dispose() {
    if (null != mediaPlayer) {
      mediaPlayer.dispose();
    }
    // The cached properties survive, so a later open builds a new player and applies them again.
    mediaPlayer = null;
  }

  public double getDuration() {
    // -1 when there is no player, no media (always the case for NoOpPlayer) or a pending source
    // change.
    return mediaPlayer == null || mediaPlayer.getMedia() == null || srcChanged ? -1 : mediaPlayer
      .getMedia().getDuration();
  }


  /**
   * Fallback player that ignores every command and reports a stopped, silent, unready state of
   * size 0 with no media.
   */
  private class NoOpPlayer implements MtMediaPlayer {
    // nothing
    @Override
    public void toggle() {}

    @Override
    public void play() {}

    @Override
    public void pause() {}

    @Override
    public void stop() {}

    @Override
    public void seek(double seconds) {}

    @Override
    public void seekRelative(double relative) {}

    @Override
    public void rewind() {}

    @Override
    public URI getVideoURI() {
      return URI.create("");
    }

    @Override
    public void setVideoURI(URI videoURI) {}

    @Override
    public double getCurrentTime() {
      return 0;
    }

    @Override
    public boolean isMuted() {
      return false;
    }

    @Override
    public void setMuted(boolean muted) {}

    @Override
    public float getVolume() {
      return 1;
    }

    @Override
    public void setVolume(float volume) {}

    @Override
    public boolean isLooping() {
      return false;
    }

    @Override
    public void setLooping(boolean looping) {}

    @Override
    public boolean isPlaying() {
      return false;
    }

    @Override
    public void setPlaying(boolean playing) {}

    @Override
    public boolean isKeepLastFrame() {
      return false;
    }

    @Override
    public void setKeepLastFrame(boolean keepLastFrame) {}

    @Override
    public boolean isReady() {
      return false;
    }

    @Override
    public int getWidth() {
      return 0;
    }

    @Override
    public int getHeight() {
      return 0;
    }

    @Override
    public void prepare(GLContext glContext) {}

    @Override
    public void draw(GL2 gl, PrimRenderer renderer) {}

    @Override
    public void openMedia() {}

    @Override
    public void prefetch() {}

    @Override
    public void dispose() {}

    @Override
    public Media getMedia() {
      return null;
    }

    @Override
    public boolean isPaused() {
      return false;
    }

    @Override
    public boolean isStopped() {
      return true;
    }

    @Override
    public boolean hasAudioSource() {
      return false;
    }

    @Override
    public MtAudioSource getAudioSource() {
      return null;
    }

    @Override
    public void gotoBestVideoFrameForThisMoment(long posOffsetMillis) {}

    @Override
    public void setSyncVideoDelayMillis(long videoDelayMillis) {}

    @Override
    public long getSyncVideoDelayMillis() {
      return 0;
    }

    @Override
    public void setSyncAudioDelayMillis(long audioDelayMillis) {}

    @Override
    public long getSyncAudioDelayMillis() {
      return 0;
    }

  }



  @Override
  public boolean hasAudioSource() {
    return mediaPlayer != null ? mediaPlayer.hasAudioSource() : false;
  }

  @Override
  public MtAudioSource getAudioSource() {
    return mediaPlayer != null ? mediaPlayer.getAudioSource() : null;
  }


  @Override
  public void acceptMediaURIEditor(MtURIEditor editor) {
    // With no source set the editor is not called; otherwise the edited URI goes through
    // setSource, so an unchanged result triggers nothing.
    if (srcUri != null) {
      URI newURI = editor.editURI(srcUri);
      try {
        setSource(newURI.toString());
      }
      catch (URISyntaxException e) {
        log.severe("this cannot happen: " + e); // NOSONAR exception logged
      }
    }
  }


}
