package de.zendemex.mtsdk.input.touchpattern;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Locale;

/**
 * Tracks one touch triangle matched to a TrianglePattern. Slots A, B and C each hold a vertex sId,
 * or -1 once the vertex is removed; a removed vertex keeps its last position. Side a is BC, b is
 * CA and c is AB, as in the pattern.
 */
class Triangle implements Geometry {

    /**
     * Shared by all instances; each constructor call takes the next value.
     */
    private static long triangleSIds = 1;

    private long id;
    private long sId;
    private Point2D centerInPixel = new Point2D.Double();

    private long sIdOfA;
    private long sIdOfB;
    private long sIdOfC;
    private Point2D A = new Point2D.Double();
    private Point2D B = new Point2D.Double();
    private Point2D C = new Point2D.Double();

    private final double a;
    private final double b;
    private final double c;
    private final double tA;
    private final double tB;
    private final double tC;

    private final TrianglePattern pattern;

    private double previousRotation;

    /**
     * is filled with the time in milliseconds (derived from System.nanoTime) when this Triangle is not near over from its Pattern anymore.<br>
     * is 0 if this Triangle is "near over" from its Pattern.<br>
     */
    private long toFarAwayFromPatternSince;

    private double rotationOffsetA;
    private double rotationOffsetB;
    private double rotationOffsetC;

    private Point2D centerCoordinatesA;
    private Point2D centerCoordinatesB;
    private Point2D centerCoordinatesC;

    private boolean moveThreeOnly = false;
    private boolean rotateThreeOnly = false;

    /**
     * Coordinates are copied into this triangle's own points. The offset id must equal the pattern
     * id, but that is only checked when assertions are enabled.
     */
    Triangle(long id, Vertex A, Vertex B, Vertex C, Offset offset, TrianglePattern pattern) {

        this.pattern = pattern;

        assert id == offset.getId();
        this.id = id;

        // -1 marks an absent vertex throughout this class, so real vertex sIds are expected to be
        // non-negative.
        sIdOfA = A.sId;
        sIdOfB = B.sId;
        sIdOfC = C.sId;

        this.A.setLocation(A.x, A.y);
        this.B.setLocation(B.x, B.y);
        this.C.setLocation(C.x, C.y);

        tA = offset.getTa();
        tB = offset.getTb();
        tC = offset.getTc();

        a = pattern.getA();
        b = pattern.getB();
        c = pattern.getC();

        // Must follow the assignment of a, b and c, which both offset calculations read.
        calcRotationOffsets(offset);

        // might be improved if the sIdOfA sIdOfB and sIdOfC is used to generate an unique long larger then max int
        // for that the triangle would have to handle the extra case when only 2 vertices are available ...
        sId = triangleSIds++ % Integer.MAX_VALUE; // never use value larger then int
        // The counter is a long and turns negative only after passing Long.MAX_VALUE; it then
        // restarts at 0.
        if (triangleSIds < 0) {
            triangleSIds = 0;
        }

        // Both need the vertices, tA to tC and the pattern sides set above.
        calcCenterFromVertices();
        calcCenterCoordinates();

    }


    private void calcCenterCoordinates() {
        // Each call rotates the arguments so that the first side named (a, then b, then c) plays
        // the role of side a. updateVertex reads the result as (distance along that side from its
        // start vertex, distance perpendicular to it) to rebuild the center from the two vertices
        // on that side.
        centerCoordinatesA = Math2.pointTrilinarCoordinates_to_sideAOrthogonal(tA, tB, tC, a, b, c);
        centerCoordinatesB = Math2.pointTrilinarCoordinates_to_sideAOrthogonal(tB, tC, tA, b, c, a);
        centerCoordinatesC = Math2.pointTrilinarCoordinates_to_sideAOrthogonal(tC, tA, tB, c, a, b);
    }

    private void calcRotationOffsets(Offset offset) {

        rotationOffsetA = offset.getRotation();

        // Law of cosines on the pattern sides: gamma is the angle at C between a and b, and beta
        // is the angle at B between a and c. The sides must form a real triangle, otherwise the
        // acos argument leaves [-1, 1] and the offsets become NaN.
        final double gamma = Math.acos((a * a + b * b - c * c) / (2.0 * a * b));
        final double beta = Math.acos((a * a + c * c - b * b) / (2.0 * a * c));
        // These offsets cancel the turn between side B->C and the sides C->A and A->B, so a
        // matching triangle gives the same rotation whichever two vertices are present.
        // Equilateral example: both angles are 60, so offsetB = rotation - 120 and offsetC =
        // rotation + 120.
        rotationOffsetB = offset.getRotation() + Math.toDegrees(gamma) - 180.0;
        rotationOffsetC = offset.getRotation() - Math.toDegrees(beta) + 180.0;

    }

    /**
     * id is this pattern id
     *
     * @return the id of this Pattern
     */
    @Override
    public long getId() {
        return id;
    }

    /**
     * sId of this triangle instance of the Pattern
     *
     * @return the sId of this triangle instance of the Pattern
     */
    @Override
    public long getSId() {
        return sId;
    }

    /**
     * position of the center in pixels where the pattern was drawn
     *
     * @return position of the center in pixels where the pattern was drawn
     */
    @Override
    public Point2D getCenterInPixel() {
        // Returns the object that is updated in place, so a held reference follows later center
        // changes.
        return centerInPixel;
    }

    /**
     * sId of the vertex A to which this triangle currently refers
     *
     * @return sId of the vertex A to which this triangle currently refers or -1 if it does refer to no vertex
     */
    long getSIdOfA() {
        return sIdOfA;
    }

    /**
     * Needed to transfer a TouchPoint from an old bundle to a new one ...
     *
     * @param sIdOfA the sId of the new vertex A of this Triangle
     */
    void setsIdOfA(long sIdOfA) {
        this.sIdOfA = sIdOfA;
    }

    /**
     * sId of the vertex B to which this triangle currently refers
     *
     * @return sId of the vertex B to which this triangle currently refers or -1 if it does refer to no vertex
     */
    long getSIdOfB() {
        return sIdOfB;
    }

    /**
     * Needed to transfer a TouchPoint from an old bundle to a new one ...
     *
     * @param sIdOfB the sId of the new vertex B of this Triangle
     */
    void setsIdOfB(long sIdOfB) {
        this.sIdOfB = sIdOfB;
    }

    /**
     * sId of the vertex C to which this triangle currently refers
     *
     * @return sId of the vertex C to which this triangle currently refers or -1 if it does refer to no vertex
     */
    long getSIdOfC() {
        return sIdOfC;
    }

    /**
     * Needed to transfer a TouchPoint from an old bundle to a new one ...
     *
     * @param sIdOfC the sId of the new vertex C of this Triangle
     */
    void setsIdOfC(long sIdOfC) {
        this.sIdOfC = sIdOfC;
    }

    /**
     * calculated by the position relations of the available vertices.
     *
     * @return the rotation of this triangle in the range from 0 to 359.9999999999 degrees
     */
    @Override
    public double getRotation() {

        // A single vertex gives no direction, and rotateThreeOnly freezes the rotation until all
        // three vertices are present. In both cases the last computed value is returned, which is
        // 0.0 if none has been computed yet.
        if (has1Vertex() || (!has3Vertices() && rotateThreeOnly)) {
            return previousRotation;
        }

        // since (atan2 is  -pi .. +pi) and +pi == -pi  uses this the origin direction to zero degree

        if (-1 != sIdOfB && -1 != sIdOfC) {

            // With all three vertices present, side a (B to C) is used.
            final double y = C.getY() - B.getY();
            final double x = C.getX() - B.getX();

            // Every branch stores its result so the early return above can reuse it.
            previousRotation = angleOfSide(y, x, rotationOffsetA);
            return previousRotation;

        } else if (-1 != sIdOfA && -1 != sIdOfC) {

            final double y = A.getY() - C.getY();
            final double x = A.getX() - C.getX();

            previousRotation = angleOfSide(y, x, rotationOffsetB);
            return previousRotation;

        } else {

            // Reached with only A and B present, or with no vertex at all; in that case the last
            // positions of A and B are used.
            final double y = B.getY() - A.getY();
            final double x = B.getX() - A.getX();

            previousRotation = angleOfSide(y, x, rotationOffsetC);
            return previousRotation;

        }

    }

    private double angleOfSide(double y, double x, double offset) {
        double deg = Math.toDegrees(Math.atan2(y, x));
        deg = normalizeAngle(deg + offset);
        return deg;
    }

    /**
     * makes sure the angle is in range 0 <= ? < 360
     *
     * @param deg the angle to normalize
     * @return the normalized angle between 0 and 360 degrees
     */
    private double normalizeAngle(double deg) {
        // Java's % keeps the sign of the dividend, hence the +360 and the second %. For example,
        // -30 becomes -30, then 330, then 330; 725 becomes 5, then 365, then 5.
        return ((deg % 360) + 360) % 360;
    }

    /**
     * checks if the id is not a vertex of this triangle (will throw exception). <br>
     * updates the position of the vertex. <br>
     * moves the center with if 3 vertices are available or <br>
     * the 2 vertices can be used to recalculate the center position, else <br>
     * the single vertex if no center is available <br>
     * or moves the center by the vertex diff changes
     *
     * @param sId the id of the vertex that changed
     * @param x   the new x position of the vertex
     * @param y   the new y position of the vertex
     */
    @Override
    public void updateVertex(long sId, double x, double y) {

        // Throws for an sId that is in no slot.
        checkSId(sId);

        // dx stays 0 unless exactly one vertex is present. Both deltas are used only in the
        // one-vertex branch below, which shifts the center by the vertex's movement.
        double dx = 0;
        double dy = 0;

        if (sId == sIdOfA) {
            if (has1Vertex()) {
                dx = x - A.getX();
            }
            dy = y - A.getY();
            A.setLocation(x, y);
        }
        if (sId == sIdOfB) {
            if (has1Vertex()) {
                dx = x - B.getX();
            }
            dy = y - B.getY();
            B.setLocation(x, y);
        }
        if (sId == sIdOfC) {
            if (has1Vertex()) {
                dx = x - C.getX();
            }
            dy = y - C.getY();
            C.setLocation(x, y);
        }

        // With three vertices, the center follows from their positions. With moveThreeOnly set,
        // the center stays fixed until all three are back.
        if (has3Vertices()) {

            calcCenterFromVertices();

        } else if (moveThreeOnly) {
            // don't update center
        } else { // don't have all vertices

            if (has1Vertex()) {

                final double xC = centerInPixel.getX();
                final double yC = centerInPixel.getY();
                centerInPixel.setLocation(xC + dx, yC + dy);

            } else {

                assert has2Vertices();

                if (-1 == sIdOfA) { // BC vertices
                    double c1 = centerCoordinatesA.getX();
                    double c2 = centerCoordinatesA.getY();

                    // orientation of the side a
                    double vx = C.getX() - B.getX();
                    double vy = C.getY() - B.getY();

                    // normation
                    double normV = Math.sqrt(vx * vx + vy * vy);
                    vx /= normV;
                    vy /= normV;

                    // The center is the start vertex, plus c1 along the unit side direction, plus
                    // c2 along its normal (-vy, vx). Example: B=(0,0), C=(10,0), c1=5 and c2=2
                    // give the center (5, 2).
                    centerInPixel.setLocation(
                            (B.getX() + c1 * vx - c2 * vy),
                            (B.getY() + c1 * vy + c2 * vx)
                    );

                } else if (-1 == sIdOfB) { // CA vertices

                    double c1 = centerCoordinatesB.getX();
                    double c2 = centerCoordinatesB.getY();

                    // orientation of the side b
                    double vx = A.getX() - C.getX();
                    double vy = A.getY() - C.getY();

                    // normation
                    double normV = Math.sqrt(vx * vx + vy * vy);
                    vx /= normV;
                    vy /= normV;

                    centerInPixel.setLocation(
                            (C.getX() + c1 * vx - c2 * vy),
                            (C.getY() + c1 * vy + c2 * vx)
                    );

                } else { // AB vertices

                    double c1 = centerCoordinatesC.getX();
                    double c2 = centerCoordinatesC.getY();

                    // orientation of the side c
                    double vx = B.getX() - A.getX();
                    double vy = B.getY() - A.getY();

                    // normation
                    double normV = Math.sqrt(vx * vx + vy * vy);
                    vx /= normV;
                    vy /= normV;

                    centerInPixel.setLocation(
                            (A.getX() + c1 * vx - c2 * vy),
                            (A.getY() + c1 * vy + c2 * vx)
                    );

                }

            }

        }

    }

    /**
     * does the sId refers to a vertex of this triangle
     *
     * @param sId the vertex id to check
     * @throws IllegalArgumentException if it is not a vertex of this triangle
     */
    private void checkSId(long sId) {
        if (!hasVertexSId(sId)) {
            throw new IllegalArgumentException("Wrong sId (" + sId + ") for: " + toString());
        }
    }

    /**
     * The center's trilinear coordinates tA:tB:tC become barycentric weights a*tA : b*tB : c*tC,
     * using the measured side lengths (these locals shadow the pattern sides). Example: tA=tB=tC=1
     * gives the incenter, which for an equilateral triangle is the centroid.
     */
    private void calcCenterFromVertices() {

        final double a = B.distance(C);
        final double b = C.distance(A);
        final double c = A.distance(B);

        final double q = a * tA + b * tB + c * tC;

        if (q == 0) return; // degenerate triangle, keep the previous center

        final double ka = a * tA / q;
        final double kb = b * tB / q;
        final double kc = c * tC / q;

        final double x = ka * A.getX() + kb * B.getX() + kc * C.getX();
        final double y = ka * A.getY() + kb * B.getY() + kc * C.getY();

        centerInPixel.setLocation(x, y);

    }

    /**
     * Returns the stored point itself, not a copy; changing it moves the vertex.
     */
    Point2D getA() {
        return A;
    }

    Point2D getB() {
        return B;
    }

    Point2D getC() {
        return C;
    }

    /**
     * -1 matches any empty slot, so checkSId accepts -1 while a vertex is missing.
     */
    boolean hasVertexSId(long sId) {
        return (sId == sIdOfA) || (sId == sIdOfB) || (sId == sIdOfC);
    }


    @Override
    public String toString() {
        // getRotation writes previousRotation, so formatting can change the value returned later
        // while vertices are missing.
        return String.format(Locale.US,
                "Triangle(id=%d, sId=%d, center=(%.2f, %.2f), rotation=%.2f, A=%d, B=%d, C=%d)",
                id, sId, getCenterInPixel().getX(), getCenterInPixel().getY(), getRotation(), sIdOfA, sIdOfB, sIdOfC);
    }

    /**
     * remove this vertex from the vertices of this Triangle<br>
     * (does not calculate new center, call updateVertex afterwards with the last know position)
     *
     * @param sId the id of the vertex to remove
     */
    @Override
    public void removeVertex(long sId) {
        // Only clears the slot; the stored position and the center stay as they were.
        checkSId(sId);

        if (sId == sIdOfA) {
            sIdOfA = -1;
        }
        if (sId == sIdOfB) {
            sIdOfB = -1;
        }
        if (sId == sIdOfC) {
            sIdOfC = -1;
        }
    }

    /**
     * @return true if this Triangle instance contains at least one vertex
     */
    @Override
    public boolean hasAtLeastOneVertex() {
        // This tests >= 0 while the other counters test != -1; they agree only when every sId is
        // -1 or non-negative.
        return (sIdOfA >= 0) || (sIdOfB >= 0) || (sIdOfC >= 0);
    }

    /**
     * @return true if the triangle uses all 3 vertices
     */
    boolean has3Vertices() {
        return (sIdOfA != -1) && (sIdOfB != -1) && (sIdOfC != -1);
    }

    /**
     * @return true if the triangle uses 2 vertices
     */
    boolean has2Vertices() {
        return (sIdOfA == -1 && sIdOfB != -1 && sIdOfC != -1) ||
                (sIdOfA != -1 && sIdOfB == -1 && sIdOfC != -1) ||
                (sIdOfA != -1 && sIdOfB != -1 && sIdOfC == -1);
    }

    /**
     * @return true if the triangle uses exactly one vertex
     */
    boolean has1Vertex() {
        return (sIdOfA == -1 && sIdOfB == -1 && sIdOfC != -1) ||
                (sIdOfA != -1 && sIdOfB == -1 && sIdOfC == -1) ||
                (sIdOfA == -1 && sIdOfB != -1 && sIdOfC == -1);
    }

    TrianglePattern getPattern() {
        return pattern;
    }

    /**
     * sets the time in milliseconds (derived from System.nanoTime) of the moment
     * when this Triangle is not "near over" from its Pattern anymore, if not already set.<br>
     */
    void setIsNowToFarAwayFromPattern() {
        // Only the first call after a reset records the time; later calls keep it. System.nanoTime
        // is monotonic, so wall-clock changes do not affect the measurement.
        if (toFarAwayFromPatternSince == 0) {
            toFarAwayFromPatternSince = System.nanoTime() / 1000000L;
        }
    }

    /**
     * marks this Triangle as "near over" from its Pattern again.<br>
     */
    void not_ToFarAwayFromPattern() {
        toFarAwayFromPatternSince = 0;
    }

    /**
     * @param millis the number of milliseconds the actual is compared
     * @return true if this Triangle was millis ago not "near over" from its Pattern anymore.<br>
     */
    boolean isToFarAwayFromPatternSinceAtLeastMillis(int millis) {
        // Meaningful only while a time is recorded. While the field is 0, the raw millisecond
        // value of System.nanoTime is compared.
        return millis <= System.nanoTime() / 1000000L - toFarAwayFromPatternSince;
    }

    boolean isMoveThreeOnly() {
        return moveThreeOnly;
    }

    void setMoveThreeOnly(boolean moveThreeOnly) {
        this.moveThreeOnly = moveThreeOnly;
    }

    boolean isRotateThreeOnly() {
        return rotateThreeOnly;
    }

    void setRotateThreeOnly(boolean rotateThreeOnly) {
        this.rotateThreeOnly = rotateThreeOnly;
    }

    /**
     * Searches if the new Vertex together with 2 of the vertices of the triangle
     * matches with a pattern.<br>
     * The Triangle pattern index id MUST be provided (not -1)!<br>
     * If it matches, then the Vertex is added to the Triangle at the position where it fits,
     * and the other vertices, the center and the rotation of the Triangle are updated.<br>
     * If it does not fit then false is returned.<br>
     * needs to have 2 vertices (has2Vertices() == true)!<br>
     *
     * @param v         to add to this fitting Triangle object
     * @param patterns  to search for a new matching pattern
     * @param maxDistSqr don't take a pattern which has a bigger distance the this
     * @return true if the Vertex is added to this Triangle instance
     */
    boolean putVertexInIfFits(Vertex v, List<TrianglePattern> patterns, double maxDistSqr) {

        // Only a two-vertex triangle has exactly one empty slot for v.
        assert has2Vertices();

        if ((-1 != sIdOfA) && (-1 != sIdOfB)) { // AB -> C

            // The points are passed in slot order with the new vertex in the empty slot. id is
            // this triangle's pattern id, so only that pattern is tried, with the order-dependent
            // distance.
            TrianglePattern p = findPatternMatchForId(A.getX(), A.getY(), B.getX(), B.getY(), v.x, v.y, id, patterns, maxDistSqr);

            if (null != p) {
                // The slot is filled before updateVertex because checkSId would reject v.sId
                // otherwise. With three vertices present, updateVertex then recomputes the center
                // from all of them.
                setsIdOfC(v.sId);
                // pattern did change, so the vertices need to get updated:
                updateVertex(v.sId, v.x, v.y);
                return true;
            }

        } else if ((-1 != sIdOfA) && (-1 != sIdOfC)) { // AC -> B

            TrianglePattern p = findPatternMatchForId(A.getX(), A.getY(), v.x, v.y, C.getX(), C.getY(), id, patterns, maxDistSqr);

            if (null != p) {
                setsIdOfB(v.sId);
                // pattern did change, so the vertices need to get updated:
                updateVertex(v.sId, v.x, v.y);
                return true;
            }

        } else if ((-1 != sIdOfB) && (-1 != sIdOfC)) { // BC -> A

            TrianglePattern p = findPatternMatchForId(v.x, v.y, B.getX(), B.getY(), C.getX(), C.getY(), id, patterns, maxDistSqr);

            if (null != p) {
                setsIdOfA(v.sId);
                // pattern did change, so the vertices need to get updated:
                updateVertex(v.sId, v.x, v.y);
                return true;
            }

        }

        return false;
    }

    /**
     * Searches if the 2 new Vertices together with the vertex of the triangle
     * matches with a pattern.<br>
     * The Triangle pattern index id MUST be provided (not -1)!<br>
     * If it matches, then the Vertices are added to the Triangle at the position where it fits,
     * and the other vertices, the center and the rotation of the Triangle are updated.<br>
     * If it does not fit then false is returned.<br>
     * needs to have 1 vertex (has1Vertex() == true)!
     *
     * @param v1        to add to this fitting Triangle object
     * @param v2        to add to this fitting Triangle object
     * @param patterns  to search for a new matching pattern
     * @param maxDistSqr don't take a pattern which has a bigger distance the this
     * @return true if the Vertex is added to this Triangle instance
     */
    boolean put2VerticesInIfFits(Vertex v1, Vertex v2, List<TrianglePattern> patterns, double maxDistSqr) {

        // Exactly one vertex is required, leaving two empty slots for v1 and v2.
        assert has1Vertex();

        if (-1 != sIdOfA) { // A -> BC

            // The winding of the three points decides which new vertex takes which slot, so the
            // order-dependent match sees them in pattern order. Only that one order is tried.
            boolean isPositive = Math2.isPositive(A.getX(), A.getY(), v1.x, v1.y, v2.x, v2.y);
            TrianglePattern p;
            if (isPositive) {
                p = findPatternMatchForId(A.getX(), A.getY(), v1.x, v1.y, v2.x, v2.y, id, patterns, maxDistSqr);
            } else {
                p = findPatternMatchForId(A.getX(), A.getY(), v2.x, v2.y, v1.x, v1.y, id, patterns, maxDistSqr);
            }

            if (null != p) {
                // Both slots are assigned before either position update.
                setsIdOfB(isPositive ? v1.sId : v2.sId);
                setsIdOfC(isPositive ? v2.sId : v1.sId);
                // pattern did change, so the vertices need to get updated:
                updateVertex(v1.sId, v1.x, v1.y);
                updateVertex(v2.sId, v2.x, v2.y);
                return true;
            }

        } else if (-1 != sIdOfB) { // B -> AC

            boolean isPositive = Math2.isPositive(v1.x, v1.y, B.getX(), B.getY(), v2.x, v2.y);
            TrianglePattern p;
            if (isPositive) {
                p = findPatternMatchForId(v1.x, v1.y, B.getX(), B.getY(), v2.x, v2.y, id, patterns, maxDistSqr);
            } else {
                p = findPatternMatchForId(v2.x, v2.y, B.getX(), B.getY(), v1.x, v1.y, id, patterns, maxDistSqr);
            }

            if (null != p) {
                setsIdOfA(isPositive ? v1.sId : v2.sId);
                setsIdOfC(isPositive ? v2.sId : v1.sId);
                // pattern did change, so the vertices need to get updated:
                updateVertex(v1.sId, v1.x, v1.y);
                updateVertex(v2.sId, v2.x, v2.y);
                return true;
            }

        } else if (-1 != sIdOfC) { // C -> AB

            boolean isPositive = Math2.isPositive(v1.x, v1.y, v2.x, v2.y, C.getX(), C.getY());
            TrianglePattern p;
            if (isPositive) {
                p = findPatternMatchForId(v1.x, v1.y, v2.x, v2.y, C.getX(), C.getY(), id, patterns, maxDistSqr);
            } else {
                p = findPatternMatchForId(v2.x, v2.y, v1.x, v1.y, C.getX(), C.getY(), id, patterns, maxDistSqr);
            }

            if (null != p) {
                setsIdOfA(isPositive ? v1.sId : v2.sId);
                setsIdOfB(isPositive ? v2.sId : v1.sId);
                // pattern did change, so the vertices need to get updated:
                updateVertex(v1.sId, v1.x, v1.y);
                updateVertex(v2.sId, v2.x, v2.y);
                return true;
            }

        }

        return false;
    }

    /**
     * searches for the pattern with the given id<br>
     * or if id < 0 searches for the pattern with the best fitting distance
     *
     * @param x1        x of vertex A
     * @param y1        y of vertex A
     * @param x2        x of vertex B
     * @param y2        y of vertex B
     * @param x3        x of vertex C
     * @param y3        y of vertex C
     * @param id        the searched pattern id or id < 0 when only the distance should be used
     * @param patterns  that should be searched
     * @param maxDistSqr don't take a pattern which has a bigger distance the this
     * @return the pattern which was found for the given id
     */
    static TrianglePattern findPatternMatchForId(double x1, double y1, double x2, double y2, double x3, double y3,
                                                 long id, List<TrianglePattern> patterns, double maxDistSqr) {

        // Returns null when no pattern has the id or none lies within maxDistSqr (inclusive). On
        // equal distances the earlier pattern in the list wins. The value compared is a sum of
        // squared side-length differences, not a point distance.
        double minDistSqr = Double.MAX_VALUE;
        TrianglePattern pattern = null;

        for (TrianglePattern p : patterns) {
            if (id < 0 || p.getId() == id) {
                double d = 0;
                if (id >= 0) {
                    d = p.distanceSqrTo(x1, y1, x2, y2, x3, y3);
                } else {
                    d = p.distanceSqrToAllPermutations(x1, y1, x2, y2, x3, y3);
                }
                if (d < minDistSqr && d <= maxDistSqr) {
                    minDistSqr = d;
                    pattern = p;
                }
            }
        }

        return pattern;
    }

    @Override
    public boolean hasAllVertices() {
        return has3Vertices();
    }

    @Override
    public int getNumberOfVertices() {
        if (hasAllVertices())
            return 3;
        else if (!hasAtLeastOneVertex())
            return 0;
        else if (has2Vertices())
            return 2;
        else if (has1Vertex())
            return 1;
        else
            throw new IllegalStateException();
    }

    @Override
    public long[] getVertexSIds() {
        return new long[]{
                sIdOfA,
                sIdOfB,
                sIdOfC
        };
    }

    @Override
    public int getNumberOfMissingVertices() {
        return 3 - getNumberOfVertices();
    }

}
