/*
 * Wraps the given processor's onPlay callback in a Runnable so it can run as a job.
 */
package de.zendemex.jvideo.audio;

class PlayTask implements Runnable {

    final AbstractAudioFrameProcessor processor;

    PlayTask(AbstractAudioFrameProcessor processor) {
        this.processor = processor;
    }

    public void run() {
        // Calls onPlay directly, without AUDIO_LOCK, unlike play() in the processor.
        processor.onPlay();
    }
    
}
