/*
 * Builds a grid of points over a 2d quadrangle, interpolates texture coordinates over a second
 * quadrangle the same way, and keeps the indices as one triangle strip per pair of neighboring
 * columns. An Embedding maps the 2d points to 3d positions and normals, and draw sends these to
 * OpenGL. calcMesh must run before update3DVertices or draw, since it creates all arrays;
 * update3DVertices can run again to re-embed the same grid.
 */
package de.zendemex.mtsdk.mtos.util;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;
import java.util.logging.Logger;

/**Provides a mesh on a quadrangle (2d), plus embedding into 3d plus texture coordinates. 
 * The mesh is given in the form of triangle strips.
 * 
 *
 */
public class QuadMesh {

    private static final Logger log = Logger.getLogger(QuadMesh.class.getName());
    

    /**
     * Flat arrays indexed by point, two or three doubles each; point j of column i has index i *
     * nY + j.
     */
    private double[] vertices2d;
    private double[] textureVertices;
    private double[] vertices3d;
    private double[] normals;
    private int[][] triangleStripes;
    
    
    public interface Embedding{
        void evalInto(double[] vertices2d, double[] vertices3d, double[] normals);
    }
    
    
    private Point2D scaleInPlace(Point2D p, double s) {
        p.setLocation(p.getX() * s, p.getY() * s);
        return p;
    }


    private Point2D clonePoint(Point2D p) {
        return new Point2D.Double(p.getX(), p.getY());
    }


    private Point2D sumInto(Point2D a, Point2D b, Point2D into) {
        into.setLocation(a.getX() + b.getX(), a.getY() + b.getY());
        return into;
    }

    
    /**
     * Columns are spread along edges 0→1 and 3→2, and each column runs from the first edge to the
     * second. The point count per direction is the longer edge over the maximum distance, rounded
     * up, with at least two columns; an edge of 10 with a maximum of 3 gives 4 points, 3.33 apart.
     */
    public void calcMesh(Point2D[] quadVertices, Point2D[] textureQuadVertices,
            double maxVertexDistanceAC, double maxVertexDistanceBD,
            Embedding embedding) {
        final int nX = Math.max(2, (int)Math.ceil(Math.max(quadVertices[0].distance(quadVertices[1]), quadVertices[2].distance(quadVertices[3])) / maxVertexDistanceAC));
        // Unlike nX this count is not raised to two, so a side no longer than maxVertexDistanceBD
        // gives one point per column; nXI and nYI keep the step divisors at least one.
        final int nY = (int)Math.ceil(Math.max(quadVertices[1].distance(quadVertices[2]), quadVertices[3].distance(quadVertices[0])) / maxVertexDistanceBD);
        final int nXI = Math.max(1, nX - 1);
        final int nYI = Math.max(1, nY - 1);
        
        vertices2d = new double[2*nX*nY];
        textureVertices = new double[2*nX*nY];
        vertices3d = new double[3*nX*nY];
        normals = new double[3*nX*nY];
        // Strip i joins column i with column i + 1, so it holds 2 * nY indices.
        triangleStripes = new int[nXI][2*nY];
        
        Point2D X1 = clonePoint(quadVertices[0]);
        Point2D X2 = clonePoint(quadVertices[3]);
        
        // X1 and X2 move along edges 0→1 and 3→2 in nXI equal steps, so the last column lands on
        // corners 1 and 2.
        Point2D dX1 = scaleInPlace(R2.diff(quadVertices[1], X1), 1 / (double)nXI);
        Point2D dX2 = scaleInPlace(R2.diff(quadVertices[2], X2), 1 / (double)nXI);
        
        Point2D tX1 = clonePoint(textureQuadVertices[0]);
        Point2D tX2 = clonePoint(textureQuadVertices[3]);

        Point2D tdX1 = scaleInPlace(R2.diff(textureQuadVertices[1], tX1), 1 / (double)nXI);
        Point2D tdX2 = scaleInPlace(R2.diff(textureQuadVertices[2], tX2), 1 / (double)nXI);
        
        Point2D p = new Point2D.Double();
        Point2D dY = new Point2D.Double();

        Point2D tp = new Point2D.Double();
        Point2D tdY = new Point2D.Double();

        int index = 0;
        for (int i = 0; i < nX; i++) {

            p.setLocation(X1);
            tp.setLocation(tX1);
            
            // The step down the column is recomputed per column because its ends move; the texture
            // point follows the same path in the texture quadrangle.
            dY.setLocation(scaleInPlace(R2.diff(X2, X1), 1 / (double)nYI));
            tdY.setLocation(scaleInPlace(R2.diff(tX2, tX1), 1 / (double)nYI));
            
            for (int j = 0; j < nY; j++) {
                vertices2d[index] = p.getX();
                textureVertices[index++] = tp.getX();
                vertices2d[index] = p.getY();
                textureVertices[index++] = tp.getY();
                
                sumInto(p, dY, p);
                sumInto(tp, tdY, tp);
            }
            
            sumInto(X1, dX1, X1);
            sumInto(X2, dX2, X2);

            sumInto(tX1, tdX1, tX1);
            sumInto(tX2, tdX2, tX2);
        }
        
        for (int i = 0; i < nXI; i++) {
            for (int j = 0; j < nY; j++) {
                // Alternating a point with its neighbor in the next column zigzags across the
                // band; with nY = 3, strip 0 is 0, 3, 1, 4, 2, 5.
                int sIndex = i*nY + j;
                triangleStripes[i][2*j] = sIndex;
                triangleStripes[i][2*j+1] = sIndex + nY;
            }
        }
        
        if (embedding != null) {
            update3DVertices(embedding);
        }
    }
    
    
    public void update3DVertices(Embedding embedding) {
        embedding.evalInto(vertices2d, vertices3d, normals);
    }
    
    
    public void draw(GL2 gl, boolean isBackSide) {
        for (int[] strip: triangleStripes) {
            gl.glBegin(GL2.GL_TRIANGLE_STRIP);
            for (int i: strip) {
                // 2d texture coordinates and 3d vertices/normals per mesh point
                int i2 = i * 2;
                // For the back side the first texture coordinate becomes 1 minus itself, which
                // mirrors the texture horizontally.
                gl.glTexCoord2d(isBackSide ? 1 - textureVertices[i2] : textureVertices[i2], textureVertices[i2+1]);
                // i2 + i is 3 * i, the start of the point's three values.
                int i3 = i2 + i;
                gl.glNormal3d(normals[i3], normals[i3+1], normals[i3+2]);
                gl.glVertex3d(vertices3d[i3],vertices3d[i3+1],vertices3d[i3+2]);
            }
            gl.glEnd();
            // Errors are read once per strip, after glEnd, and only logged.
            int error = gl.glGetError();
            if (error != 0) {
                log.severe("error in triangle strip :" + error);
            }
        }
    }
}
