/*
 * Splits a polygon into convex pieces. convert turns the Point2D vertices into Vec2 and runs
 * validate. Only when validate returns "all_good" does it run decompose and store the pieces in
 * deco, which getDecomposition and printDecomposition read; any other result leaves deco null.
 * decompose takes the first queued polygon and cuts it at its first concave vertex, using a ray
 * through that vertex to the nearest other edge, until every queued piece is convex. The geometric
 * helpers share the EPSILON tolerance of 0.001 for point equality, segment containment and
 * collinearity.
 */
package de.zendemex.mtsdk.plugin.physics.pngtracer;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Vector;

import org.jbox2d.common.Vec2;

/** 
 * square- and rhombus-shaped objects fail to fulfill convexDecomposition. 
 * JBox2D/Box2D only supports strict convex decompositions.
 * this results in openspots between certain subshapes in these rhomb-cases
 * 
 * this kind of convex decomposition is only applicable if at least 1 vertex
 * within the polygon is concave. otherwise difficulties regarding the
 * validation of the shape turn up as the algorithm splits a polygon constantly
 */
public final class ConvexDecomposition {

    /**
     * Result of the last convert call: null before any call and after a failed validation,
     * otherwise the list of convex vertex lists.
     */
    private Vector<Vector<Vec2>> deco;

    // Value used to compare coordinates
    // during the convex computations
    final float EPSILON = 1e-3f;

    /**
     * Each constant's i equals its ordinal, so validate can keep an int code and map it back with
     * values()[code].name(); reordering the constants would break that mapping.
     */
    private enum Error {
        vertex_processing_error(0), overlapping_edges(1), vertex_order_not_cw(2), overlapping_and_not_cw(3), all_good(4);

        final int i;

        Error( int i ) {
            this.i = i;
        }
    }

    public void convert( Point2D.Double[] vert ) {
        Vector<Vec2> vec = new Vector<Vec2>();
        // convexdecomposition takes Vec2 so for convenience just convert
        // Point2D to Vec2
        int n = vert.length;
        for (int i = 0; i < n; ++i) {
            Vec2 v = new Vec2((float) vert[i].x, (float) vert[i].y);
            vec.add(v);
        }
        // Validation comes first because decompose finds concave vertices only by the sign of det,
        // which depends on the vertex order that validate checks; the result is compared with the
        // name of Error.all_good.
        String validation = validate(vec);
        if (validation != "all_good") {
            System.err.println("validation failed! " + validation);
            deco = null;
            return;
        }
        System.out.println("shape-validation - > " + validation);
        System.out.println("decomposing ...");
        deco = decompose(vec);
        System.out.println("... successfully");
    }

    /**
     * 
     * @return the computed decomposition of the shape or null if something
     *         wrong happened
     */
    public Vector<Vector<Vec2>> getDecomposition() {
        return deco;
    }

    /**
     * prints out the subshapes of the decomposition
     */
    public void printDecomposition() {
        if (deco == null || deco.isEmpty()) {
            System.out.println("no polygons here");
            return;
        }
        System.out.println("subshapes");
        for (Vector<Vec2> shape : deco) {
            System.out.println("subshape " + deco.indexOf(shape));
            for (Vec2 vec : shape) {
                System.out.println(vec);
            }
        }
    }

    /**
     * Works on a queue seeded with the whole polygon. A polygon with no negative-det turn moves to
     * the result; otherwise its two halves are appended and it is dropped. The loop ends once
     * every queued piece is convex.
     */
    private Vector<Vector<Vec2>> decompose( Vector<Vec2> verts ) {
        Vector<Vector<Vec2>> figsVec = new Vector<Vector<Vec2>>(); // here are all
        Vector<Vector<Vec2>> queue = new Vector<Vector<Vec2>>(); // the subpolys
        queue.add(verts);
        int hIdx = 0;
        int kIdx = 0;
        Vec2 hitV = null;
        while (!queue.isEmpty()) {
            int n;
            Vector<Vec2> vec = queue.firstElement();
            n = vec.size();
            boolean isConvex = true;
            for (int i = 0; i < n; ++i) {
                // indices for vertices to get
                int cur = i;
                // Indices wrap around, e.g. with n = 5 and i = 4, nxt is 0 and nxt2 is 1.
                int nxt = i < n - 1 ? i + 1 : (i + 1) - n; // cycle
                int nxt2 = i < n - 2 ? i + 2 : (i + 2) - n;
                // the 3 vertices
                Vec2 p1 = vec.get(cur);
                Vec2 p2 = vec.get(nxt);
                Vec2 p3 = vec.get(nxt2);

                float d = det(p1, p2, p3);
                // A negative determinant marks p2 as a concave vertex; the cut follows the ray
                // from p1 through p2.
                if (d < 0) {
                    isConvex = false; // the shape should have been split
                    // we try to find the edge which is nearest to p2
                    float minLen = Float.MAX_VALUE;
                    int j;
                    for (j = 0; j < n; ++j) {
                        // The edges starting at p1 and p2 meet the ray at its own vertices, so
                        // they are not candidates.
                        if (j == cur || j == nxt) // just skip
                            continue;
                        int jCur = j;
                        int jNext = j < n - 1 ? j + 1 : 0; // cycle
                        Vec2 v1 = vec.get(jCur);
                        Vec2 v2 = vec.get(jNext);
                        Vec2 v = castRay(p1, p2, v1, v2);
                        if (v != null) {
                            float dx = p2.x - v.x;
                            float dy = p2.y - v.y;
                            float t = dx * dx + dy * dy;
                            // The hit nearest to p2, by squared distance, is kept so that the cut
                            // crosses no other edge; hIdx, kIdx and hitV then hold the hit edge
                            // and the hit point.
                            if (t < minLen) {
                                // new nearest edge/vertex
                                hIdx = jCur;
                                kIdx = jNext;
                                hitV = v;
                                minLen = t;
                            }
                        }
                    }
                    // For a concave vertex the ray beyond p2 points into the polygon, so some edge
                    // has to be hit.
                    if (minLen == Float.MAX_VALUE)
                        // should never happen
                        throw new IllegalStateException("fuckup!");
                    Vector<Vec2> vec1 = new Vector<Vec2>();
                    Vector<Vec2> vec2 = new Vector<Vec2>();
                    int edgeStart = hIdx;
                    int edgeEnd = kIdx;
                    Vec2 v1, v2;
                    v1 = vec.get(edgeStart);
                    v2 = vec.get(edgeEnd);
                    // hitV goes into each half unless it coincides within EPSILON with the
                    // hit-edge endpoint that this half already gets, which would duplicate a
                    // vertex.
                    if (!testPoints(hitV, v2)) {
                        vec1.add(hitV);
                    }
                    if (!testPoints(hitV, v1)) {
                        vec2.add(hitV);
                    }
                    hIdx = -1;
                    // walk backwards from the concave vertex to the hit edge
                    for (kIdx = cur; kIdx != edgeEnd; kIdx = kIdx - 1 >= 0 ? kIdx - 1 : n - 1) {
                        vec1.add(vec.get(kIdx));
                        hIdx = kIdx;
                    }
                    // If cur already equals edgeEnd, the loop adds nothing and hIdx stays -1,
                    // which ends in this exception.
                    if (!(hIdx >= 0 && hIdx < n)) {
                        throw new IllegalStateException("error in 1st while");
                    }
                    // edgeEnd is appended only if it does not lie on the segment from the last
                    // walked vertex to p1, which keeps a collinear vertex out.
                    if (!isInSegment(v2.x, v2.y, vec.get(hIdx).x, vec.get(hIdx).y, p1.x, p1.y)) {
                        vec1.add(vec.get(kIdx));
                    }
                    // After reversing, vec1 runs edgeEnd, ..., cur, hitV, in the original winding
                    // direction.
                    Collections.reverse(vec1);
                    hIdx = -1;
                    // walk forwards from the next vertex to the hit edge
                    for (kIdx = nxt; kIdx != edgeStart; kIdx = kIdx + 1 > n - 1 ? 0 : kIdx + 1) {
                        vec2.add(vec.get(kIdx));
                        hIdx = kIdx;
                    }
                    if (!(hIdx >= 0 && hIdx < n)) {
                        throw new IllegalStateException("error in 2nd while");
                    }
                    // The loop exits only at kIdx == edgeStart; edgeStart is appended unless it
                    // lies on the segment from the last walked vertex to p2.
                    if (kIdx == edgeStart && !isInSegment(v1.x, v1.y, vec.get(hIdx).x, vec.get(hIdx).y, p2.x, p2.y)) {
                        vec2.add(vec.get(kIdx));
                    }
                    // The halves go to the back and the split polygon at index 0 is removed; break
                    // abandons the scan of vec, which has been replaced.
                    queue.add(vec1);
                    queue.add(vec2);
                    queue.remove(0); // splitted one
                    break;
                }
            }
            // Still true only when all n consecutive triples had a non-negative det.
            if (isConvex) {
                // add to results
                figsVec.add(queue.remove(0));
            }
        }
        return figsVec;
    }

    /**
     * For each edge (i, next) it checks that at least one other vertex has a positive det and that
     * the edge crosses no non-adjacent edge. Both findings are combined at the end, e.g. a convex
     * polygon given in the opposite order, with no crossings, yields vertex_order_not_cw.
     */
    public String validate( Vector<Vec2> vertices ) {
        int n = vertices.size();
        int ret = Error.all_good.i;
        boolean noPositiveEdge = false;

        for (int i = 0; i < n; ++i) {
            int next = i < n - 1 ? i + 1 : 0; // cycle
            int prev = i > 0 ? i - 1 : n - 1; // cycle pretending the vertices
                                              // would be in cw
            boolean hasPositive = false;
            for (int j = 0; j < n; ++j) {
                if (j == i || j == next)
                    continue;
                // Once one positive vertex is found, the det tests for this edge stop.
                if (!hasPositive) {
                    float d = det(vertices.get(i), vertices.get(next), vertices.get(j));
                    if (d > 0) {
                        hasPositive = true;
                    }
                }
                // Edges prev and next share a vertex with edge i and would always meet there, so
                // they are not tested.
                if (j != prev) {
                    int jNext = j < n - 1 ? j + 1 : 0; // cycle
                    if (testSegment(vertices.get(i), vertices.get(next), vertices.get(j), vertices.get(jNext)) != null) {
                        ret = Error.overlapping_edges.i; // dont stop validating
                                                         // here to make sure
                                                         // whether the vertices
                                                         // are cw or ccw
                    }
                }
            }
            if (hasPositive == false) {
                noPositiveEdge = true;
            }
        }
        if (noPositiveEdge) {
            if (ret == Error.overlapping_edges.i) {
                ret = Error.overlapping_and_not_cw.i;
            }
            else {
                ret = Error.vertex_order_not_cw.i;
            }
        }
        return Error.values()[ret].name();
    }

    /**
     * Intersects the lines through v1-v2 and v3-v4, with a as the parameter along v1->v2, and
     * keeps the point only if it lies on both segments. E.g. v1=(0,0), v2=(2,0), v3=(1,-1),
     * v4=(1,1) gives t7=-4, a=0.5 and the point (1,0). Parallel or collinear edges make t7 zero,
     * so the coordinates become infinite or NaN, the range checks fail and null is returned.
     */
    private Vec2 testSegment( Vec2 v1, Vec2 v2, Vec2 v3, Vec2 v4 ) {
        float t1 = v3.x - v1.x;
        float t2 = v3.y - v1.y;
        float t3 = v2.x - v1.x;
        float t4 = v2.y - v1.y;
        float t5 = v4.x - v3.x;
        float t6 = v4.y - v3.y;
        float t7 = t4 * t5 - t3 * t6;
        float a = (t5 * t2 - t6 * t1) / t7;
        float px = v1.x + a * t3;
        float py = v1.y + a * t4;
        boolean b1 = isInSegment(px, py, v1.x, v1.y, v2.x, v2.y);
        boolean b2 = isInSegment(px, py, v3.x, v3.y, v4.x, v4.y);
        if (b1 && b2) {
            return new Vec2(px, py);
        }
        else {
            return null;
        }
    }

    /**
     * Points count as equal when both coordinate differences are below EPSILON.
     */
    private boolean testPoints( Vec2 v1, Vec2 v2 ) {
        float dx = v2.x >= v1.x ? v2.x - v1.x : v1.x - v2.x;
        float dy = v2.y >= v1.y ? v2.y - v1.y : v1.y - v2.y;
        return dx < EPSILON && dy < EPSILON;
    }

    /**
     * Uses the same line intersection as testSegment, but the first check asks whether v2 lies
     * between v1 and the hit, so only hits at or beyond v2 along the ray count; the hit must still
     * lie on segment v3-v4.
     */
    private Vec2 castRay( Vec2 v1, Vec2 v2, Vec2 v3, Vec2 v4 ) {
        float t1 = v3.x - v1.x;
        float t2 = v3.y - v1.y;
        float t3 = v2.x - v1.x;
        float t4 = v2.y - v1.y;
        float t5 = v4.x - v3.x;
        float t6 = v4.y - v3.y;
        float t7 = t4 * t5 - t3 * t6;
        float a = (t5 * t2 - t6 * t1) / t7;
        float px = v1.x + a * t3;
        float py = v1.y + a * t4;
        boolean b1 = isInSegment(v2.x, v2.y, v1.x, v1.y, px, py);
        boolean b2 = isInSegment(px, py, v3.x, v3.y, v4.x, v4.y);
        if (b1 && b2) {
            return new Vec2(px, py);
        }
        else {
            return null;
        }
    }

    /**
     * Bounding-box test with EPSILON slack that accepts either order of the endpoints, e.g. x1=3,
     * x2=1 accepts px from 0.999 to 3.001, followed by the collinearity check in isOnEdge.
     */
    private boolean isInSegment( float px, float py, float x1, float y1, float x2, float y2 ) {
        boolean b1 = x1 + EPSILON >= px && px >= x2 - EPSILON || x1 - EPSILON <= px && px <= x2 + EPSILON;
        boolean b2 = y1 + EPSILON >= py && py >= y2 - EPSILON || y1 - EPSILON <= py && py <= y2 + EPSILON;
        return b1 && b2 && isOnEdge(px, py, x1, y1, x2, y2);
    }

    /**
     * For edges wider than EPSILON in x, it compares py with the line's y at px, e.g. (0,0)-(2,2)
     * at px=1 expects y=1 and accepts |py-1| < 0.001; the else branch avoids dividing by a
     * near-zero x extent.
     */
    private boolean isOnEdge( float px, float py, float x1, float y1, float x2, float y2 ) {
        boolean b1, b2;
        if (x2 - x1 > EPSILON || x1 - x2 > EPSILON) {
            float a = (y2 - y1) / (x2 - x1);
            float possibleY = a * (px - x1) + y1;
            float diff = 0;
            if (possibleY > py) {
                diff = possibleY - py;
            }
            else {
                diff = py - possibleY;
            }
            b1 = diff < EPSILON;
            return b1;
        }
        else {
            b2 = px - x1 < EPSILON || x1 - px < EPSILON;
            return b2;
        }
    }

    /**
     * Twice the signed area of the triangle v1 v2 v3, e.g. (0,0),(1,0),(0,1) gives 1; the sign
     * tells on which side of v1->v2 the point v3 lies, and zero means collinear.
     */
    private float det( Vec2 v1, Vec2 v2, Vec2 v3 ) {
        return v1.x * v2.y + v2.x * v3.y + v3.x * v1.y - v1.y * v2.x - v2.y * v3.x - v3.y * v1.x;
    }

}
