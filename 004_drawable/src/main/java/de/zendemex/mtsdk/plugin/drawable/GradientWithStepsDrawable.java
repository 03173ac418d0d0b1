package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.renderer.GradientWithStepsRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Renderer slots follow the step order at init; stepIdToIndex maps each step id to its slot.
 */
public class GradientWithStepsDrawable extends AbstractDrawable2D implements GradientStepChangeObserver {
	private GradientWithStepsRenderer renderer;
	private Map<String, Integer> stepIdToIndex;
	
	@Override
	public void onInit(MtCanvas canvas) {
		super.onInit(canvas);
		
		GradientStep[] steps = getGradientSteps();
		// The step count is fixed here, so steps added or removed later get no renderer slot.
		renderer = new GradientWithStepsRenderer(steps.length);
		
		for(int i=0; i<steps.length; i++) {
			renderer.updateStep(i, steps[i]);
		}
		
		stepIdToIndex = new HashMap<String, Integer>();
		// A duplicate id maps to the last step carrying it, so only that slot receives change
		// updates.
		for(int i=0; i<steps.length; i++) {
			stepIdToIndex.put(steps[i].getId(), i);
		}
	}
		
	@Override
	public Renderer2D createRenderer() {
		return renderer;
	}
	
	public void addGradientStep(GradientStep s){
		this.addAttributeObject(s);
	}
	
	public void removeGradientStep(GradientStep p){
		this.removeAttributeObject(p);
	}
	
	public GradientStep[] getGradientSteps(){
		return getAttributeObjects(GradientStep.class);
	}

	@Override
	public void GradientStepChanged(GradientStep s) {
		// The step's id must have been present at init; the step is re-sent whole, not diffed.
		renderer.updateStep(stepIdToIndex.get(s.getId()), s);		
	}
}
