package de.zendemex.mtsdk.plugin.physics.pngtracer;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Traces the black outline drawn on a white image into one ordered polygon (Moore-neighbour
 * tracing). It follows the outer boundary of the first black pixel found in raster order and does
 * not repeat the start point at the end.
 */
public class OutlineTracer {

    /** The 8 neighbours in clockwise order on screen (y down), starting west. */
    private static final int[][] NEIGHBOURS = {{-1, 0}, {-1, -1}, {0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}};

    private static final int BLACK = Color.BLACK.getRGB();

    /**
     * @param image white image with a black outline
     * @param clockwise true for clockwise order on screen (the order ConvexDecomposition
     *            validates), false for the reverse
     * @return the outline pixels in order, empty if the image holds no black pixel
     */
    public ArrayList<Point2D.Double> traceOutline(BufferedImage image, boolean clockwise) {
        ArrayList<Point2D.Double> outline = new ArrayList<Point2D.Double>();
        int startX = -1, startY = -1;
        for (int y = 0; y < image.getHeight() && startX < 0; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (isBlack(image, x, y)) {
                    startX = x;
                    startY = y;
                    break;
                }
            }
        }
        if (startX < 0) {
            return outline;
        }
        // the west neighbour of the first pixel in raster order is white
        int backtrack = 0;
        int x = startX, y = startY;
        int secondX = -1, secondY = -1;
        while (true) {
            int next = -1;
            for (int k = 1; k <= 8; k++) {
                int d = (backtrack + k) % 8;
                if (isBlack(image, x + NEIGHBOURS[d][0], y + NEIGHBOURS[d][1])) {
                    next = d;
                    break;
                }
            }
            if (next < 0) {
                // a single isolated pixel
                outline.add(new Point2D.Double(x, y));
                break;
            }
            int nx = x + NEIGHBOURS[next][0];
            int ny = y + NEIGHBOURS[next][1];
            // Jacob's stopping criterion: back at the start and about to take the first step again
            if (x == startX && y == startY && nx == secondX && ny == secondY) {
                break;
            }
            if (secondX < 0) {
                secondX = nx;
                secondY = ny;
            }
            outline.add(new Point2D.Double(x, y));
            // the white neighbour checked just before the found one, seen from the new pixel
            int[] white = NEIGHBOURS[(next + 7) % 8];
            backtrack = neighbourIndex(x + white[0] - nx, y + white[1] - ny);
            x = nx;
            y = ny;
        }
        if (!clockwise) {
            Collections.reverse(outline);
        }
        return outline;
    }

    private static int neighbourIndex(int dx, int dy) {
        for (int i = 0; i < NEIGHBOURS.length; i++) {
            if (NEIGHBOURS[i][0] == dx && NEIGHBOURS[i][1] == dy) {
                return i;
            }
        }
        throw new IllegalArgumentException(dx + "," + dy);
    }

    private static boolean isBlack(BufferedImage image, int x, int y) {
        return x >= 0 && y >= 0 && x < image.getWidth() && y < image.getHeight() && image.getRGB(x, y) == BLACK;
    }
}
