package de.zendemex.mtsdk.input.touchpattern;

import java.awt.geom.Point2D;

/**
 * Side lengths a (BC, opposite A), b (CA) and c (AB) of a pattern, in the units of the vertex
 * coordinates.
 */
class TrianglePattern {

    private long id;

    private double a;
    private double b;
    private double c;

    private TrianglePattern(long id) {
        this.id = id;
    }

    static TrianglePatternBuilder patternForId(long id) {
        return new TrianglePatternBuilder(id);
    }

    static class TrianglePatternBuilder {

        private TrianglePattern p;

        TrianglePatternBuilder(long id) {
            p = new TrianglePattern(id);
        }

        TrianglePatternBuilder a(double a) {
            p.a = a;
            return this;
        }

        TrianglePatternBuilder b(double b) {
            p.b = b;
            return this;
        }

        TrianglePatternBuilder c(double c) {
            p.c = c;
            return this;
        }

        /**
         * After build the builder drops its pattern, so it cannot change a built pattern; any
         * further call on it throws NullPointerException.
         */
        TrianglePattern build() {
            if (p.a <= 0 || p.b <= 0 || p.c <= 0) {
                throw new IllegalStateException(String.format("Not all sides of pattern %d are positive", p.id));
            }
            TrianglePattern ret = p;
            p = null;
            return ret;
        }

    }

    long getId() {
        return id;
    }

    double getA() {
        return a;
    }

    double getB() {
        return b;
    }

    double getC() {
        return c;
    }

    /**
     * distance calculation is always order independent!<br>
     *
     * @param Ax x position of vertex A of the triangle to compare with this Pattern
     * @param Ay y position of vertex A of the triangle to compare with this Pattern
     * @param Bx x position of vertex B of the triangle to compare with this Pattern
     * @param By y position of vertex B of the triangle to compare with this Pattern
     * @param Cx x position of vertex C of the triangle to compare with this Pattern
     * @param Cy y position of vertex C of the triangle to compare with this Pattern
     * @return calculates the difference in side length  for all permutations of the given vertices<br>
     * by calling distanceSqrTo(..) matching and returns the smallest difference
     */
    double distanceSqrToAllPermutations(double Ax, double Ay, double Bx, double By, double Cx, double Cy) {
        // Only the three cyclic orders are tried. Swapped orders such as A,C,B would exchange b
        // and c and match the mirror image.
        return Math.min(Math.min(distanceSqrTo(Ax, Ay, Bx, By, Cx, Cy), distanceSqrTo(Bx, By, Cx, Cy, Ax, Ay)),
                distanceSqrTo(Cx, Cy, Ax, Ay, Bx, By));
    }

    /**
     * distance calculation is order dependent!<br>
     * returns the difference from a -> ... <br>
     * one can use distanceSqrToAllPermutations(..)
     * to get the difference independent of the order.<br>
     *
     * @param Ax x position of vertex A of the triangle to compare with this Pattern
     * @param Ay y position of vertex A of the triangle to compare with this Pattern
     * @param Bx x position of vertex B of the triangle to compare with this Pattern
     * @param By y position of vertex B of the triangle to compare with this Pattern
     * @param Cx x position of vertex C of the triangle to compare with this Pattern
     * @param Cy y position of vertex C of the triangle to compare with this Pattern
     * @return calculates the difference in side length with the given vertices in the given order
     */
    double distanceSqrTo(double Ax, double Ay, double Bx, double By, double Cx, double Cy) {
        // Each measured side is opposite the vertex of the same letter. Example: a pattern of 3,
        // 4, 5 against measured sides 3, 4, 6 gives 1.
        double a2 = Math.sqrt((Bx - Cx) * (Bx - Cx) + (By - Cy) * (By - Cy));
        double b2 = Math.sqrt((Ax - Cx) * (Ax - Cx) + (Ay - Cy) * (Ay - Cy));
        double c2 = Math.sqrt((Ax - Bx) * (Ax - Bx) + (Ay - By) * (Ay - By));
        return ((a - a2) * (a - a2) + (b - b2) * (b - b2) + (c - c2) * (c - c2));
    }

    /**
     * Matches the a,b,c to the corresponding vertices
     * and creates a new Triangle
     *
     * @param A vertex A to get overlayed over the pattern vertex via rigid move
     * @param B vertex B to get overlayed over the pattern vertex via rigid move
     * @param C vertex C to get overlayed over the pattern vertex via rigid move
     * @return the new Triangle instance
     */
    Triangle createTriangle(Vertex A, Vertex B, Vertex C, Offset o) {

        // The cyclic order with the smallest error decides which vertex becomes the triangle's A.
        // Ties prefer A,B,C, then B,C,A.
        double d1 = distanceSqrTo(A.x, A.y, B.x, B.y, C.x, C.y);
        double d2 = distanceSqrTo(B.x, B.y, C.x, C.y, A.x, A.y);
        double d3 = distanceSqrTo(C.x, C.y, A.x, A.y, B.x, B.y);

        if (d1 <= d2 && d1 <= d3) {
            return new Triangle(this.id, A, B, C, o, this);
        } else if (d2 <= d1 && d2 <= d3) {
            return new Triangle(this.id, B, C, A, o, this);
        } else {
            return new Triangle(this.id, C, A, B, o, this);
        }

    }

    /**
     * @param triangle that should be compared
     * @return the distance values in the pixel range
     */
    double distanceSqrTo(Triangle triangle) {

        // Uses the stored positions, including the last positions of removed vertices.
        Point2D A = triangle.getA();
        Point2D B = triangle.getB();
        Point2D C = triangle.getC();

        return distanceSqrTo(A.getX(), A.getY(), B.getX(), B.getY(), C.getX(), C.getY());
    }

}
