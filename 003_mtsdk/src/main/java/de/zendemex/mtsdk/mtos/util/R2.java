/*
 * Static helpers that add, subtract and average two Point2D values, per coordinate or as a new
 * Point2D.Double, without changing their arguments.
 */
package de.zendemex.mtsdk.mtos.util;

import java.awt.geom.Point2D;

/**Helper methods for 2d vector arithmetic on {@link Point2D}.
 * 
 *
 */
public class R2 {
    
    public static final double diffX(Point2D p1, Point2D p2) {
        return p1.getX() - p2.getX(); 
    }

    public static final double diffY(Point2D p1, Point2D p2) {
        return p1.getY() - p2.getY(); 
    }
    
    /**
     * The order matters: the result is p1 minus p2, so diff((3, 4), (1, 1)) is (2, 3).
     */
    public static final Point2D diff(Point2D p1, Point2D p2) {
        return new Point2D.Double(diffX(p1, p2),diffY(p1, p2));
    }
    
    
    public static final double sumX(Point2D p1, Point2D p2) {
        return p1.getX() + p2.getX(); 
    }

    public static final double sumY(Point2D p1, Point2D p2) {
        return p1.getY() + p2.getY(); 
    }
    
    public static final Point2D sum(Point2D p1, Point2D p2) {
        return new Point2D.Double(sumX(p1, p2),sumY(p1, p2));
    }
    
    
    
    /**
     * The sum is a double, so odd sums keep their half: mean(1, 2) is 1.5.
     */
    public static final double mean(double a, double b) {
        return (a + b) / 2; 
    }
    
    public static final double meanX(Point2D p1, Point2D p2) {
        return mean(p1.getX(), p2.getX()); 
    }

    public static final double meanY(Point2D p1, Point2D p2) {
        return mean(p1.getY(), p2.getY()); 
    }

    /**
     * Gives the midpoint; mean((0, 0), (2, 4)) is (1, 2).
     */
    public static final Point2D mean(Point2D p1, Point2D p2) {
        return new Point2D.Double(meanX(p1, p2), meanY(p1, p2));
    }

    
    
}
