package de.zendemex.mtsdk.input.touchpattern;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs touches into triangles that match a configured pattern. Once a triangle forms, its three
 * touches are cancelled for other receivers and are not used in further searches.
 */
public class TriangleRecognizer extends GeometryRecognizer<Triangle> {

    public TriangleRecognizer(PatternConfig config) {
        super(config);
    }

	@Override
	protected void processUpdatedGeometry(final Triangle triangle) {
        // The removal check runs first. A triangle removed here gets no update event.
        if (triangleToFarAwayFromPattern(triangle))
            return; //No other work necessary when triangle is removed
        if (triangle.has3Vertices()) {
            //Just fire update event
        } else {
            //Has this triangle already lost a touch some time before?
            //Then see if a touch returns on the right position to reactivate it
            lookForVertexThatFitsTriangle(triangle);
        }
        // The update fires for complete and incomplete triangles alike, after any attempt to
        // refill the incomplete ones.
        fireGeometryUpdate(triangle);
    }

    @Override
    protected void checkIfVertexFits(Vertex vertex) {
        // A lone vertex first tries to complete an existing incomplete triangle. Only if none fits
        // can it seed a new triangle.
        if (lookForTriangleThatFitsVertex(vertex))
            return; //We found a matching triangle for this lone vertex
        lookForNewTriangle(vertex);
    }

    /** @return true if triangle was removed */
    private boolean triangleToFarAwayFromPattern(Triangle triangle) {
        //Check if the triangle is too far away from its pattern, if so for too long, remove this triangle
        if (!triangle.has3Vertices()
                || Math.sqrt(triangle.getPattern().distanceSqrTo(triangle)) < config.getMaxUpdatePatternDist()) {
            // Incomplete triangles never count as too far away. Coming back within the allowed
            // distance resets the too-far state.
            triangle.not_ToFarAwayFromPattern();
            return false;
        }
        triangle.setIsNowToFarAwayFromPattern();
        if (triangle.isToFarAwayFromPatternSinceAtLeastMillis(config.getToFarAwayFromPatternMaxMillis())) {
            // Removed only after staying too far for at least the configured time. A short
            // excursion keeps the triangle.
            removeGeometry(triangle);
            return true;
        }
        return false;
    }

    private boolean lookForVertexThatFitsTriangle(Triangle t) {
        assert !t.has3Vertices();

        //If it is not yet known which Touch is missing from the triangle
        //look for two new touches that will fill the triangle
        List<Long> reappearedVertices = new ArrayList<Long>(2);
        // Only the nested pair search needs this label. The single-fill break below already leaves
        // this loop.
        outer:
        for (Vertex v : vertices.values()) {
            // The two-vertex case is tested before the one-vertex case. After a successful fill
            // the loop breaks, so a now-complete triangle never reaches the pair test.
            if (t.has2Vertices()) {
                //If exactly one touch is missing
                //test all remaining touches
                if (t.putVertexInIfFits(v, config.getTrianglePatterns(), config.getMaxDistanceSqr())) {
                    reappearedVertices.add(v.sId);
                    break;
                }
            }
            if (t.has1Vertex()) {
                //If two touches are missing
                //first test all touches
                for (Vertex v1 : vertices.values()) {
                    //And for all pairs of touches
                    //Check if they align with pattern
                    if (v.sId != v1.sId &&
                            t.put2VerticesInIfFits(v, v1, config.getTrianglePatterns(), config.getMaxDistanceSqr())) {
                        reappearedVertices.add(v.sId);
                        reappearedVertices.add(v1.sId);
                        break outer;
                    }
                }
            }
        }
        // An empty list means nothing fitted. The triangle stays incomplete and false is returned.
        if (reappearedVertices.size() > 0) {
            //Combination of both Touches that appeared makes an existing Triangle complete:
            handleReappearedTouchInGeometry(t, reappearedVertices);
            return true;
        }
        return false;
    }

    /** find incomplete triangle that now fits the lonely vertex */
    private boolean lookForTriangleThatFitsVertex(Vertex v) {
        //Let's look if some of the old triangles can be re-populated by this touch!
        Triangle reappeared = null;
        // Holds at most two ids: this vertex, plus a partner when two corners were missing.
        List<Long> reappearedVertices = new ArrayList<Long>(2);
        outer:
        for (Triangle t : geometriesWithMissingVertices) {
            assert !t.has3Vertices();
            //Can just this touch make an existing Triangle complete?
            if (t.has2Vertices()) {
                //If exactly one touch is missing
                //test this touch
                if (t.putVertexInIfFits(v, config.getTrianglePatterns(), config.getMaxDistanceSqr())) {
                    reappeared = t;
                    reappearedVertices.add(v.sId);
                    break;
                }
            }
            if (t.has1Vertex()) {
                //If two touches are missing
                //test this touch together with all remaining touches
                for (Vertex v1 : vertices.values()) {
                    //Check if they align with pattern
                    if (v.sId != v1.sId &&
                            t.put2VerticesInIfFits(v, v1, config.getTrianglePatterns(), config.getMaxDistanceSqr())) {
                        reappeared = t;
                        reappearedVertices.add(v.sId);
                        reappearedVertices.add(v1.sId);
                        break outer;
                    }
                }
            }
        }
        // The update event goes out before the reappeared touches are handled.
        if (null != reappeared) {
            fireGeometryUpdate(reappeared);
            //Combination of the Touches that appeared makes an existing Triangle complete:
            handleReappearedTouchInGeometry(reappeared, reappearedVertices);
            return true;
        }
        return false;
    }

    private void lookForNewTriangle(Vertex v) {
        //Otherwise look for new Triangle shape to pop up
        //Firstly take only two Touches into account:
        TrianglePattern p;
        List<Long> touchesToRemove = new ArrayList<Long>(3);
        outer:
        for (Vertex v1 : vertices.values()) {
            // Skips unusable touches, the new vertex itself, and touches farther away than the
            // maximum side length. Squared lengths are compared, so no square root is needed.
            if (vertexNOTGoodForNewTriangles(v1)
                    || v1.sId == v.sId
                    || v.distanceSqrTo(v1) > config.getMaxSideLengthSqr()) {
                continue;
            }
            //Then try the third Touch
            for (Vertex v2 : vertices.values()) {
                if (vertexNOTGoodForNewTriangles(v2)
                        || v2.sId == v.sId
                        || v.distanceSqrTo(v2) > config.getMaxSideLengthSqr()
                        || v1.distanceSqrTo(v2) > config.getMaxSideLengthSqr()) {
                    continue;
                }
                //Only pairs where v2 comes before v1 are tested
                if (v1.sId == v2.sId)
                    break;
                //Now check whether the three Touches form a pattern we know:
                boolean isPositive = Math2.isPositive(v, v1, v2);
                if (isPositive) {
                    p = findPatternMatch(v.x, v.y, v1.x, v1.y, v2.x, v2.y);
                } else {
                    //Turn vertices 1 and 2 around to make triangle counter-clockwise
                    p = findPatternMatch(v.x, v.y, v2.x, v2.y, v1.x, v1.y);
                }
                // With no matching pattern, or no room for another triangle of that pattern id,
                // the next pair is tried.
                if (null == p || !okToAcceptAnother(p.getId()))
                    continue;
                if (isPositive) {
                    createNewTriangleForPattern(p, v, v1, v2);
                } else {
                    //Turn vertices 1 and 2 around to make triangle counter-clockwise
                    createNewTriangleForPattern(p, v, v2, v1);
                }
                // Only the first matching pair is used for each new vertex.
                touchesToRemove.add(v.sId);
                touchesToRemove.add(v1.sId);
                touchesToRemove.add(v2.sId);
                break outer;
            }
        }
        //Remove these Touches from further search
        //Otherwise the third Touch would also show up in another search (against other pairs of points)
        //Which would lead to multiple Triangles sharing one or two Touches
        //This would jitter when one of these Touches disappears or moves
        for (Long id : touchesToRemove) {
            // Removal waits until both loops are done, because the loops iterate over
            // vertices.values().
            vertices.remove(id);
        }
    }

    /**
     * Registers the triangle under all three touch ids, so later events for any of them find it.
     */
    private void createNewTriangleForPattern(TrianglePattern p, Vertex v, Vertex v1, Vertex v2) {
        //Three touches have patterns that match! We found a new Triangle!
        final Triangle t = p.createTriangle(v, v1, v2, config.getOffsets().get(p.getId()));
        t.setMoveThreeOnly(config.isMoveThreeOnly());
        t.setRotateThreeOnly(config.isRotateThreeOnly());
        //Store solution for this triangle
        geometryForVertexIds.put(v.sId, t);
        geometryForVertexIds.put(v1.sId, t);
        geometryForVertexIds.put(v2.sId, t);
        //Game on!
        fireGeometryAdd(t);
        //Do not forward these touches to other applications
        fireCancelTouch(t.getSIdOfA(), t.getSId());
        fireCancelTouch(t.getSIdOfB(), t.getSId());
        fireCancelTouch(t.getSIdOfC(), t.getSId());
    }

    private TrianglePattern findPatternMatch(double x1, double y1, double x2, double y2, double x3, double y3) {
        return findPatternMatchForId(x1, y1, x2, y2, x3, y3, -1);
    }

    private TrianglePattern findPatternMatchForId(double x1, double y1, double x2, double y2, double x3, double y3, long id) {
        return Triangle.findPatternMatchForId(x1, y1, x2, y2, x3, y3, id, config.getTrianglePatterns(), config.getMaxDistanceSqr());
    }
}
