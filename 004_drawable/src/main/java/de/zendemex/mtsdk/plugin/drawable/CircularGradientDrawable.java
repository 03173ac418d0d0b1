package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.plugin.drawable.renderer.CircularGradientRenderer;

import java.util.HashMap;
import java.util.Map;

public class CircularGradientDrawable extends AbstractDrawable2D implements GradientStepChangeObserver {

    private CircularGradientRenderer renderer;

    private Map<String, Integer> stepIdToIndex;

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
        // Maps each step id to its renderer slot. If two steps share an id, the later index wins.
        stepIdToIndex = new HashMap<>();
        for (int i = 0; i < steps.length; i++) {
            stepIdToIndex.put(steps[i].getId(), i);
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
        return ((GradientStep[]) getAttributeObjects(GradientStep.class));
    }

    @Override
    public void GradientStepChanged(GradientStep gradientStep) {
        // Finds the changed step's slot by its id and uploads only that slot.
        renderer.updateStep(stepIdToIndex.get(gradientStep.getId()), gradientStep);
    }
}
