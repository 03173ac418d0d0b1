/*
 * Tracks one recognized four-touch marker as up to four triangles over the same four vertices, one
 * for each slot 0 to 3 of a QuadranglePattern. It starts from a single triangle matched from three
 * touches and stays in that initial mode until putVertexInIfFits finds a fourth touch that fits
 * one of the other slots; the remaining three triangles are then built from known positions. Touch
 * updates and removals are forwarded to every triangle holding that sId. Touches that come back
 * are written into one triangle and then copied into the matching corners of its neighbours.
 * Center and rotation are always read from the initial triangle.
 */
package de.zendemex.mtsdk.input.touchpattern;

import java.awt.geom.Point2D;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Quadrangle implements Geometry {

    private long id;
    /**
     * id comes from the QuadranglePattern, while sId comes from the initial triangle and is the id
     * the recognizer passes when it cancels the underlying touches.
     */
    private long sId;
    /**
     * One entry per pattern triangle slot; an entry is null until that triangle is built and is
     * set back to null once its last vertex is removed.
     */
    private Triangle[] triangles = new Triangle[4];
    /**
     * A single Point2D reused by getCenterInPixel, so every caller gets the same object, and it
     * moves on each later call.
     */
    private Point2D centerInPixel = new Point2D.Double();

    /**
     * Last rotation read from the initial triangle, kept so it can still be returned while that
     * triangle is gone.
     */
    double rotation;

    /**
     * True while only the triangle from the constructor exists; it is cleared once a fourth touch
     * is matched and is never set back.
     */
    boolean initialTriangleOnly = true;

    private QuadranglePattern pattern;

    private PatternConfig config;

    /**
     * Slot of the triangle built in the constructor; center and rotation come from it, and
     * putVertexInIfFits starts from it.
     */
    private int initialTriangleIndex;

    public Quadrangle(Vertex v1, Vertex v2, Vertex v3, int triangleIndex,
                      TrianglePattern trianglePattern, QuadranglePattern pattern,
                      PatternConfig config) {
        this.pattern = pattern;
        this.config = config;
        this.id = pattern.getId();
        // The offsets for the new triangle are looked up in the config by the triangle pattern's
        // id.
        triangles[triangleIndex] =
                trianglePattern.createTriangle(v1, v2, v3, config.getOffsets().get(trianglePattern.getId()));
        this.sId = triangles[triangleIndex].getSId();
        this.initialTriangleIndex = triangleIndex;
    }

    public long getId() {
        return id;
    }

    public long getSId() {
        return sId;
    }

    /**
     * Copies the initial triangle's center into the shared point; if that triangle has been
     * removed, the last copied position is returned unchanged, which is the origin if none was
     * ever copied.
     */
    public Point2D getCenterInPixel() {
        // update center on each call
        Triangle t = triangles[initialTriangleIndex];
        if (null != t) {
            centerInPixel.setLocation(t.getCenterInPixel());
        } else {
            if (QuadrangleRecognizer.DEBUG)
                System.out.println("Could not update center.");
        }
        return centerInPixel;
    }

    /**
     * Same scheme as the center: refresh from the initial triangle when it exists, otherwise
     * return the last stored value, which is 0 if it was never read.
     */
    public double getRotation() {
        // update rotation on each call
        Triangle t = triangles[initialTriangleIndex];
        if (null != t) {
            rotation = t.getRotation();
        } else {
            if (QuadrangleRecognizer.DEBUG)
                System.out.println("Could not update rotation!");
        }
        return rotation;
    }

    /**
     * After full recognition a touch sits in three of the four triangles, the one it was placed in
     * and the two it was copied to, so up to three triangles are updated here.
     */
    public void updateVertex(long sId, double x, double y) {

        for (Triangle t : triangles) {
            if (null != t) {
                if (t.hasVertexSId(sId)) {
                    t.updateVertex(sId, x, y);
                }
            }
        }
    }

    /**
     * The emptiness check also runs for triangles that did not hold this sId, so any triangle
     * already empty is dropped too.
     */
    public void removeVertex(long sId) {
        for (int i = 0; i < triangles.length; i++) {
            Triangle t = triangles[i];
            if (null != t) {
                if (t.hasVertexSId(sId))
                    t.removeVertex(sId);
                if (!t.hasAtLeastOneVertex()) {
                    triangles[i] = null;
                    if (QuadrangleRecognizer.DEBUG)
                        System.out.println("Triangle " + i + " removed!");
                }
            }
        }
    }

    /**
     * False when every slot is null or holds no vertex.
     */
    public boolean hasAtLeastOneVertex() {
        for (Triangle t : triangles) {
            if (null != t)
                if (t.hasAtLeastOneVertex()) {
                    return true;
                }
        }
        return false;
    }

    /**
     * In initial mode this is false even with three touches, since the fourth corner is still
     * unknown; afterwards all four slots must exist and each must be complete.
     */
    public boolean hasAllVertices() {
        if (initialTriangleOnly) {
            return false;
        } else {
            for (Triangle t : triangles) {
                if (t == null)
                    return false;
                if (!t.hasAllVertices())
                    return false;
            }
            return true;
        }
    }

    /**
     * In initial mode a triangle with two vertices can take a lost corner back and a full one can
     * take the fourth corner; afterwards only a triangle missing exactly one corner qualifies.
     */
    boolean mayFit1Vertex() {
        if (initialTriangleOnly) {
            for (Triangle t : triangles) {
                if (null != t) {
                    if (t.hasAllVertices() || t.has2Vertices()) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            for (Triangle t : triangles) {
                if (null != t) {
                    if (t.has2Vertices())
                        return true;
                }
            }
            return false;
        }
    }

    /**
     * A triangle with exactly one vertex left needs two touches to be whole again, which is the
     * case put2VerticesInIfFits handles.
     */
    boolean mayFit2Vertices() {
        for (Triangle t : triangles) {
            if (null != t) {
                if (t.has1Vertex()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Three cases: an initial triangle with two vertices tries to take its lost corner back; an
     * initial triangle with all three tries the touch as the fourth corner against each other
     * slot; after full recognition the first triangle missing one corner that accepts the touch
     * gets it and shares it. Returns true only if the touch was placed.
     */
    boolean putVertexInIfFits(Vertex vertex) {
        Triangle t;
        if (initialTriangleOnly) {
            t = triangles[initialTriangleIndex];
            // No copying to neighbours is needed here, because in initial mode the other three
            // slots are still null.
            if (t.has2Vertices()) {
                return t.putVertexInIfFits(vertex, pattern.getTriangleABCD().get(initialTriangleIndex),
                        config.getMaxDistanceSqr());
            } else if (t.hasAllVertices()) {
                // Each other slot j shares two corners with the initial triangle, and the touch
                // plus those two must match one of slot j's patterns within maxDistanceSqr.
                // Example: with the initial triangle in slot 0, slot 1 is tried with its corners A
                // and C, slot 2 with B and C, slot 3 with A and B; the first slot that matches
                // wins.
                for (int j = 0; j < 4; j++) {
                    if (j == initialTriangleIndex)
                        continue;
                    // check for real topology
                    Vertex[] vertices = getVerticesOfFirstThatOccurInSecond(initialTriangleIndex, j);
                    Vertex v1 = vertices[0];
                    Vertex v2 = vertices[1];
                    TrianglePattern p = findPatternMatchForTriangleIndex(j, vertex, v1, v2, config.getMaxDistanceSqr());
                    if (p != null) {
                        // From here on hasAllVertices, mayFit1Vertex and the fit methods use the
                        // four-triangle rules.
                        initialTriangleOnly = false;
                        if (QuadrangleRecognizer.DEBUG)
                            System.out.println("All 4 found for: " + id);
                        addAllThreeTriangles(initialTriangleIndex, j, vertex, v1, v2, p);
                        return true;
                    }
                }
            }
        } else {
            for (int i = 0; i < 4; i++) {
                t = triangles[i];
                if (null != t) {
                    if (t.has2Vertices()) {
                        // getTriangleABCD().get(i) holds the candidate patterns for slot i, so
                        // each triangle is checked only against its own slot's patterns.
                        boolean fits = t.putVertexInIfFits(vertex, pattern.getTriangleABCD().get(i),
                                config.getMaxDistanceSqr());
                        if (fits) {
                            // The same touch also belongs to two other triangles; copying it keeps
                            // their corners in step.
                            putVertexIntoOtherTwo(vertex, i);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * In initial mode both touches go straight to the initial triangle; afterwards the first
     * triangle left with a single vertex that accepts the pair gets them, and each is copied to
     * the neighbouring triangles.
     */
    public boolean put2VerticesInIfFits(Vertex v1, Vertex v2) {
        if (QuadrangleRecognizer.DEBUG)
            System.out.println("!!!! -------------- try 2 vertices ---------- !!!");
        if (initialTriangleOnly) {
            return triangles[initialTriangleIndex]
                    .put2VerticesInIfFits(v1, v2, pattern.getTriangleABCD().get(initialTriangleIndex),
                            config.getMaxDistanceSqr());
        }
        for (int i = 0; i < 4; i++) {
            Triangle t = triangles[i];
            if (null != t) {
                if (t.has1Vertex()) {

                    boolean fits = t.put2VerticesInIfFits(v1, v2, pattern.getTriangleABCD().get(i),
                            config.getMaxDistanceSqr());
                    if (fits) {
                        putVertexIntoOtherTwo(v1, i);
                        putVertexIntoOtherTwo(v2, i);
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Copies a touch just placed in triangle i into the two other triangles that share that
     * corner, picking the corner role A, B or C from a fixed table per slot. Example: a touch that
     * became corner B of triangle 0 is written as corner A of triangles 2 and 3. Null slots are
     * skipped, and a touch matching none of triangle i's corners changes nothing.
     */
    private void putVertexIntoOtherTwo(Vertex v, int i) {
        Triangle t = triangles[i];
        if (i == 0) {
            if (v.sId == t.getSIdOfA()) {
                if (null != triangles[1]) {
                    setA(triangles[1], v);
                }
                if (null != triangles[3]) {
                    setC(triangles[3], v);
                }
            }
            if (v.sId == t.getSIdOfB()) {
                if (null != triangles[2]) {
                    setA(triangles[2], v);
                }
                if (null != triangles[3]) {
                    setA(triangles[3], v);
                }
            }
            if (v.sId == t.getSIdOfC()) {
                if (null != triangles[1])
                    setC(triangles[1], v);
                if (null != triangles[2])
                    setC(triangles[2], v);
            }
        }

        if (i == 1) {
            if (v.sId == t.getSIdOfA()) {
                if (null != triangles[0]) {
                    setA(triangles[0], v);
                }
                if (null != triangles[3]) {
                    setC(triangles[3], v);
                }
            }
            if (v.sId == t.getSIdOfB()) {
                if (null != triangles[2]) {
                    setB(triangles[2], v);
                }
                if (null != triangles[3]) {
                    setB(triangles[3], v);
                }
            }
            if (v.sId == t.getSIdOfC()) {
                if (null != triangles[0])
                    setC(triangles[0], v);
                if (null != triangles[2])
                    setC(triangles[2], v);
            }
        }

        if (i == 2) {
            if (v.sId == t.getSIdOfA()) {
                if (null != triangles[0]) {
                    setB(triangles[0], v);
                }
                if (null != triangles[3]) {
                    setA(triangles[3], v);
                }
            }
            if (v.sId == t.getSIdOfB()) {
                if (null != triangles[1]) {
                    setB(triangles[1], v);
                }
                if (null != triangles[3]) {
                    setB(triangles[3], v);
                }
            }
            if (v.sId == t.getSIdOfC()) {
                if (null != triangles[0])
                    setC(triangles[0], v);
                if (null != triangles[1])
                    setC(triangles[1], v);
            }
        }

        if (i == 3) {
            if (v.sId == t.getSIdOfA()) {
                if (null != triangles[0]) {
                    setB(triangles[0], v);
                }
                if (null != triangles[2]) {
                    setA(triangles[2], v);
                }
            }
            if (v.sId == t.getSIdOfB()) {
                if (null != triangles[1]) {
                    setB(triangles[1], v);
                }
                if (null != triangles[2]) {
                    setB(triangles[2], v);
                }
            }
            if (v.sId == t.getSIdOfC()) {
                if (null != triangles[0])
                    setA(triangles[0], v);
                if (null != triangles[1])
                    setA(triangles[1], v);
            }
        }

    }

    /**
     * The corner is first relabelled with the touch's sId, then given its position through
     * updateVertex, which is addressed by that sId.
     */
    private void setA(Triangle t, Vertex v) {
        t.setsIdOfA(v.sId);
        t.updateVertex(v.sId, v.x, v.y);
    }

    private void setB(Triangle t, Vertex v) {
        t.setsIdOfB(v.sId);
        t.updateVertex(v.sId, v.x, v.y);
    }

    private void setC(Triangle t, Vertex v) {
        t.setsIdOfC(v.sId);
        t.updateVertex(v.sId, v.x, v.y);
    }

    /**
     * Slot j is built from the matched fourth touch; each remaining slot k is built from the
     * fourth touch plus the two corners it shares with initial slot i. Those two lookups pass
     * Double.MAX_VALUE as the distance limit, since the fourth touch was already accepted through
     * slot j.
     */
    private void addAllThreeTriangles(int i, int j, Vertex vertex, Vertex v1, Vertex v2, TrianglePattern trianglePattern) {
        // add the newly matched triangle, then figure out the patterns of the
        // remaining 2 triangles and add them to the quadrangle as well.
        // Since we know all vertices this should be easy.
        createTriangle(j, vertex, v1, v2, trianglePattern);
        Vertex[] vertices;
        Vertex v;
        for (int k = 0; k < 4; k++) {
            if (k == i || k == j) { // triangle is already here
                continue;
            }
            vertices = getVerticesOfFirstThatOccurInSecond(i, k);
            v = vertices[0];
            Vertex w = vertices[1];
            TrianglePattern p = findPatternMatchForTriangleIndex(k, vertex, v, w, Double.MAX_VALUE);
            createTriangle(k, vertex, v, w, p);

        }
    }

    /**
     * Swaps the first two touches when Math2.isPositive rejects the given order, the same rule
     * findPatternMatchForTriangleIndex uses, so a triangle is built in the order its pattern was
     * matched in.
     */
    private void createTriangle(int j, Vertex v1, Vertex v2, Vertex v3, TrianglePattern trianglePattern) {
        if (Math2.isPositive(v1, v2, v3)) {
            triangles[j] = trianglePattern.createTriangle(v1, v2, v3, config.getOffsets().get(trianglePattern.getId()));
        } else {
            triangles[j] = trianglePattern.createTriangle(v2, v1, v3, config.getOffsets().get(trianglePattern.getId()));
        }
    }

    /**
     * Matches the triple against the patterns listed for slot j, ordering the touches with the
     * same rule as createTriangle.
     */
    private TrianglePattern findPatternMatchForTriangleIndex(int j, Vertex v1, Vertex v2, Vertex v3, double maxDistanceSqr) {
        if (Math2.isPositive(v1, v2, v3)) {
            return Triangle.findPatternMatchForId(
                    v1.x, v1.y, v2.x, v2.y, v3.x, v3.y, -1, pattern.getTriangleABCD().get(j), maxDistanceSqr);
        } else {
            return Triangle.findPatternMatchForId(
                    v2.x, v2.y, v1.x, v1.y, v3.x, v3.y, -1, pattern.getTriangleABCD().get(j), maxDistanceSqr);
        }
    }

    /**
     * Returns, as new Vertex objects, the two corners of triangle i that it shares with triangle
     * j. For every i the table is the same: against the lowest other slot the shared corners are A
     * and C, against the middle one B and C, against the highest A and B. Returns null when i
     * equals j or either is outside 0 to 3.
     */
    private Vertex[] getVerticesOfFirstThatOccurInSecond(int i, int j) {
        Triangle t = triangles[i];
        if (i == 0) {
            if (j == 1) {
                return new Vertex[]{
                        new Vertex(t.getSIdOfA(), t.getA()),
                        new Vertex(t.getSIdOfC(), t.getC())};
            }
            if (j == 2) {
                return new Vertex[]{
                        new Vertex(t.getSIdOfB(), t.getB()),
                        new Vertex(t.getSIdOfC(), t.getC())
                };

            }

            if (j == 3) {
                return new Vertex[]{
                        new Vertex(t.getSIdOfA(), t.getA()),
                        new Vertex(t.getSIdOfB(), t.getB())
                };

            }
        }
        if (i == 1) {
            if (j == 0) {
                return new Vertex[]{
                        new Vertex(t.getSIdOfA(), t.getA()),
                        new Vertex(t.getSIdOfC(), t.getC())
                };

            }
            if (j == 2) {
                return new Vertex[]{
                        new Vertex(t.getSIdOfB(), t.getB()),
                        new Vertex(t.getSIdOfC(), t.getC())
                };

            }

            if (j == 3) {
                return new Vertex[]{
                        new Vertex(t.getSIdOfA(), t.getA()),
                        new Vertex(t.getSIdOfB(), t.getB())
                };

            }
        }
        if (i == 2) {
            if (j == 0) {
                return new Vertex[]{
                        new Vertex(t.getSIdOfA(), t.getA()),
                        new Vertex(t.getSIdOfC(), t.getC())
                };

            }
            if (j == 1) {
                return new Vertex[]{
                        new Vertex(t.getSIdOfB(), t.getB()),
                        new Vertex(t.getSIdOfC(), t.getC())
                };

            }

            if (j == 3) {
                return new Vertex[]{
                        new Vertex(t.getSIdOfA(), t.getA()),
                        new Vertex(t.getSIdOfB(), t.getB())
                };

            }

        }
        if (i == 3) {
            if (j == 0) {
                return new Vertex[]{
                        new Vertex(t.getSIdOfA(), t.getA()),
                        new Vertex(t.getSIdOfC(), t.getC())
                };

            }
            if (j == 1) {
                return new Vertex[]{
                        new Vertex(t.getSIdOfB(), t.getB()),
                        new Vertex(t.getSIdOfC(), t.getC())
                };

            }
            if (j == 2) {
                return new Vertex[]{
                        new Vertex(t.getSIdOfA(), t.getA()),
                        new Vertex(t.getSIdOfB(), t.getB())
                };

            }

        }
        return null;
    }

    /**
     * Counts from most to fewest: 4 when complete, 0 when empty, then 3 if any triangle is whole,
     * 2 if any has two, otherwise 1. Example: after full recognition one finger lifts; the
     * triangle without that touch is still whole, so the result is 3. In initial mode a triangle
     * with a single vertex reports its own count first.
     */
    public int getNumberOfVertices() {
        if (hasAllVertices()) {
            return 4;
        }
        if (!hasAtLeastOneVertex()) {
            return 0;
        }
        if (initialTriangleOnly) {
            for (Triangle t : triangles) {
                if (null != t) {
                    if (t.has1Vertex()) {
                        return t.getNumberOfVertices();
                    }
                }
            }
        }
        for (Triangle t : triangles) {
            if (t != null) {
                if (t.hasAllVertices()) {
                    return 3;
                }
            }
        }
        for (Triangle t : triangles) {
            if (t != null) {
                if (t.has2Vertices()) {
                    return 2;
                }
            }
        }
        return 1;
    }

    /**
     * Collects the distinct touch ids of all triangles, skipping -1 entries, and stops early once
     * four are found; the array order follows the HashSet and is not fixed.
     */
    public long[] getVertexSIds() {
        Set<Long> sIds = new HashSet<>();

        for (Triangle t : triangles) {
            if (null != t) {
                for (long sId : t.getVertexSIds()) {
                    if (-1 != sId) {
                        sIds.add(sId);
                    }
                }
                if (sIds.size() == 4)
                    break;
            }
        }
        long[] sIdsArray = new long[sIds.size()];
        int i = 0;
        for (long sId : sIds) {
            sIdsArray[i++]=sId;
        }
        return sIdsArray;
    }

    /**
     * Example: an initial triangle with three touches gives 4 - 3 = 1.
     */
    public int getNumberOfMissingVertices() {
        return 4-getNumberOfVertices();
    }


}
