/*
 * Implements MediaPlayer with methods that do nothing, for callers that need a player object but
 * no playback. Every open, control and seek call returns without acting or throwing. Every query
 * reports an idle player: all state checks return false, the position is 0, and getClock and
 * getMedia return null, so callers must handle those nulls. No state is ever recorded, so repeated
 * or out-of-order calls all behave the same.
 */
package de.zendemex.mtsdk.plugin.drawable.renderer.video;

import de.zendemex.clock.Clock;
import de.zendemex.jvideo.AudioFrameProcessor;
import de.zendemex.jvideo.IllegalStateTransition;
import de.zendemex.jvideo.InputStreamProvider;
import de.zendemex.jvideo.Media;
import de.zendemex.jvideo.MediaDataInputProvider;
import de.zendemex.jvideo.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.Callable;

public class NoOpVideoPlayer implements MediaPlayer {
    @Override
    public void dispose() {

    }

    @Override
    public void openFile(File file) throws IOException {
    }

    @Override
    public void setFrameProcessors(de.zendemex.jvideo.VideoFrameProcessor videoFrameProcessor, AudioFrameProcessor audioFrameProcessor) {

    }

    @Override
    public void play() throws IllegalStateTransition {

    }

    @Override
    public void pause() throws IllegalStateTransition {

    }

    @Override
    public void toggle() throws IllegalStateTransition {

    }

    @Override
    public void seek(double posSecs) {

    }

    @Override
    public void seekRelative(double deltaSecs) {

    }

    @Override
    public void rewind() {

    }

    @Override
    public void stop() throws IllegalStateTransition {
    }

    @Override
    public void setLooping(boolean loop) {
    }

    public boolean isLooping() {
        return false;
    }

    /**
     * Reports not playing even right after play(), since play() records nothing.
     */
    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public long getPosMicros() {
        return 0;
    }

    public Clock getClock() {
        return null;
    }

    /**
     * Returns null without calling the callable, so the work passed in is never run.
     */
    public <T> T doInLockedState(Callable<T> callable) throws Exception {
        return null;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean isStopped() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void prefetch() throws IllegalStateTransition {

    }

    @Override
    public boolean isPrefetching() {
        return false;
    }

    /**
     * The stream is neither read nor closed here, so the caller keeps ownership of it.
     */
    public void openInputStream(String mediaNameWithSuffixHint, InputStream stream) throws IOException {

    }

    public void openInputStream(String mediaNameWithSuffixHint,
                                InputStreamProvider streamProvider) throws IOException {

    }

    public void openFileInputStream(String mediaNameWithSuffixHint, FileInputStream dataInput) throws IOException {
    }

    public void openDataInput(String mediaNameWithSuffixHint, MediaDataInputProvider dataInputProvider) throws IOException {

    }

    /**
     * No connection is made, and the URI is ignored.
     */
    public void openHTTPDataInput(URI uri) throws IOException {
    }

    @Override
    public Media getMedia() {
        return null;
    }
}
