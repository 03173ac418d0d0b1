/*
 * Plane geometry helpers for touch patterns: a turn-direction test for three points and a
 * conversion from trilinear to Cartesian coordinates.
 */
package de.zendemex.mtsdk.input.touchpattern;

import java.awt.geom.Point2D;

class Math2 {

	static boolean isPositive(Vertex A, Vertex B, Vertex C) {
		return isPositive(A.x, A.y, B.x, B.y, C.x, C.y);
	}

	static boolean isPositive(double Ax, double Ay, double Bx, double By, double Cx, double Cy) {
		double x1 = Bx - Ax;
		double y1 = By - Ay;
		double x2 = Cx - Ax;
		double y2 = Cy - Ay;
		// Positive cross product; for A=(0,0), B=(1,0), C=(0,1) it is 1, so true. Collinear points
		// give false.
		return (0. < (x1 * y2 - x2 * y1));

	}

	static Point2D pointTrilinarCoordinates_to_sideAOrthogonal(double x, double y, double z, double a, double b, double c) {
		Point2D.Double coords = new Point2D.Double();
		// Triangle area from its side lengths; for 3, 4, 5: 2500 - 1924 = 576, sqrt 24, /4 = 6.
		double area = Math.sqrt(Math.pow((a * a + b * b + c * c), 2) - 2 * (a * a * a * a + b * b * b * b + c * c * c * c)) / 4;
		double p = (x * a + y * b + z * c);
		double k = 2 * area / p;

		coords.y = k * x;
		coords.x = ((a * a + c * c - b * b) / 2 * x / p) + (((a * c) * z) / p);

		return coords;
	}
}
