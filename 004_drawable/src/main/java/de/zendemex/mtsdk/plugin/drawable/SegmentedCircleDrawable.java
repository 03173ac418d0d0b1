package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.renderer.SegmentedCircleRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Segment ids are mapped to renderer slots by their order at init; later segment changes are
 * looked up by id.
 */
public class SegmentedCircleDrawable extends AbstractDrawable2D implements CircleSegmentChangeObserver {
	private SegmentedCircleRenderer renderer;
	private Map<String, Integer> segmentIdToIndex;
		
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
		
		segmentIdToIndex = new HashMap<String, Integer>();
		for(int i=0; i<segments.length; i++) {
			// A duplicate id maps to the last segment carrying it.
			segmentIdToIndex.put(segments[i].getId(), i);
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
		// The segment's id must have been present at init; the whole segment is re-sent.
		renderer.updateSegment(segmentIdToIndex.get(s.getId()), s);		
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
