package de.zendemex.mtsdk.plugin.gl.rendering;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.pipeline.Stage;
import de.zendemex.mtsdk.core.pipeline.StagePipeline;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.drawable.pipeline.stages.CachingStage;
import de.zendemex.mtsdk.plugin.drawable.AbstractDrawable;
import de.zendemex.mtsdk.plugin.gl.rendering.model.utils.ModelStats;
import de.zendemex.mtsdk.plugin.gl.rendering.observer.ModelLoadedListener;
import de.zendemex.mtsdk.plugin.gl.rendering.observer.RendererIsGroupDrawable;
import de.zendemex.mtsdk.plugin.gl.rendering.observer.RendererOnBeforeAndAfterGroupDraw;
import de.zendemex.mtsdk.plugin.gl.rendering.observer.RendererOnGroupDraw;
import de.zendemex.mtsdk.plugin.gl.rendering.observer.RendererOnMaterialDraw;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.RenderingPipelineFactory;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.ModelData;
import de.zendemex.mtsdk.plugin.gl.rendering.processing.data.Renderer3DData;
import de.zendemex.mtsdk.plugin.gl.rendering.renderer.Renderer3D;
import de.zendemex.mtsdk.plugin.gl.rendering.renderer.RendererObserver;

import java.util.ArrayList;

/**
 * RenderingDrawable is a drawable to render OpenGL 3D content.
 */
public class RenderingDrawable extends AbstractDrawable<Renderer3D, Renderer3DData> {

    /**
     * The current parser plugin.
     */
    private ParserExtension parser;

    /**
     * The current renderer plugin.
     */
    private RendererExtension renderer;

    /**
     * The loaded model.
     */
    private ModelStats model;

    /**
     * The renderer observer used to dispatch to extension method listeners.
     */
    private final RendererObserver drawObserver = new RendererObserver() {

        /**
         * List of extensions to run after a group is drawn.
         */
        ArrayList<RendererOnBeforeAndAfterGroupDraw> extensionsToRunAfterDraw =
                new ArrayList<RendererOnBeforeAndAfterGroupDraw>(5);

        // Sets the modelview mode before pushing, so the push acts on the stack that
        // onAfterDrawGroup pops; the push and the pop must stay paired for each group.
        @Override
        public void onBeforeDrawGroup(GL2 gl, String groupId) {
            gl.glMatrixMode(GL2.GL_MODELVIEW);
            gl.glPushMatrix();

            // dispatch to all RendererOnBeforeAndAfterGroupDraw observers
            for (RendererOnBeforeAndAfterGroupDraw e : getAttributeObjects(RendererOnBeforeAndAfterGroupDraw.class)) {
                // Only observers that return true here receive the after-draw callback for this
                // group.
                if (e.onBeforeDrawGroup(gl, groupId)) {
                    extensionsToRunAfterDraw.add(e);
                }
            }

            // dispatch to all RendererOnGroupDraw observers
            for (RendererOnGroupDraw e : getAttributeObjects(RendererOnGroupDraw.class)) {
                e.onDrawGroup(gl, groupId);
            }

            // notify material observers
            if (model != null) {
                // Material observers run only once a model is loaded, and only for groups that
                // have a material.
                ModelStats.ModelGroupStats group = model.getGroup(groupId);
                if (group.getMaterial() != null) {
                    for (RendererOnMaterialDraw e : getAttributeObjects(RendererOnMaterialDraw.class)) {
                        e.onDrawMaterial(gl, group.getMaterial());
                    }
                }
            }
        }

        // Runs after-draw callbacks in reverse order of their before-draw calls, so GL state set
        // up by the observers unwinds like a stack. The list is shared by all groups, so it is
        // cleared once every callback has run.
        @Override
        public void onAfterDrawGroup(GL2 gl, String groupId) {
            if (!extensionsToRunAfterDraw.isEmpty()) {
                for (int i = extensionsToRunAfterDraw.size() - 1; i >= 0; i--) {
                    extensionsToRunAfterDraw.get(i).onAfterDrawGroup(gl, groupId);
                }
                extensionsToRunAfterDraw.clear();
            }

            // Sets the mode again because observers may have switched it; the pop has to hit the
            // modelview stack pushed in onBeforeDrawGroup.
            gl.glMatrixMode(GL2.GL_MODELVIEW);
            gl.glPopMatrix();
        }

        // A group is drawn only if every RendererIsGroupDrawable agrees; the first veto returns
        // false, and with no such observers every group is drawable.
        @Override
        public boolean isGroupDrawable(String groupId) {
            for (RendererIsGroupDrawable e : getAttributeObjects(RendererIsGroupDrawable.class)) {
                if (!e.isGroupDrawable(groupId)) {
                    return false;
                }
            }
            return true;
        }
    };

    @Override
    protected void drawRenderer(Renderer3D renderer, MtContainer containingContainer, MtCanvas mtCanvas, GL2 gl2, int width, int height, float alpha) {
        // Every draw passes the shared observer, which reaches all attached observer extensions.
        renderer.draw(gl2, this.drawObserver);
    }

    /**
     * The model is stored before listeners are notified, so getModel already returns it inside
     * their callbacks. The cast relies on the pipeline ending in the renderer stage.
     */
    @Override
    public boolean onPipelineFinished(StagePipeline pipeline) {
        Renderer3DData d = (Renderer3DData) pipeline.getResult();
        this.model = d.getModel();

        onModelLoaded();

        return super.onPipelineFinished(pipeline);
    }

    private void onModelLoaded() {
        // Listeners get the model first; the project then receives ACTION_MODEL_LOADED with the
        // container.
        for (ModelLoadedListener l : getAttributeObjects(ModelLoadedListener.class)) {
            l.onModelLoaded(this.model);
        }

        // notify the project about the loaded model
        project.distributeMessage(new ActionMessage("ACTION_MODEL_LOADED", container));
    }

    protected boolean isPipelineUsed() {
        return true;
    }

    protected StagePipeline acquirePipeline() {
        // A pipeline needs both a parser and a renderer; if either one or the loading stage is
        // missing, null is returned.
        if (this.parser != null && renderer != null) {
            // creates a pipeline by concatenating a parser, transform and renderer extensions
            Stage<?, ModelData, ?> stage = this.parser.getLoadingStage();
            if (stage == null) {
                return null;
            }

            // append transform extensions
            for (TransformExtension t : getTransformExtensions()) {
                // Transforms are chained in the order getTransformExtensions returns them. Each
                // setNext returns the new tail, which is where the next stage attaches.
                stage = stage.setNext(t.getTransformStage());
            }

            // add caching stage
            stage = stage.setNext((Stage) new CachingStage());

            // The caching stage sits after all transforms and right before the renderer, so it
            // holds the transformed model.
            Stage<?, Renderer3DData, ?> rendererStage = stage.setNext(this.renderer.getRendererStage());
            if (rendererStage == null) {
                return null;
            }

            // The parser's cache key selects the pipeline in the factory; pipelines acquired here
            // go back through releasePipeline.
            return RenderingPipelineFactory.getInstance().acquire(this.parser.getCacheKey(), rendererStage);
        }

        return null;
    }

    protected void releasePipeline(StagePipeline pipeline) {
        RenderingPipelineFactory.getInstance().release(pipeline);
    }

    public ModelStats getModel() {
        return model;
    }

    /**
     * Adds a transform extension.
     *
     * @param transform The extension to add.
     */
    public void addTransformExtension(TransformExtension transform) {
        addAttributeObject(transform);
    }

    /**
     * Removes a transform extension.
     *
     * @param transform The extension to remove.
     */
    public void removeTransformExtension(TransformExtension transform) {
        removeAttributeObject(transform);
    }

    /**
     * Gets all transform extensions.
     *
     * @return All transform extensions.
     */
    public TransformExtension[] getTransformExtensions() {
        return getAttributeObjects(TransformExtension.class);
    }

    /**
     * Adds an observer extension.
     *
     * @param observer The extension to add.
     */
    public void addObserverExtension(ObserverExtension observer) {
        addAttributeObject(observer);
    }

    /**
     * Removes an observer extension.
     *
     * @param observer The extension to remove.
     */
    public void removeObserverExtension(ObserverExtension observer) {
        removeAttributeObject(observer);
    }

    /**
     * Gets all observer extensions.
     *
     * @return All observer extensions.
     */
    public ObserverExtension[] getObserverExtensions() {
        return getAttributeObjects(ObserverExtension.class);
    }

    /**
     * Sets the parser plugin.
     *
     * @param parser The parser to set.
     */
    public void setParserExtension(ParserExtension parser) {
        // The old and new parser are swapped in the attribute objects before the field changes, so
        // the two stay in step.
        replaceAttributeObject(this.parser, parser);
        this.parser = parser;
    }

    /**
     * Gets the current parser plugin.
     *
     * @return The current parser plugin.
     */
    public ParserExtension getParserExtension() {
        return this.parser;
    }

    /**
     * Sets the renderer plugin.
     *
     * @param renderer The renderer plugin.
     */
    public void setRendererExtension(RendererExtension renderer) {
        replaceAttributeObject(this.renderer, renderer);
        this.renderer = renderer;
    }

    /**
     * Gets the renderer plugin.
     *
     * @return The renderer plugin.
     */
    public RendererExtension getRendererExtension() {
        return this.renderer;
    }

    @Override
    public String getScopeName() {
        String name = super.getScopeName();
        // Uses the same "renderer" scope as RendererExtension when no scope name is inherited.
        return name != null && !name.isEmpty() ? name : "renderer";
    }

    public String getXsdFileName() {
        return "rendering";
    }
}
