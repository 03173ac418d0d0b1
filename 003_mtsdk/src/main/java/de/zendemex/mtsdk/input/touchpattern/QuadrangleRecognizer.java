/*
 * Recognizes four-touch markers from individual touch points and keeps them current. Each new
 * touch is first offered to quadrangles that are missing vertices, either alone or paired with
 * another free touch. Only if none takes it is the touch combined with pairs of nearby free
 * touches and scored against every triangle slot of every configured QuadranglePattern. The
 * closest match within the distance limit becomes a new Quadrangle in initial mode: its three
 * touches leave the free pool, are mapped to it and are cancelled as plain touches.
 */
package de.zendemex.mtsdk.input.touchpattern;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class QuadrangleRecognizer extends GeometryRecognizer<Quadrangle> {

    /**
     * Boolean.getBoolean reads the system property of this name and is true only when it equals
     * "true", ignoring case.
     */
    static boolean DEBUG = Boolean.getBoolean("quadrangle-recognizer.debug");

    protected QuadrangleRecognizer(PatternConfig config) {
        super(config);
    }

    /**
     * Quadrangle updates need no extra processing here and go straight to listeners.
     */
    @Override
    protected void processUpdatedGeometry(Quadrangle quadrangle) {
        fireGeometryUpdate(quadrangle);
    }

    @Override
    protected void checkIfVertexFits(Vertex vertex) {
        if (lookForQuadrangleThatFitsVertex(vertex))
            return;

        lookForNewQuadrangle(vertex);
    }

    /**
     * Tries each incomplete quadrangle in turn and stops at the first that accepts the touch. If
     * the single-touch attempt fails, the else branch still tries pairing, because the &&
     * condition is false when putVertexInIfFits returns false. Pairing combines the new touch with
     * every other touch in vertices.
     */
    private boolean lookForQuadrangleThatFitsVertex(Vertex vertex) {
        Quadrangle reappeared = null;
        List<Long> reappearedVertices = new ArrayList<>(2);
        loop:
        for (Quadrangle q : geometriesWithMissingVertices) {
            assert !q.hasAllVertices();
            if (q.mayFit1Vertex() && q.putVertexInIfFits(vertex)) {
                reappeared = q;
                reappearedVertices.add(vertex.sId);
                break;
            } else if (q.mayFit2Vertices()) {
                for (Vertex v1 : vertices.values()) {
                    if (vertex.sId == v1.sId)
                        continue;
                    if (q.put2VerticesInIfFits(vertex, v1)) {
                        reappeared = q;
                        reappearedVertices.add(vertex.sId);
                        reappearedVertices.add(v1.sId);
                        // The label leaves both loops at once; a plain break would only leave the
                        // inner loop and go on to the next quadrangle.
                        break loop;
                    }
                }
            }
        } // end loop over q

        // The update is fired before handleReappearedTouchInGeometry receives the one or two ids
        // that were placed.
        if (null != reappeared) {
            fireGeometryUpdate(reappeared);
            handleReappearedTouchInGeometry(reappeared, reappearedVertices);
            return true;
        }
        return false;
    }

    /**
     * Considers each pair of free touches that are usable for new triangles and lie within the
     * maximum side length of the new touch and of each other.
     */
    private void lookForNewQuadrangle(Vertex v) {
        Candidate candidate = new Candidate();

        for (Vertex v1 : vertices.values()) {
            if (vertexNOTGoodForNewTriangles(v1) ||
                    v1.sId == v.sId ||
                    v.distanceSqrTo(v1) > config.getMaxSideLengthSqr()) {
                continue;
            }
            for (Vertex v2 : vertices.values()) {
                if (vertexNOTGoodForNewTriangles(v2) ||
                        v2.sId == v.sId ||
                        v.distanceSqrTo(v2) > config.getMaxSideLengthSqr() ||
                        v1.distanceSqrTo(v2) > config.getMaxSideLengthSqr()) {
                    continue;
                }
                // Stopping when v2 reaches v1 visits each unordered pair once, given both loops
                // walk vertices in the same order; v1 always passes the inner filters, so this
                // break is reached.
                if (v1.sId == v2.sId) {
                    break;
                }
                // Orders the triple by Math2.isPositive, the same rule Quadrangle uses, before
                // matching.
                if (Math2.isPositive(v, v1, v2)) {
                    findPatternMatch(v, v1, v2, candidate);
                } else {
                    findPatternMatch(v, v2, v1, candidate);
                }
            }
        }
        // okToAcceptAnother has the final say on the pattern id, so even the best match may be
        // dropped.
        if (null != candidate.quadranglePattern && okToAcceptAnother(candidate.quadranglePattern.getId()))
            newFromCandidate(candidate);
    }

    /**
     * Every slot of every configured pattern is scored into the same candidate, so it ends as the
     * best match overall.
     */
    private Candidate findPatternMatch(Vertex v1, Vertex v2, Vertex v3, Candidate candidate) {
        for (QuadranglePattern qp : config.getQuadranglePatterns()) {
            // for recognition of a new quadrangle it is very important
            // to check all 4 triangles for a possible match!
            for (int i = 0; i < 4; i++) {
                List<TrianglePattern> triangles = qp.getTriangleABCD().get(i);
                checkTrianglePatterns(v1, v2, v3, candidate, qp, triangles, i);
            }
        }
        return candidate;
    }

    private void checkTrianglePatterns(Vertex v1, Vertex v2, Vertex v3, Candidate candidate,
                                       QuadranglePattern qp, List<TrianglePattern> triangles, int triangleIndex) {
        double d;
        for (TrianglePattern p : triangles) {
            d = p.distanceSqrToAllPermutations(v1.x, v1.y, v2.x, v2.y, v3.x, v3.y);
            // Only matches within maxDistanceSqr are offered to the candidate.
            if (d <= config.getMaxDistanceSqr()) {
                candidate.update(d, triangleIndex, p, qp, v1, v2, v3);
            }
        }
    }

    /**
     * The touches leave the free pool first, so later searches do not reuse them; the new
     * quadrangle joins the missing-vertex list because it starts with only three of its four
     * corners.
     */
    private void newFromCandidate(Candidate candidate) {
        vertices.remove(candidate.v1.sId);
        vertices.remove(candidate.v2.sId);
        vertices.remove(candidate.v3.sId);
        Quadrangle q = new Quadrangle(
                candidate.v1, candidate.v2, candidate.v3,
                candidate.triangleIndex, candidate.trianglePattern,
                candidate.quadranglePattern, config);
        geometryForVertexIds.put(candidate.v1.sId, q);
        geometryForVertexIds.put(candidate.v2.sId, q);
        geometryForVertexIds.put(candidate.v3.sId, q);
        geometriesWithMissingVertices.add(q);
        fireGeometryAdd(q);

        fireCancelTouch(candidate.v1.sId, q.getSId());
        fireCancelTouch(candidate.v2.sId, q.getSId());
        fireCancelTouch(candidate.v3.sId, q.getSId());

        if (DEBUG) {
            System.out.println(String.format(Locale.US, "------- dist:%.0f rot:%.0f\u00c2\u00b0 found:%d",
                    Math.sqrt(candidate.distSqr),
                    q.getRotation(),
                    candidate.trianglePattern.getId()));
            for (int i = 0; i < candidate.distSqrList.size(); i++) {
                double d = candidate.distSqrList.get(i);
                // Distances are squared, so the factor 1.2 * 1.2 keeps entries up to 1.2 times the
                // best distance. Example: best distSqr 100, distance 10, prints entries with d up
                // to 144, distance 12.
                if (candidate.distSqr * 1.2 * 1.2 < d)
                    continue;
                System.out.printf("d:%f; tId: %d, qId: %d\n", d, candidate.trianglePatternIdList.get(i),
                        candidate.quadranglePatternIdList.get(i));
            }
        }
    }

    /**
     * Holds the closest triangle match seen so far; distSqr starts at Double.MAX_VALUE, so the
     * first match offered is always taken.
     */
    private static class Candidate {
        double distSqr = Double.MAX_VALUE;
        int triangleIndex = -1;
        QuadranglePattern quadranglePattern = null;
        TrianglePattern trianglePattern = null;

        private Vertex v1;
        private Vertex v2;
        private Vertex v3;

        LinkedList<Double>  distSqrList;
        LinkedList<Long>       trianglePatternIdList;
        LinkedList<Long> quadranglePatternIdList;
        /**
         * The three history lists exist only in debug mode, and update writes to them only then.
         */
        Candidate() {
            if (DEBUG) {
                this.distSqrList = new LinkedList<>();
                this.trianglePatternIdList = new LinkedList<>();
                this.quadranglePatternIdList = new LinkedList<>();
            }
        }

        void update(double distSqr, int triangleIndex, TrianglePattern trianglePattern,
                    QuadranglePattern quadranglePattern, Vertex v1, Vertex v2, Vertex v3) {
            if (DEBUG) {
                this.distSqrList.addFirst(distSqr);
                this.trianglePatternIdList.addFirst(trianglePattern.getId());
                this.quadranglePatternIdList.addFirst(quadranglePattern.getId());
            }
            // Only a strictly larger distance is ignored, so on a tie the later match replaces the
            // earlier one. Example: stored 4.0, offered 4.0, the new match is kept.
            if (this.distSqr < distSqr)
                return;
            this.distSqr = distSqr;
            this.triangleIndex = triangleIndex;
            this.trianglePattern = trianglePattern;
            this.quadranglePattern = quadranglePattern;
            this.v1 = v1;
            this.v2 = v2;
            this.v3 = v3;
        }
    }

}
