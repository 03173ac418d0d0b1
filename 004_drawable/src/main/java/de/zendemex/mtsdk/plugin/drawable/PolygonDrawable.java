/*
 * Draws a polygon from the Point attribute objects attached to it, using a PolygonRenderer. onInit
 * builds the renderer sized to the points present at that time, applies the stored smoothness,
 * copies each point into its slot and records the slots in pointToIndex. Later PointChanged calls
 * update a single slot. Adding or removing points after init does not change the renderer's point
 * count.
 */
package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.renderer.PolygonRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Points are mapped to renderer slots by their order at init; smoothness defaults to 1.0.
 */
public class PolygonDrawable extends AbstractDrawable2D implements PointChangeObserver {
	private PolygonRenderer renderer;
	private Map<Point, Integer> pointToIndex;
	private double smoothness  =  1.0;
	
	@Override
	public void onInit(MtCanvas canvas) {
		super.onInit(canvas);
		
		Point[] points = getPoints();
		renderer = new PolygonRenderer(points.length);
		// The cast is needed because smoothness is stored as a double but the renderer takes a
		// float. It is applied here because setSmoothness before init only stores the value.
		renderer.setSmoothness((float)this.getSmoothness());
		
		for(int i=0; i<points.length; i++) {
			renderer.updatePoint(i, points[i].getX(), points[i].getY());
		}
		
		pointToIndex = new HashMap<Point, Integer>();
		for(int i=0; i<points.length; i++) {
			pointToIndex.put(points[i], i);
		}
	}
		
	@Override
	public Renderer2D createRenderer() {
		return renderer;
	}
	
	public void addPoint(Point p){
		this.addAttributeObject(p);
	}
	
	public void removePoint(Point p){
		this.removeAttributeObject(p);
	}
	
	public Point[] getPoints(){
		return getAttributeObjects(Point.class);
	}
	
	// update callback
	@Override
	public void PointChanged(Point p) {
		if(null != renderer) {
			// Points added after init have no renderer slot and are skipped.
			Integer index = pointToIndex.get(p);
			if(null != index) {
				renderer.updatePoint(index, p.getX(), p.getY());
			}
		}
	}

	public double getSmoothness() {
		return smoothness;
	}

	public void setSmoothness(double smoothness) {
		this.smoothness = smoothness;
		if(null != renderer) {
			renderer.setSmoothness((float)smoothness);
		}
	}
}
