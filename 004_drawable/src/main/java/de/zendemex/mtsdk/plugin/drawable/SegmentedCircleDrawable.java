package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.renderer.SegmentedCircleRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Segments are mapped to renderer slots by their order at init; later segment changes are
 * looked up by segment.
 */
public class SegmentedCircleDrawable extends AbstractDrawable2D implements CircleSegmentChangeObserver {
	private SegmentedCircleRenderer renderer;
	private Map<CircleSegment, Integer> segmentToIndex;
		
	private float thickness = 1.0f; // used only before init
	private float smoothness = 1.0f; // used only before init
	
	@Override
	public void onInit(MtCanvas canvas) {
		super.onInit(canvas);
		
		CircleSegment[] segments = getCircleSegments();
		// The segment count is fixed here, so segments added or removed later get no renderer
		// slot.
		renderer = new SegmentedCircleRenderer(segments.length, thickness, smoothness);
		
		for(int i=0; i<segments.length; i++) {
			renderer.updateSegment(i, segments[i]);
		}
		
		segmentToIndex = new HashMap<CircleSegment, Integer>();
		for(int i=0; i<segments.length; i++) {
			segmentToIndex.put(segments[i], i);
		}
	}
		
	@Override
	public Renderer2D createRenderer() {
		return renderer;
	}
	
	public void addCircleSegment(CircleSegment s){
		this.addAttributeObject(s);
	}
	
	public void removeCircleSegment(CircleSegment p){
		this.removeAttributeObject(p);
	}
	
	public CircleSegment[] getCircleSegments(){
		return getAttributeObjects(CircleSegment.class);
	}

	@Override
	public void CircleSegmentChanged(CircleSegment s) {
		// Segments added after init have no renderer slot and are skipped; the whole segment is
		// re-sent.
		Integer index = segmentToIndex.get(s);
		if(index != null) {
			renderer.updateSegment(index, s);
		}
	}

	public double getThickness() {
		return this.thickness;
	}

	public void setThickness(double thickness) {
		// The value is narrowed to float, which is also what the getter returns widened back to
		// double.
		this.thickness = (float)thickness;
		
		if(renderer != null) {
			renderer.updateThickness(this.thickness);
		}
	}

	public double getSmoothness() {
		return this.smoothness;
	}

	public void setSmoothness(double smoothness) {
		this.smoothness = (float)smoothness;
		
		if(renderer != null) {
			renderer.updateSmoothness(this.smoothness);
		}
	}
	
	
}
