package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.renderer.CircularGradientRenderer;

import java.util.HashMap;
import java.util.Map;

public class CircularGradientDrawable extends AbstractDrawable2D implements GradientStepChangeObserver {

    private CircularGradientRenderer renderer;

    private Map<GradientStep, Integer> stepToIndex;

    /**
     * The renderer gets one slot for each step present at this point, in getAttributeObjects
     * order.
     */
    @Override
    public void onInit(MtCanvas canvas) {
        super.onInit(canvas);

        GradientStep[] steps = getGradientSteps();
        renderer = new CircularGradientRenderer(steps.length);
        for (int i = 0; i < steps.length; i++) {
            renderer.updateStep(i, steps[i]);
        }
        // Maps each step to its renderer slot; steps without an id or sharing one keep their own slot.
        stepToIndex = new HashMap<>();
        for (int i = 0; i < steps.length; i++) {
            stepToIndex.put(steps[i], i);
        }
    }

    /**
     * Returns null until onInit has built the renderer.
     */
    @Override
    public Renderer2D createRenderer() {
        return (renderer);
    }

    public void addGradientStep(GradientStep step) {
        addAttributeObject(step);
    }

    public void removeGradientStep(GradientStep step) {
        removeAttributeObject(step);
    }

    public GradientStep[] getGradientSteps() {
        return (getAttributeObjects(GradientStep.class));
    }

    @Override
    public void GradientStepChanged(GradientStep gradientStep) {
        // Finds the changed step's slot and uploads only that slot; steps added after init have none.
        Integer index = stepToIndex.get(gradientStep);
        if (index != null) {
            renderer.updateStep(index, gradientStep);
        }
    }
}
