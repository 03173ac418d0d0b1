package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.renderer.GradientWithStepsRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Renderer slots follow the step order at init; stepToIndex maps each step to its slot.
 */
public class GradientWithStepsDrawable extends AbstractDrawable2D implements GradientStepChangeObserver {
	private GradientWithStepsRenderer renderer;
	private Map<GradientStep, Integer> stepToIndex;
	
	@Override
	public void onInit(MtCanvas canvas) {
		super.onInit(canvas);
		
		GradientStep[] steps = getGradientSteps();
		// The step count is fixed here, so steps added or removed later get no renderer slot.
		renderer = new GradientWithStepsRenderer(steps.length);
		
		for(int i=0; i<steps.length; i++) {
			renderer.updateStep(i, steps[i]);
		}
		
		stepToIndex = new HashMap<GradientStep, Integer>();
		// Each step keeps its own slot, also without an id or with a shared one.
		for(int i=0; i<steps.length; i++) {
			stepToIndex.put(steps[i], i);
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
		// Steps added after init have no slot and are skipped; the step is re-sent whole, not diffed.
		Integer index = stepToIndex.get(s);
		if(index == null) {
			return;
		}
		renderer.updateStep(index, s);		
	}
}
