package de.zendemex.mtsdk.input.touchpattern;

import de.zendemex.mtsdk.input.objectrecognizer.PatternListener;
import de.zendemex.mtsdk.input.objectrecognizer.PatternRecognizer;

import java.awt.geom.Point2D;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * The basic class to analyse sets of touches for geometric geometries (i.e. triangle, circle).
 * 
 * 
 */
public abstract class GeometryRecognizer<G extends Geometry> implements PatternRecognizer {

    private static final Logger log = Logger.getLogger(GeometryRecognizer.class.getName());

    private static final String ACCEPT_ONE_OBJEKT_PER_ID_ONLY_KEY = "GeometryRecognizer.acceptOneObjectPerIdOnly";
    /**
     * Read once per instance; only the property value "true", in any case, enables it.
     */
    private final boolean ACCEPT_ONE_OBJEKT_PER_ID_ONLY = Boolean.getBoolean(ACCEPT_ONE_OBJEKT_PER_ID_ONLY_KEY);

    /**
     * Listeners may be added while an event is being fired without breaking the iteration.
     */
    private final List<PatternListener> listeners = new CopyOnWriteArrayList<PatternListener>();

    /** Indicates whether to postpone processing touch-updates. A client has to indicate this by
        using {@link #deferredProcessing()}
      * @see #deferredProcessing() */
    private boolean deferredProcessing = false;
    
    protected PatternConfig config;

    /**
     * The positions of marker vertices, mapped by their session id. This is the ground truth.
     */
    protected final Map<Long, Vertex> vertices = new LinkedHashMap<Long, Vertex>();

    /**
     * Maps vertex session ids to the geometries they are a part of. For each session id there is at most one entry in this map.
     * A vertex can only be a part of one geometry, so this works.
     */
    protected final Map<Long, G> geometryForVertexIds = new LinkedHashMap<Long, G>();

    /**
     * Contains those geometries, that have at least one current vertex and at least one non-current vertex (i.e. they are in
     * {@link #geometryForVertexIds} as well as non-present geometry vertices)
     */
    protected final Set<G> geometriesWithMissingVertices = new LinkedHashSet<G>();

    
    // For deferred processing
    private ArrayDeque<Vertex> verticesToProcess = new ArrayDeque<Vertex>();
    private ArrayDeque<G> geometriesToProcess = new ArrayDeque<G>();
    private ArrayDeque<Long> verticesToRemove = new ArrayDeque<Long>();
    
    /**
     * Start time of the last impossible-geometry sweep, used to throttle it.
     */
    private long lastRemoveImpossibleGeometries;


    protected GeometryRecognizer(PatternConfig config) {
        updateConfig(config);
        if (ACCEPT_ONE_OBJEKT_PER_ID_ONLY) log.info("-D" + ACCEPT_ONE_OBJEKT_PER_ID_ONLY_KEY + "=true");
        // The first sweep waits a full interval after construction.
        lastRemoveImpossibleGeometries = System.currentTimeMillis();
    }

    protected abstract void processUpdatedGeometry(G g);

    protected abstract void checkIfVertexFits(Vertex vertex);

    /**
     * Makes subsequent touch updates postpone calls to {@link GeometryRecognizer#processUpdatedGeometry(Geometry)}
     * to the next call of {@link #process()}
     */
    @Override
    public void deferredProcessing() {
        deferredProcessing = true;
    }

    void updateConfig(PatternConfig config) {
        this.config = config;
    }
    
    @Override
    public void addTouch(long sId, double x, double y) {
        // Replaces any vertex already stored under the same sId with a new one.
        vertices.put(sId, new Vertex(sId));
        onVertexUpdate(sId, x, y);
    }

    @Override
    public void updateTouch(long sId, double x, double y) {
        // An sId that is neither a free vertex nor part of a geometry is ignored.
        onVertexUpdate(sId, x, y);
    }
    
    @Override
    public void removeTouch(long sId) {
        // In deferred mode removals wait for process(), which applies them after the queued
        // updates.
        if (deferredProcessing)
            verticesToRemove.add(sId);
        else
            onVertexRemove(sId);
    }

    private void onVertexUpdate(long sId, double x, double y) {
        // In deferred mode the sweep runs at the end of process() instead.
        if (!deferredProcessing) removeImpossibleGeometries();
        Vertex vertex = vertices.get(sId);
        G geometry = geometryForVertexIds.get(sId);
        // A free vertex is a candidate for new geometries; a vertex mapped to a geometry moves
        // that geometry instead.
        if (null != vertex && null == geometry) {
            vertex.update(x, y);
            if (deferredProcessing)
                verticesToProcess.add(vertex);
            else if (!tooManyVertices())
                checkTimeAndVertexFits(vertex);

            return;
        }
        if (null != geometry) {
            geometry.updateVertex(sId, x, y);
            if (deferredProcessing)
                geometriesToProcess.add(geometry);
            else if (!tooManyVertices())
                processUpdatedGeometry(geometry);
            else
                fireGeometryUpdate(geometry);
            return;
        }

    }

    private void onVertexRemove(long sId) {
        vertices.remove(sId);
        G geometry = geometryForVertexIds.remove(sId);
        if (null == geometry) return;
        // Captured before removeVertex changes it: a complete geometry joins the missing-vertices
        // set on losing its first vertex.
        boolean hadAllVertices = geometry.hasAllVertices();
        geometry.removeVertex(sId);

        // Losing the last vertex removes the geometry and notifies listeners.
        if (!geometry.hasAtLeastOneVertex()) {
            geometriesWithMissingVertices.remove(geometry);
            fireGeometryRemove(geometry);
        } else if (hadAllVertices) geometriesWithMissingVertices.add(geometry);

    }

    /**
     * Processes changes in the geometry after using {@link #deferredProcessing()} to update the geometry.
     */
    @Override
    public void process() {
        // The touch limit is checked once for the whole batch.
        if (!tooManyVertices()) {
            for (Vertex v : verticesToProcess) {
                checkTimeAndVertexFits(v);
            }
            for (G g : geometriesToProcess) {
                processUpdatedGeometry(g);
            }

        } else {
            for (G g : geometriesToProcess)
                fireGeometryUpdate(g);
        }

        // Removals run after the updates, so the queued updates still see the vertices being
        // removed.
        for (long l : verticesToRemove) {
            onVertexRemove(l);
        }

        // The queues keep duplicates, so a vertex or geometry updated twice in one batch is
        // processed twice.
        verticesToProcess.clear();
        geometriesToProcess.clear();
        verticesToRemove.clear();

        removeImpossibleGeometries();
    }

    /**
     * Checks if geometries overlap, or if there are many more touches like vertices in an area than the geometry itself has.
     */
    private void removeImpossibleGeometries() {
        // runs at most once per configured interval, since it loops over all geometries O(n^2) and then over all vertices.
        if (config.isRemoveImpossibleGeometries() && (System.currentTimeMillis() - lastRemoveImpossibleGeometries) >= config.getImpossibleGeometryMillis()) {
            lastRemoveImpossibleGeometries = System.currentTimeMillis();
            Set<Geometry> remove = new HashSet<Geometry>();
            // values() yields a geometry once per mapped vertex and each pair is seen in both
            // orders; the set drops the repeats.
            for (G g1 : geometryForVertexIds.values()) {
                for (G g2 : geometryForVertexIds.values()) {
                    if (g1 == g2) continue;

                    // Two geometries whose centers are closer than one object diameter are both
                    // dropped.
                    if (g1.getCenterInPixel().distance(g2.getCenterInPixel()) < config.getObjectDiameter()) {
                        remove.add(g1);
                        remove.add(g2);
                    }
                }
                int nbOfVerticesToClose = 0;
                for (Vertex v : vertices.values()) {
                    // Counts free touches within half a diameter, e.g. within 30 px for a 60 px
                    // object.
                    if (g1.getCenterInPixel().distance(v.x, v.y) < config.getObjectDiameter() / 2.0) nbOfVerticesToClose++;
                }

                // Nearby touches may be the geometry's own missing vertices, e.g. 5 near with 2
                // missing counts as 3 extra.
                if (nbOfVerticesToClose - g1.getNumberOfMissingVertices() >= config.getNumberOfExtraTouchesToRemoveGeometry()) remove.add(g1);
            }

            for (Geometry g : remove) {
                // Removal happens after the loops so the maps are not changed while being
                // iterated.
                removeGeometry(g);
            }
        }
    }

    /**
     * Checks if the given vertex is still present and of a suitable age and then calls checkIfVertexFits().
     * 
     * @param vertex
     */
    private void checkTimeAndVertexFits(Vertex vertex) {
        // maybe the vertex, that we are trying to process was allready used for another geometry,
        // in that case we do not attempt to use the vertex for anything else ...
        if (null == vertices.get(vertex.sId)) return;
        // Only vertices between the id delay and the max age after add may start a geometry.
        if (vertexNOTGoodForNewTriangles(vertex)) return;
        checkIfVertexFits(vertex);
    }

    /**
     * Is this vertex too old, or not old enough to be used for triangle creation?
     * 
     * @param v
     * @return <code>true</code>, if the configured id delay has not passed or if the configured max millis after add have passed since
     *         the vertex was created
     */
    protected final boolean vertexNOTGoodForNewTriangles(Vertex v) {
        // E.g. id delay 100 and max 1000 ms: a 50 ms vertex is too young, 1500 ms too old, 500 ms
        // usable.
        boolean tooYoung = !v.wasCreatedMoreThanMillisAgo(config.getIdDelay());
        boolean tooOld = v.wasCreatedMoreThanMillisAgo(config.getMaxMillisAfterAdd());
        return tooYoung || tooOld;
    }

    /**
     * This vertex was already part of a geometry and is now added again into this geometry. Its state of being a vertex is restored.
     * 
     * @param g the geometry that previously lost the touch
     * @param vertexIds the touches in the geometry that have been up until recently
     */
    protected final void handleReappearedTouchInGeometry(G g, List<Long> vertexIds) {
        // Moves the ids from free vertices back into the geometry and tells listeners to cancel
        // them as touches.
        assert (vertexIds.size() == 1 || vertexIds.size() == 2);
        for (long id : vertexIds) {
            vertices.remove(id);
            geometryForVertexIds.put(id, g);
            fireCancelTouch(id, g.getSId());
        }

        // The geometry leaves the missing-vertices set only once it is complete again.
        if (g.hasAllVertices()) geometriesWithMissingVertices.remove(g);

    }

    /**
     * Returns if the property "acceptOneObjectPerIdOnly" is false, or if there is no object at all with the given id. This prevents more than
     * one geometry having the same id at the same time.
     * 
     * @param id
     * @return
     */
    protected final boolean okToAcceptAnother(long id) {
        // Scans every mapped vertex, so the cost grows with the number of geometry vertices.
        if (!ACCEPT_ONE_OBJEKT_PER_ID_ONLY) return true;
        for (G g : geometryForVertexIds.values()) {
            if (g.getId() == id) return false;
        }
        return true;
    }

    protected void fireGeometryAdd(Geometry t) {
        for (PatternListener l : listeners) {
            Point2D center = t.getCenterInPixel();
            l.add(t.getSId(), t.getId(), center.getX(), center.getY(), t.getRotation());
        }
    }

    protected void fireGeometryUpdate(Geometry g) {
        for (PatternListener l : listeners) {
            Point2D center = g.getCenterInPixel();
            l.update(g.getSId(), g.getId(), center.getX(), center.getY(), g.getRotation());
        }
    }

    protected void fireGeometryRemove(Geometry g) {
        for (PatternListener l : listeners) {
            Point2D center = g.getCenterInPixel();
            l.remove(g.getSId(), g.getId(), center.getX(), center.getY(), g.getRotation());
        }
    }

    protected void fireCancelTouch(long touchSId, long patternSId) {
        // With cancels disabled the vertex mapping still changes; only the notification is
        // skipped.
        if(config.isDontSendCancel()) 
            return;
        
        for (PatternListener l : listeners) {
            l.cancelTouch(touchSId, patternSId);
        }
    }
    
    @Override
    public void addPatternListener(PatternListener l) {
        listeners.add(l);
    }

    protected void removeGeometry(Geometry geometry) {
        for (long sId : geometry.getVertexSIds()) {
            // The touches are not put back into the free vertices.
            geometryForVertexIds.remove(sId);
        }
        geometriesWithMissingVertices.remove(geometry);
        fireGeometryRemove(geometry);
    }
    
    
    protected boolean tooManyVertices() {
    	// TODO count only the vertices, that are not in geometries!
    	if (vertices.size() > config.getMaxTouches()) return true;
       
    	int newVertices = 0;
    	// Counts vertices still young and old enough to start a geometry.
    	for (Vertex v : vertices.values()) {
    		if(!vertexNOTGoodForNewTriangles(v))
    			newVertices++;
    	}
    	if (newVertices > config.getMaxNewTouches()) return true;
    	return false;
    }

}
