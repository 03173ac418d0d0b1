/*
 * Plays a media file through a MediaPlayer and feeds its frames to a VideoRenderer, which becomes
 * this drawable's renderer once it reports ready. onInit builds the player and renderer through
 * resetMediaPlayer, then may queue openMedia, and optionally play, on the CPU execution service,
 * so opening need not block the caller. resetMediaPlayer and openMedia are synchronized and share
 * isOpened, which keeps a source from being opened twice; setSource resets and reopens. Playback
 * controls forward to the player, restart frame preparation and broadcast action messages, while
 * drawBeforeChildren watches for the player stopping on its own and broadcasts
 * ACTION_VIDEO_FINISHED.
 */
package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.jvideo.IllegalStateTransition;
import de.zendemex.jvideo.JMediaPlayer;
import de.zendemex.jvideo.JVideo;
import de.zendemex.jvideo.MediaPlayer;
import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.execution.GlobalExecutionServiceProvider;
import de.zendemex.mtsdk.core.execution.Priority;
import de.zendemex.mtsdk.core.execution.SimpleTask;
import de.zendemex.mtsdk.core.execution.ThreadPoolPriorityExecutionService;
import de.zendemex.mtsdk.core.jni.NativeLibrary;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtEffectiveVisibilityAwareObject;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeUpdated;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;
import de.zendemex.mtsdk.plugin.drawable.renderer.VideoRenderer;
import de.zendemex.mtsdk.plugin.drawable.renderer.video.NoOpVideoPlayer;

import java.io.File;
import java.net.URI;
import java.util.logging.Logger;

/**
 * Draws a video.
 */
public class VideoDrawable extends AbstractFittedDrawable2D implements MtAcceptsUriEditor, MtToBeUpdated,
        MtEffectiveVisibilityAwareObject {

    private static final Logger log = Logger.getLogger(VideoDrawable.class.getName());

    /**
     * Replaced on every resetMediaPlayer and set to null by onDestroy, which is why the state
     * queries below check for null first.
     */
    protected MediaPlayer mediaPlayer;
    private VideoRenderer renderer;
    private MtCanvas canvas;

    /**
     * Set whenever a new renderer is built, so the next draw installs it with setRenderer once it
     * is ready.
     */
    private boolean dirty;

    private String source;
    private boolean looping = false;
    private boolean useSound = false;
    private boolean playOnInit = false;
    private boolean openOnInit = true;
    private boolean keepLastFrame = false;
    /**
     * Cleared by resetMediaPlayer and set only after openMedia completes without an exception, so
     * a failed open is retried by the next openMedia or play.
     */
    private boolean isOpened = false;
    /**
     * Last playing state seen by a draw or set by a control method; drawBeforeChildren compares it
     * with the player to detect the end of playback.
     */
    private boolean isPlaying = false;
    private float volume = 1f;

    private boolean pauseOnEffectiveVisibleFalse = true;
    /**
     * Remembers, at the last hide, whether the video was playing, so showing it again resumes only
     * what the hide paused.
     */
    private boolean wasPlayingOnEffectiveVisibleFalse = false;
    /**
     * Both delays are copied into the renderer only inside resetMediaPlayer, so changing them
     * affects the next renderer, not the current one.
     */
    private long syncVideoDelay = 0;
    private long syncAudioDelay = 0;

    static {
        // Throwable is caught because a missing native library surfaces as an Error; the failure
        // is only logged, and resetMediaPlayer later falls back to NoOpVideoPlayer when
        // JMediaPlayer cannot be built.
        try {
            JVideo.init(new JVideo.LibraryCallback() {
                @Override
                public void loadLibrary(String libname) {
                    NativeLibrary.loadLibrary(libname);
                }
            });
        } catch (final Throwable t) {
            log.severe("initializing jvideo failed: " + t);
        }
    }

    @Override
    public void onInit(MtCanvas canvas) {
        super.onInit(canvas);

        // The canvas must be stored before resetMediaPlayer, because getNewVideoRenderer reads its
        // GL context.
        this.canvas = canvas;

        resetMediaPlayer();

        assert renderer != null;

        if (openOnInit) {
            // A video set to play on init is opened at foreground priority, any other at
            // background priority; the task runs openMedia and then play on a pool thread.
            GlobalExecutionServiceProvider.getInstance().getCPUExecutionService()
                    .enqueue(playOnInit ? Priority.FOREGROUND : Priority.BACKGROUND,
                            new SimpleTask() {
                                @Override
                                public void run(ThreadPoolPriorityExecutionService runningExecution) {
                                    openMedia();
                                    if (playOnInit) {
                                        // FIXME exception handling (again)
                                        try {
                                            play();
                                        } catch (IllegalStateTransition illegalStateTransition) {
                                            illegalStateTransition.printStackTrace();
                                        }
                                    }
                                }
                            });
        }
    }

    /**
     * Disposes any old player, creates a new one (or a no-op player if the native one cannot be
     * built) and reapplies looping, volume and sync delays to the fresh player and renderer;
     * isOpened is cleared so the next openMedia opens the source again.
     */
    private synchronized void resetMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.dispose();
        }
        try {
            mediaPlayer = new JMediaPlayer();
        } catch (final Throwable t) {
            log.severe("libav media playing not supported: " + t);
            mediaPlayer = new NoOpVideoPlayer();
        }
        mediaPlayer.setLooping(looping);

        // Must follow the player assignment, since getNewVideoRenderer passes the mediaPlayer
        // field to the renderer.
        renderer = getNewVideoRenderer(canvas);
        renderer.setSyncVideoDelayMillis(syncVideoDelay);
        renderer.setSyncAudioDelayMillis(syncAudioDelay);
        renderer.setVolume(volume);
        dirty = true;

        isOpened = false;
    }

    /**
     * Does nothing while source is null or already opened. Any exception is printed and leaves
     * isOpened false.
     */
    private synchronized void openMedia() {
        if (source != null && !isOpened) {
            // FIXME exception handling (again)
            try {
                URI uri = mProject.resolveURI(new URI(source));
                // Only relative URIs and file URIs are opened: "file:/videos/a.mp4" opens
                // "/videos/a.mp4" from the scheme-specific part, while "videos/a.mp4" opens its
                // path. Other absolute URIs skip openFile but still reach prefetch.
                if (!uri.isAbsolute() || "file".equals(uri.getScheme())) {
                    if ("file".equals(uri.getScheme())) {
                        mediaPlayer.openFile(new File(uri.getSchemeSpecificPart()));
                    } else {
                        mediaPlayer.openFile(new File(uri.getPath()));
                    }
                }
                mediaPlayer.prefetch();
                renderer.startVideoFramePreparation();

                // Announces to the project that the container's dimensions can now be read, after
                // the player has prefetched.
                mProject.distributeMessage(new ActionMessage(
                        "ACTION_DIMENSION_AVAILABLE",
                        container));
                isOpened = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overridable factory; useSound and keepLastFrame are read here, so setUseSound takes effect
     * only when a new renderer is built.
     */
    protected VideoRenderer getNewVideoRenderer(MtCanvas canvas) {
        return new VideoRenderer(canvas.getGLContext(), mediaPlayer, useSound, keepLastFrame);
    }

    @Override
    public void onDestroy(GLPriorityExecutionService glPriorityExecutionService) {
        super.onDestroy(glPriorityExecutionService);
        // After this, the state queries return false or -1 instead of touching a disposed player.
        if (null != mediaPlayer) {
            mediaPlayer.dispose();
            mediaPlayer = null;
        }
    }

    @Override
    public void drawBeforeChildren(MtContainer containingContainer, MtCanvas canvas) {
        // Installs the renderer when none is set yet or a new one was built, but only once it
        // reports ready on the GL2 context; until then nothing changes.
        if (
		(getRenderer() == null || dirty) && renderer.isReady(canvas.getGLContext()
			.getGL().getGL2())
	) {
            setRenderer(renderer);
            dirty = false;
        }

        boolean wasPlaying = isPlaying;
        isPlaying = mediaPlayer.isPlaying();
        // pause and stop set isPlaying to false themselves, so this transition fires only when the
        // player stops without them, such as at the end of a non-looping video.
        if (wasPlaying && !isPlaying) {
            ActionMessage message = new ActionMessage("ACTION_VIDEO_FINISHED", container);
            project.distributeMessage(message);
        }

        super.drawBeforeChildren(containingContainer, canvas);
    }

    public String getSource() {
        return source;
    }

    /**
     * A null argument throws NullPointerException from equals, and an unchanged source does
     * nothing. Before onInit there is no player, so only the string is stored; afterwards the
     * player is reset, reopened on the calling thread and restarted if it was playing.
     */
    public void setSource(String source) {
        if (source.equals(this.source)) {
            return;
        }
        this.source = source;
        if (mediaPlayer != null) {
            // FIXME exception handling (again)
            try {
            	boolean wasPlaying = isPlaying();
            	resetMediaPlayer();
            	openMedia();
            	if(wasPlaying) {
            		play();
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the source lazily if onInit did not, then starts frame preparation so frames flow to
     * the renderer.
     */
    public void play() throws IllegalStateTransition {
        if (!isOpened) {
            openMedia();
        }
        mediaPlayer.play();
        isPlaying = true;
        renderer.startVideoFramePreparation();

        ActionMessage message = new ActionMessage("ACTION_VIDEO_PLAYED", container);
        project.distributeMessage(message);
    }

    public void pause() throws IllegalStateTransition {
        mediaPlayer.pause();
        isPlaying = false;

        ActionMessage message = new ActionMessage("ACTION_VIDEO_PAUSED",
                container);
        project.distributeMessage(message);
    }

    /**
     * Frame preparation is restarted after rewind and both seeks so the renderer picks up frames
     * from the new position.
     */
    public void rewind() {
        mediaPlayer.rewind();
        renderer.startVideoFramePreparation();
    }

    public void seek(double seconds) {
        mediaPlayer.seek(seconds);
        renderer.startVideoFramePreparation();
    }

    public void seekRelative( double relative ){
    	mediaPlayer.seekRelative(relative);
    	renderer.startVideoFramePreparation();
    }

    public void stop() throws IllegalStateTransition {
        mediaPlayer.stop();
        isPlaying = false;

        ActionMessage message = new ActionMessage("ACTION_VIDEO_STOPPED",
                container);
        project.distributeMessage(message);
    }

    /**
     * The playing state is read back from the player rather than inverted locally, and frame
     * preparation restarts only when toggling into play.
     */
    public void toggle() throws IllegalStateTransition {
        mediaPlayer.toggle();
        isPlaying = mediaPlayer.isPlaying();
        if (isPlaying) {
            renderer.startVideoFramePreparation();
        }
    }

    public boolean isPlaying() {
        return null == mediaPlayer ? false : mediaPlayer.isPlaying();
    }

    @Override
    public boolean isReady() {
        return null == mediaPlayer ? false : mediaPlayer.isReady();
    }

    public boolean isPaused() {
        return null == mediaPlayer ? false : mediaPlayer.isPaused();
    }

    public boolean isStopped() {
        return null == mediaPlayer ? false : mediaPlayer.isStopped();
    }

    public boolean isPrefetching() {
        return null == mediaPlayer ? false : mediaPlayer.isPrefetching();
    }

    /**
     * Returns -1 when no player exists, as after onDestroy.
     */
    public double getDuration() {
        return mediaPlayer != null ? mediaPlayer.getMedia().getDuration() : -1;
    }

    public double getProgress() {
        // Converts microseconds to seconds through a float division, e.g. 2,500,000 becomes 2.5;
        // returns -1 without a player.
        return mediaPlayer != null ? ((float) mediaPlayer.getPosMicros()) / 1000000 : -1;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        // Stored so resetMediaPlayer applies it to each new player, and forwarded to the current
        // one.
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void prefetch() throws IllegalStateTransition {
        mediaPlayer.prefetch();
        renderer.startVideoFramePreparation();
    }

    @Override
    public void acceptMediaURIEditor(MtURIEditor editor) {
        // Rewrites only the stored source string; the player is not reset, so an already opened
        // file stays open.
        if (source != null) {
            source = editor.editURI(URI.create(source)).toString();
        }
    }

    public boolean getUseSound() {
        return useSound;
    }

    /**
     * Defaults to "false"
     */
    public void setUseSound(boolean useSound) {
        this.useSound = useSound;
    }

    public boolean isPlayOnInit() {
        return playOnInit;
    }

    /**
     * Defaults to "false"
     */
    public void setPlayOnInit(boolean playOnInit) {
        this.playOnInit = playOnInit;
    }

    public boolean isOpenOnInit() {
        return openOnInit;
    }

    /**
     * Defaults to "true"
     */
    public void setOpenOnInit(boolean openOnInit) {
        this.openOnInit = openOnInit;
    }

    public boolean isKeepLastFrame() {
        return keepLastFrame;
    }

    /**
     * Defaults to "false"
     */
    public void setKeepLastFrame(boolean keepLastFrame) {
        // Applied to the current renderer and, through getNewVideoRenderer, to each later one.
        this.keepLastFrame = keepLastFrame;
        if (renderer != null) {
            renderer.setKeepLastFrame(keepLastFrame);
        }
    }

    // position in seconds
    public double getCurrentTime() {
        // Double division of microseconds, e.g. 1,200,000 gives 1.2 seconds.
        return mediaPlayer.getPosMicros() / 1000000.0;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        // Stored so resetMediaPlayer passes it to each new renderer.
        this.volume = volume;
        if (renderer != null) {
            renderer.setVolume(volume);
        }
    }

    @Override
    public void update() {
        // Only logs at finest level; no playback state changes here.
        if (mediaPlayer != null && mediaPlayer.isPlaying() && !mediaPlayer.isPaused()) {
            log.finest("VideoDrawable is playing (looping:" + looping + ") - " + container.getId());
        }
    }

    @Override
    public void notifyEffectiveVisibilityChanged(boolean effectivelyVisible) {
        super.notifyEffectiveVisibilityChanged(effectivelyVisible);

        // With pausing on hide turned off, visibility changes have no effect on playback.
        if (!pauseOnEffectiveVisibleFalse) {
            return;
        }

        if (effectivelyVisible) {
            if (wasPlayingOnEffectiveVisibleFalse) {
                // FIXME exception handling (again)
                try {
                    play();
                } catch (IllegalStateTransition e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Records the state before pausing; the flag is not cleared on resume, but each later
            // hide overwrites it.
            wasPlayingOnEffectiveVisibleFalse = isPlaying();
            if (isPlaying()) {
                // FIXME exception handling (again)
                try {
                    pause();
                } catch (IllegalStateTransition e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isPauseOnEffectiveVisibleFalse() {
        return pauseOnEffectiveVisibleFalse;
    }

    public void setPauseOnEffectiveVisibleFalse(boolean pauseOnEffectiveVisibleFalse) {
        this.pauseOnEffectiveVisibleFalse = pauseOnEffectiveVisibleFalse;
    }

    public long getSyncVideoDelay() {
        return syncVideoDelay;
    }

    public void setSyncVideoDelay(long syncVideoDelay) {
        this.syncVideoDelay = syncVideoDelay;
    }

    public long getSyncAudioDelay() {
        return syncAudioDelay;
    }

    public void setSyncAudioDelay(long syncAudioOffset) {
        this.syncAudioDelay = syncAudioOffset;
    }
}
