/*
 * Base for scene-graph attribute objects that get a renderer and draw it into their container
 * before the container's children. The renderer comes from createRenderer, or, when isPipelineUsed
 * returns true, from a StagePipeline that subclasses acquire and release; onPipelineFinished
 * passes the pipeline result into setRenderer. load runs from onInit unforced and again, forced,
 * on every drawBeforeChildren, so anything not yet loaded is started at the latest on its first
 * draw. With lazy loading, the unforced load skips work while the object is not visible, and
 * losing visibility frees pipeline and renderer. The held pipeline gets one priority point, plus
 * PIPELINE_PRIORITY_VISIBLE while visible, and disposePipeline takes back what is currently held.
 */
package de.zendemex.mtsdk.plugin.drawable;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.actions.ActionMessage;
import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.execution.GLPriorityExecutionService;
import de.zendemex.mtsdk.core.pipeline.StagePipeline;
import de.zendemex.mtsdk.core.scenegraph.base.MtAttributeObjectBase;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtScriptable;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtEffectiveVisibilityAwareObject;
import de.zendemex.mtsdk.core.scenegraph.extensions.callbacks.MtToBeDrawnBeforeChildren;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtExtension;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.drawable.pipeline.data.RendererData;
import de.zendemex.mtsdk.drawable.renderer.Renderer;
import de.zendemex.mtsdk.mtos.Drawable;
import de.zendemex.mtsdk.mtos.MtGenericAttributeObject;

public abstract class AbstractDrawable<R extends Renderer, D extends RendererData<R>> extends MtAttributeObjectBase implements MtToBeDrawnBeforeChildren, MtScriptable, MtExtension, MtGenericAttributeObject, StagePipeline.StagePipelineListener, MtEffectiveVisibilityAwareObject, Drawable {

    /**
     * Action name sent to the project with the container each time setRenderer runs.
     */
    public static final String ACTION_RENDERER_SET = "ACTION_RENDERER_SET";

    /**
     * Length of the lazy-loading fade-in applied in drawBeforeChildren.
     */
    private static final long LAZY_LOADING_FADE_DURATION = 500; // ms
    /**
     * Comes on top of the single point load takes for holding the pipeline, so a visible holder
     * adds 6 in total.
     */
    private static final int PIPELINE_PRIORITY_VISIBLE = 5; // additional priority when this object is visible

    // references
    protected MtProject mProject;
    protected MtContainer mContainer;

    /**
     * Held from acquirePipeline until disposePipeline; it stays null when isPipelineUsed is false
     * or acquirePipeline returned null.
     */
    protected StagePipeline mPipeline;
    protected R mRenderer;
    private R wrappedRenderer;
    /**
     * Set when a draw happened before a renderer existed; this is what enables the fade-in, and
     * disposePipeline clears it.
     */
    private boolean mDrawnWithoutContent = false;
    /**
     * Set by dirty(); the next load discards pipeline and renderer before building them again.
     */
    private boolean mDirty = false;

    // attributes
    private boolean mVisible = false;
    private boolean mLazyLoading = false;
    private boolean mLazyLoadingFadeIn = true;
    /**
     * -1 means the fade has not started; the first draw with content stores the start time here.
     */
    private long mLazyLoadingFadeInStart = -1;
    private String mName;
    private float mAlpha = 1f;

    @Override
    public void onAttach(MtProject project, MtContainer container) {
        super.onAttach(project, container);

        // save references
        mProject = project;
        mContainer = container;
    }

    @Override
    public void onInit(MtCanvas canvas) {
        super.onInit(canvas);

        // Unforced, so with lazy loading on and the object not yet visible nothing is loaded here.
        load(canvas, false);
    }

    @Override
    public void onDestroy(GLPriorityExecutionService glPriorityExecutionService) {
        super.onDestroy(glPriorityExecutionService);

        // The pipeline goes first, which removes this listener, so a later finish callback cannot
        // hand in a renderer after it was cleared.
        disposePipeline();
        disposeRenderer();
    }

    /**
     * Default path uses createRenderer; a subclass returning true must also override
     * acquirePipeline and releasePipeline, whose defaults throw.
     */
    protected boolean isPipelineUsed() {
        return false;
    }

    protected StagePipeline acquirePipeline() {
        throw new IllegalStateException("You must override acquirePipeline");
    }

    protected void releasePipeline(StagePipeline pipeline) {
        throw new IllegalStateException("You must override releasePipeline");
    }

    /**
     * After clearing stale content when dirty, loading runs only if lazy loading is off, the
     * object is visible or force is set; a call does nothing more while a pipeline is held or a
     * renderer exists.
     */
    void load(MtCanvas canvas, boolean force) {
        if(mDirty) {
            disposePipeline();
            disposeRenderer();
            mDirty = false;
        }

        if (!mLazyLoading || mVisible || force) {
            if (isPipelineUsed() && mPipeline == null) {
                mPipeline = acquirePipeline();
                if (mPipeline != null) {
                    // One point for holding the pipeline; the visible bonus is added here because
                    // visibility may have changed before the pipeline existed.
                    mPipeline.incPriority();
                    if (mVisible) {
                        mPipeline.incPriority(PIPELINE_PRIORITY_VISIBLE);
                    }

                    // A pipeline that already holds data is finished at once, with no listener.
                    D result = (D) mPipeline.getResult();
                    // A pipeline whose result already has data is finished at once without
                    // registering a listener.
                    if (result != null && result.hasData()) {
                        onPipelineFinished(mPipeline);
                    } else {
                        // The listener is registered before execute so the finish callback cannot
                        // be missed.
                        mPipeline.addStagePipelineListener(this);
                        mPipeline.execute(canvas.getGLContext());
                    }
                }
            } else if (!isPipelineUsed() && mRenderer == null) {
                R r = createRenderer();
                // A null result leaves mRenderer null, so the next load, at the latest on the next
                // draw, tries createRenderer again.
                if(r != null) {
                    setRenderer(r);
                }
            }
        }
    }

    @Override
    public void drawBeforeChildren(MtContainer containingContainer, MtCanvas mtCanvas) {
        // load immediately in case we have been ignored otherwise this frame
        load(mtCanvas, true);

        if (mRenderer != null) {
            // Example: container effective alpha 0.5 and mAlpha 0.8 give 0.4; a product of exactly
            // 0 skips all GL work.
            float alpha = (float) containingContainer.getEffectiveAlpha() * mAlpha;
            if (alpha == 0) {
                return;
            }

            // The fade only applies when an earlier draw ran with no content, so content present
            // from the first frame appears at once.
            if (mLazyLoading && mLazyLoadingFadeIn && mDrawnWithoutContent) {
                // The first frame with content is drawn fully transparent and starts the clock.
                if (mLazyLoadingFadeInStart == -1) {
                    alpha = 0;
                    mLazyLoadingFadeInStart = System.currentTimeMillis();
                } else {
                    long elapsed = System.currentTimeMillis() - mLazyLoadingFadeInStart;
                    if (elapsed < LAZY_LOADING_FADE_DURATION) {
                        // Example: 250 ms elapsed of 500 gives half the alpha; from 500 ms on the
                        // full alpha is kept.
                        alpha = alpha * ((float) elapsed) / LAZY_LOADING_FADE_DURATION;
                    }
                }
            }

            // GL access is bracketed by beginGL and endGL around the renderer call.
            GL2 gl2 = mtCanvas.beginGL().getGL2();

            drawRenderer(mRenderer, containingContainer, mtCanvas, gl2, (int) containingContainer.getWidth(), (int) containingContainer.getHeight(), alpha);

            mtCanvas.endGL();
        } else {
            mDrawnWithoutContent = true;
        }
    }

    /**
     * Hook for subclasses to change how the renderer is drawn; the default draws it at the
     * container's size, truncated to int.
     */
    protected void drawRenderer(R mRenderer, MtContainer containingContainer, MtCanvas mtCanvas, GL2 gl2, int width,
                                int height, float alpha) {
        mRenderer.draw(mtCanvas, gl2, width, height, alpha);
    }

    @Override
    public boolean onPipelineFailed(StagePipeline pipeline) {
        // A failure leaves the renderer null, so draws keep marking themselves as drawn without
        // content.
        return true;
    }

    @Override
    public boolean onPipelineFinished(StagePipeline pipeline) {
        // Overrides of setRenderer must end up calling this class's version, which the null check
        // below enforces.
        setRenderer((R) ((RendererData) pipeline.getResult()).getRenderer());

        if (mRenderer == null) {
            throw new IllegalStateException("You must call super on setRenderer()");
        }

        return true;
    }

    protected void setRenderer(R renderer) {
        // The previous renderer is disposed only when replaced by a different instance; passing
        // the same one keeps it.
        if (mRenderer != null && mRenderer != renderer) {
            disposeRenderer();
        }

        this.mRenderer = renderer;
        // notify our container about the content update
        project.distributeMessage(new ActionMessage(ACTION_RENDERER_SET, container));
    }

    protected R createRenderer() {
        return null;
    }

    public final R getRenderer() {
        return mRenderer;
    }

    @Override
    public void notifyEffectiveVisibilityChanged(boolean effectivelyVisible) {
        // Only a real change acts, so the bonus priority is never added or removed twice.
        if (mVisible != effectivelyVisible) {
            mVisible = effectivelyVisible;

            // With lazy loading, losing visibility frees everything; mVisible is already false
            // here, so disposePipeline removes only the base point.
            if (!mVisible && mLazyLoading) {
                // visibility changed to false, and we are lazy loading
                if (mPipeline != null) {
                    mPipeline.decPriority(PIPELINE_PRIORITY_VISIBLE);
                }
                disposePipeline();
                disposeRenderer();
            } else if (mPipeline != null) {
                // adjust priority to the new visibility
                if (mVisible) {
                    mPipeline.incPriority(PIPELINE_PRIORITY_VISIBLE);
                } else {
                    mPipeline.decPriority(PIPELINE_PRIORITY_VISIBLE);
                }
            }
        }
    }

    private void disposePipeline() {
        if (mPipeline != null) {
            StagePipeline pipeline = mPipeline;
            mPipeline = null;

            // release pipeline
            if (mVisible) {
                pipeline.decPriority(PIPELINE_PRIORITY_VISIBLE);
            }

            pipeline.decPriority();

            pipeline.removeStagePipelineListener(this);
            releasePipeline(pipeline);
            // Reset so a fade-in happens again only if the next load is again preceded by a draw
            // without content.
            mDrawnWithoutContent = false;
            mLazyLoadingFadeInStart = -1;

            onDisposePipeline();
        }
    }

    protected void onDisposePipeline() {
    }

    private void disposeRenderer() {
        // Only the reference is dropped; subclasses release their own state in onDisposeRenderer.
        mRenderer = null;

        onDisposeRenderer();
    }

    protected void onDisposeRenderer() {
    }

    public boolean isReady() {
        return mRenderer != null;
    }

    public boolean isLazyLoading() {
        return mLazyLoading;
    }

    public void setLazyLoading(boolean mLazyLoading) {
        this.mLazyLoading = mLazyLoading;
    }

    public boolean isLazyLoadingFadeIn() {
        return mLazyLoadingFadeIn;
    }

    public void setLazyLoadingFadeIn(boolean mLazyLoadingFadeIn) {
        this.mLazyLoadingFadeIn = mLazyLoadingFadeIn;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        this.mAlpha = alpha;
    }

    protected void dirty() {
        // Takes effect on the next load, at the latest on the next draw.
        mDirty = true;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String mName) {
        this.mName = mName;
    }

    @Override
    public String getScopeName() {
        // The scope name is the same value as getName.
        return mName;
    }

    @Override
    public String getXsdFileName() {
        return "drawable";
    }
}
