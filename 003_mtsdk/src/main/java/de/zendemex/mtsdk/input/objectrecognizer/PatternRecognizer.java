package de.zendemex.mtsdk.input.objectrecognizer;

/**
 * Interface for pattern recognizers.
 * 
 * 
 * 
 */
public interface PatternRecognizer {

    public void addTouch(long sId, double x, double y);

    public void removeTouch(long sId);

    public void updateTouch(long sId, double x, double y);

    /**
     * Adds a pattern listener, which will be notified on patterns.
     * 
     * @param l
     */
    public void addPatternListener(PatternListener l);

    /**
     * Applies the updates queued since deferredProcessing was called.
     */
    public void process();

    /**
     * GeometryRecognizer has no call that switches deferred mode off again.
     */
    public void deferredProcessing();

}
