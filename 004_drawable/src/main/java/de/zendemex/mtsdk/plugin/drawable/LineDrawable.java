/*
 * Draws a polyline from the Point attribute objects attached to it, using a LineRenderer. onInit
 * must run first. It builds the renderer sized to the current points, copies each point's
 * coordinates into its slot, and records each point's slot in pointToIndex. Afterwards, Point
 * setters call PointChanged, which updates just that slot. Thickness and smoothness are stored
 * here and forwarded once the renderer exists.
 */
package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.renderer.LineRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Points are mapped to renderer slots in their order at init time.
 */
public class LineDrawable extends AbstractDrawable2D implements PointChangeObserver {
	private LineRenderer renderer;
	/**
	 * Kept here so that a value set before onInit reaches the renderer constructor.
	 */
	private float thickness;
	private float smoothness;
	private Map<Point, Integer> pointToIndex;
	
	@Override
	public void onInit(MtCanvas canvas) {
		super.onInit(canvas);
		
		Point[] points = getPoints();
		renderer = new LineRenderer(points.length, thickness, smoothness);
		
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
	
	public float getThickness(){
		return this.thickness;
	}
	
	public void setThickness(float t){
		this.thickness = t;
		// Before onInit there is no renderer, so the value is only stored; onInit applies it when
		// it constructs the renderer.
		if(null != renderer) {
			renderer.setThickness(t);
		}
	}
	
	// update callback
	@Override
	public void PointChanged(Point p) {
		if(null != renderer) {
			// The point must have been present at init to have a slot.
			Integer index = pointToIndex.get(p);
			if(null != index) {
				renderer.updatePoint(index, p.getX(), p.getY());
			}
		}
	}

	public float getSmoothness() {
		return smoothness;
	}

	public void setSmoothness(float smoothness) {
		this.smoothness = smoothness;
		if(null != renderer) {
			renderer.setSmoothness(smoothness);
		}

	}
}
