package de.zendemex.mtsdk.input.objectrecognizer;

/**
 * A listener interface to be implemented to get pattern information
 * delivered from a {@link PatternRecognizer}
 *
 */
public interface PatternListener {

    /**
     * sId is the pattern's session id and id its pattern id; x and y are its pixel center and
     * rotation is in radians.
     */
    public void add(long sId, long id, double x, double y, double rotation);

    public void update(long sId, long id, double x, double y, double rotation);

    /**
     * A removal still carries the pattern's last center and rotation.
     */
    public void remove(long sId, long id, double x, double y, double rotation);
    
    
    /**
     * Cancels a touch that had been mistakenly associated to a pattern, i.e. because it was at a vertex
     * position of the pattern when the pattern was first noticed.
     * 
     * @param touchSId the touch sId to be cancelled
     * @param patternSId the pattern sId the touch previously belonged to
     */
    public void cancelTouch(long touchSId, long patternSId);
}
