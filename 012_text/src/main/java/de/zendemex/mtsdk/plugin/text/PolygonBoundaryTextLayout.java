/*
 * Fits text inside a shape outlined by a left and a right chain of points, each kept sorted by y.
 * For each line, the layout master takes the line's vertical band and finds the innermost x of
 * each chain inside it. It then starts the line at the left value and limits its width to the gap.
 * Points arrive through addBoundaryPoint or the set methods. init needs at least two points per
 * side and fills leftMin and rightMax, which the band searches start from.
 */
package de.zendemex.mtsdk.plugin.text;

import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.typography.TextLayoutEffect;
import de.zendemex.mtsdk.core.typography.layout.DefaultLayoutMaster;
import de.zendemex.mtsdk.core.typography.layout.Line;
import de.zendemex.mtsdk.core.typography.layout.TextLayoutMaster;
import de.zendemex.mtsdk.core.typography.layout.TextTypesettingProg;
import de.zendemex.mtsdk.mtos.TextEffect;

import java.awt.geom.Point2D;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * TextEffect that typesets the text to fit into the given shape.
 *
 * Name: "textEffect"
 *
 */
public class PolygonBoundaryTextLayout extends TextEffect implements MtExtension, MtScriptable {

    /**
     * Orders points by y alone, so the TreeSet treats two points with equal y as duplicates. A
     * second point at an existing y on the same side is not added.
     */
    private Comparator<Point2D> boundaryComperator = new Comparator<Point2D>() {
        @Override
        public int compare(Point2D o1, Point2D o2) {
            return (int) Math.signum(o1.getY() - o2.getY());
        }
    };
    private TreeSet<Point2D> leftBoundary = new TreeSet<Point2D>(boundaryComperator);
    private TreeSet<Point2D> rightBoundary = new TreeSet<Point2D>(boundaryComperator);
    /**
     * Outermost x of each chain, set in init. They are the fallback when a line's band meets no
     * point or segment, such as above or below the shape.
     */
    private double leftMin, rightMax;

    @Override
    public String getXsdFileName() {
        return "text";
    }

    @Override
    public TextLayoutMaster getLayoutMaster() {
        return new PolygonLayoutMaster();
    }

    @Override
    public TextLayoutEffect getLayoutEffect() {
        return null;
    }

    private class PolygonLayoutMaster extends DefaultLayoutMaster {

        private double leftLineX;
        private double rightLineX;

        @Override
        public void init(TextTypesettingProg.TypesettingState state) {
            // Two points per side are needed for at least one segment to interpolate on.
            if (leftBoundary.size() < 2 || rightBoundary.size() < 2)
                throw new IllegalStateException(getClass().getSimpleName() + " needs at least 2 left and 2 right boundary points.");
            calcLeftMin();
            calcRightMax();
            super.init(state);
        }

        /** calculate paramter for the intersection of the boundaries**/
        private void calcLeftMin() {
            leftMin = leftBoundary.first().getX();
            for (Point2D p : leftBoundary)
                leftMin = Math.min(leftMin, p.getX());
        }

        /** calculate paramter for the intersection of the boundaries**/
        private void calcRightMax() {
            leftMin = leftBoundary.first().getX();
            for (Point2D p : leftBoundary)
                leftMin = Math.min(leftMin, p.getX());

            rightMax = rightBoundary.first().getX();
            for (Point2D p : rightBoundary)
                rightMax = Math.max(rightMax, p.getX());
        }

        @Override
        public void startLine(Line line, TextTypesettingProg.TypesettingState state) {
            // The band uses the taller of the line and the current font height, so lines that are
            // still empty get a band too.
            double height = Math.max(line.getHeight(), state.curFontHeight);
            double y = state.cursor_y;
            // The left edge takes the maximum and the right edge the minimum, so the line fits the
            // narrowest part of the shape within its band.
            leftLineX = maxLeftBoundaryXInIntervall(y, y + height);
            rightLineX = minRightBoundaryXInIntervall(y, y + height);
            state.cursor_x = leftLineX;

            super.startLine(line, state);
        }

        /**
         * @param y1
         *            start value
         * @param y2
         *            end value
         * @return maximal x of leftBoundary in a specific intervall y1-y2
         */
        private double maxLeftBoundaryXInIntervall(double y1, double y2) {
            assert y1 <= y2;
            // Starting from leftMin means the result is never left of the outermost left point.
            double max = leftMin;
            Point2D prevP = leftBoundary.first();
            for (Point2D p : leftBoundary) {
                // current Point inside intervall?
                if (y1 <= p.getY() && p.getY() <= y2)
                    max = Math.max(max, p.getX());

                // intervall endpoints between two BoundaryPoints?
                double dy = p.getY() - prevP.getY();
                double dx = p.getX() - prevP.getX();
                // Interpolates where the segment crosses a band edge. For example, prev (0,0), p
                // (20,100) and y1 = 40 give x = 0 + 20/100 × 40 = 8. On the first pass p is prevP,
                // so these tests fail and dy = 0 is never a divisor.
                if (prevP.getY() < y1 && p.getY() > y1)
                    max = Math.max(max, prevP.getX() + dx / dy * (y1 - prevP.getY()));
                if (prevP.getY() < y2 && y2 < p.getY())
                    max = Math.max(max, prevP.getX() + dx / dy * (y2 - prevP.getY()));
                prevP = p;
            }
            return max;
        }

        /**
         * @param y1
         *            start value
         * @param y2
         *            end value
         * @return minimum x of rightBoundary in a specific intervall y1-y2
         */
        private double minRightBoundaryXInIntervall(double y1, double y2) {
            assert y1 <= y2;
            double min = rightMax;
            Point2D prevP=rightBoundary.first();
            for (Point2D p : rightBoundary) {
                // current Point inside intervall?
                if (y1 <= p.getY() && p.getY() <= y2)
                    min = Math.min(min, p.getX());

                // intervall endpoints between two BoundaryPoints?
                double dy = p.getY() - prevP.getY();
                double dx = p.getX() - prevP.getX();
                if (prevP.getY() < y1 && p.getY() > y1)
                    min = Math.min(min, prevP.getX() + dx / dy * (y1 - prevP.getY()));
                if (prevP.getY() < y2 && y2 < p.getY())
                    min = Math.min(min, prevP.getX() + dx / dy * (y2 - prevP.getY()));
                prevP = p;
            }
            return min;
        }

        @Override
        public double maxTypesettableWidth(Line line, TextTypesettingProg.TypesettingState state) {
            // The width is the gap found in startLine. It becomes negative if the chains cross
            // within the band.
            return rightLineX - leftLineX;
        }
    }

    @Override
    public String getScopeName() {
        return "textEffect";
    }

    /**
     * Adds only to the sorted set. Unlike addBoundaryPoint, it doesn't register an attribute
     * object, so getBoundaryPoints won't include it.
     */
    public void setLeftBoundaryPoint(double x, double y) {
        leftBoundary.add(new Point2D.Double(x, y));
    }

    public void setRightBoundaryPoint(double x, double y) {
        rightBoundary.add(new Point2D.Double(x, y));
    }

    /**
     * Only the two sorted sets are emptied. Attribute objects registered by addBoundaryPoint stay
     * in place.
     */
    public void clearBoundary() {
        leftBoundary.clear();
        rightBoundary.clear();
    }

    /**
     * Copies the coordinates into the side's set and also stores p as an attribute object, which
     * getBoundaryPoints reads back.
     */
    public void addBoundaryPoint(BoundaryPoint p) {
        if (p.getSide() == BoundaryPoint.Side.LEFT)
            setLeftBoundaryPoint(p.getX(), p.getY());
        else
            setRightBoundaryPoint(p.getX(), p.getY());
        addAttributeObject(p);
    }

    public void removeBoundaryPoint(BoundaryPoint p) {
        if (p.getSide() == BoundaryPoint.Side.LEFT)
            removePointFrom(p, leftBoundary);
        else
            removePointFrom(p, rightBoundary);
        removeAttributeObject(p);
    }

    /**
     * Looks for a stored point with both x and y equal. A stored point at the same y but a
     * different x is left in place.
     */
    private void removePointFrom(BoundaryPoint p, Set<Point2D> points) {
        Point2D remove=null;
        for (Point2D bp: points)
            if (bp.getX()==p.getX() && bp.getY()==p.getY()) {
                remove=bp;
                break;
            }
        if (null!=remove)
            points.remove(remove);
    }

    public BoundaryPoint[] getBoundaryPoints() {
        return getAttributeObjects(BoundaryPoint.class);
    }
}
