package de.zendemex.mtsdk.plugin.physics.pngtracer;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Vector;

public final class DouglasPeucker {

    /**
     * simplifies a polyline in a clever (multi-line-semantics!) way
     * 
     * @param vertices
     * @param tolerance
     * @return vertices in simplified (readable for the rest of the functions)
     *         form.
     */
    public Point2D.Double[] simplify( Point2D.Double[] vertices, double tolerance ) {
        // Needs at least one vertex, because vertices[0] is read unconditionally.
        int n = vertices.length;
        Point2D.Double[] vt = new Point2D.Double[n];
        int[] mk = new int[n];

        Arrays.fill(mk, 0);
        double epsLim = tolerance;
        // tolerance^2 because of later mini enhances
        double esq = epsLim * epsLim;

        // Roughly preparing points by comparing distance between them. Thus the
        // two vertices
        // or precisely pairs of vertices won't occur again in the 'final'
        // vector
        Vector<Point2D.Double> sv = new Vector<Point2D.Double>();
        int k = 0;
        int pv = 0;
        vt[k++] = vertices[0];
        for (int i = 1; i < n; ++i) {
            // Drops points closer than the tolerance to the last kept point. Example: with
            // tolerance 2 and (0,0) kept, (1,1) has distSq 2 < 4 and is dropped.
            if (vertices[i].distanceSq(vertices[pv]) < esq) {
                continue;
            }
            vt[k++] = vertices[i];
            pv = i;
        }
        // The last input point is always kept, even when it lies within the tolerance of the
        // previous kept point.
        if (pv < n - 1) {
            vt[k++] = vertices[n - 1];
        }
        // Both ends are pre-marked, so they always survive simplification.
        mk[k - 1] = 1; // mark the last point
        mk[0] = 1; // marker needed since both have the same coordinates

        // now: simplify with DP
        simplifyR(epsLim, vt, 0, k - 1, mk);

        // simplified, now it's time to collect all marked pairs
        for (int i = 0; i < k; ++i) {
            if (mk[i] == 1) {
                sv.add(vt[i]);
            }
        }
        Point2D.Double[] result = new Point2D.Double[sv.size()];
        sv.copyInto(result);
        return result;
    }

    /**
     * Marks the farthest point between j and k if its squared distance from segment vt[j]-vt[k]
     * exceeds epsLim squared, then recurses on both sides of it. The endpoints are expected to be
     * marked already.
     */
    private void simplifyR( double epsLim, Point2D.Double[] vt, int j, int k, int[] mk ) {
        if (k < j + 1) { // it's a semantic problem, if the two vertices are
                         // used in two different polys
            return;
        }
        // New approach: Search for nearest line segment
        // Distance between nearest vertex and nearest line segment formed
        // by two neighbouring vertices of this nearest vertice.
        // Since the nearest vertice shouldn't be "removed" we have to look two
        // times
        // for the nearest vertice due to the line segment containing it and the
        // near
        // predecessor.
        // --> So each vertice can be "reached" and no vertice can be wrongly
        // marked as
        // a -not- important one.

        int maxi = j;
        double maxd2 = 0;
        double esq = epsLim * epsLim;

        Point2D.Double u = this.sub(vt[k], vt[j]); // segment direction vector
        double cu = this.dot(u, u); // segment length squared

        for (int i = j + 1; i < k; ++i) {
            Point2D.Double w = this.sub(vt[i], vt[j]); // vector from vj to
                                                       // current vt[i]
            double cw = this.dot(w, u); // dot(v_j_to_vi, u) - det of u and v
            double dv2; // dist of current i'th vertice to line segm

            // cw/cu is the projection parameter. At or below 0 the nearest point is vt[j], at or
            // above 1 it is vt[k], and otherwise it lies on the segment.
            if (cw <= 0) { // vj nearest to current i'th vertice
                dv2 = vt[i].distanceSq(vt[j]);
            }
            else if (cu <= cw) { // vk nearest to current i'th vertice
                dv2 = vt[i].distanceSq(vt[k]);
            }
            else {
                // Example: with vt[j] = (0,0), vt[k] = (4,0) and vt[i] = (1,2), cu is 16, cw is 4,
                // b is 0.25, pb is (1,0) and dv2 is 4.
                double b = cw / cu; // dist of vb from v_j
                Point2D.Double pb = this.sub(vt[j], times(u, -b));
                dv2 = vt[i].distanceSq(pb); // distance of current vi from
                                            // line-segment formed by vj and
                                            // vk
            }

            // get max
            if (dv2 <= maxd2) {
                continue;
            }
            maxi = i;
            maxd2 = dv2;

        }
        // Squared values are compared. With tolerance 1, dv2 = 4 exceeds esq = 1, so the point is
        // kept.
        if (maxd2 > esq) {
            // distance of nearest vertice to nearest segment higher than epslim
            // so it has to be marked
            mk[maxi] = 1;
            // recursion
            simplifyR(epsLim, vt, j, maxi, mk);
            simplifyR(epsLim, vt, maxi, k, mk);
        }
        // else: recursion won't go on and the segment will be discarded cuz
        // epslim > distance
    }

    // point helper functions | not the most efficient way of doing this, but
    // cleaner than to directly
    // handle with x- and y-coordinate of a point
    private Point2D.Double times( Point2D.Double p, double s ) {
        return new Point2D.Double(p.x * s, p.y * s);
    }

    private Point2D.Double sub( Point2D.Double p1, Point2D.Double p2 ) {
        return new Point2D.Double(p1.x - p2.x, p1.y - p2.y);
    }

    private double dot( Point2D.Double p1, Point2D.Double p2 ) {
        return p1.x * p2.x + p1.y * p2.y;
    }
}
