package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.renderer.LineRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Point ids are mapped to renderer slots in their order at init time.
 */
public class LineDrawable extends AbstractDrawable2D implements PointChangeObserver {
	private LineRenderer renderer;
	/**
	 * Thickness and smoothness default to 0 and are only passed to the renderer at init or through
	 * the setters.
	 */
	private float thickness;
	private float smoothness;
	private Map<String, Integer> pointIdToIndex;
	
	@Override
	public void onInit(MtCanvas canvas) {
		super.onInit(canvas);
		
		Point[] points = getPoints();
		// The point count is fixed here, so points added or removed later get no renderer slot.
		renderer = new LineRenderer(points.length, thickness, smoothness);
		
		for(int i=0; i<points.length; i++) {
			renderer.updatePoint(i, points[i].getX(), points[i].getY());
		}
		
		pointIdToIndex = new HashMap<String, Integer>();
		for(int i=0; i<points.length; i++) {
			pointIdToIndex.put(points[i].getId(), i);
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
		if(null != renderer) {
			renderer.setThickness(t);
		}
	}
	
	// update callback
	@Override
	public void PointChanged(Point p) {
		// Point changes before init are ignored; onInit reads the current coordinates anyway.
		if(null != renderer) {
			// The point's id must have been present at init to have a slot.
			renderer.updatePoint(pointIdToIndex.get(p.getId()), p.getX(), p.getY());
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
