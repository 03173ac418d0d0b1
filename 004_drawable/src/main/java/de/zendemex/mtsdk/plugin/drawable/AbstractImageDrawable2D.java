/*
 * An image drawable that loads its content through a staged pipeline from DrawablePipelineFactory
 * under getCacheKey. The chain is the subclass's loading stage, optional scaling, optional alpha
 * premultiplication, conversion to greyscale or YUV, a caching stage, the rendering stage and
 * optional mip-map generation. Each setter stores its value and calls dirty only on a real change,
 * so the next load releases the pipeline and builds a new one with the new settings. Subclasses
 * supply getLoadingStage and getCacheKey and may replace getRenderingStage.
 */
package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.pipeline.Stage;
import de.zendemex.mtsdk.core.pipeline.StagePipeline;
import de.zendemex.mtsdk.drawable.pipeline.DrawablePipelineFactory;
import de.zendemex.mtsdk.drawable.pipeline.data.BufferedImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.ImageData;
import de.zendemex.mtsdk.drawable.pipeline.data.RendererData;
import de.zendemex.mtsdk.drawable.pipeline.stages.CPUStage;
import de.zendemex.mtsdk.drawable.pipeline.stages.CachingStage;
import de.zendemex.mtsdk.drawable.pipeline.stages.ImagePremultiplyAlphaStage;
import de.zendemex.mtsdk.drawable.pipeline.stages.ImageScalingStage;
import de.zendemex.mtsdk.drawable.pipeline.stages.ImageToGreyscaleImageStage;
import de.zendemex.mtsdk.drawable.pipeline.stages.ImageToGreyscaleImageStage.GreyscaleMode;
import de.zendemex.mtsdk.drawable.pipeline.stages.ImageToRendererStage;
import de.zendemex.mtsdk.drawable.pipeline.stages.ImageToYUVImageStage;
import de.zendemex.mtsdk.drawable.pipeline.stages.MipMapsRendererStage;
import de.zendemex.mtsdk.drawable.renderer.Renderer2D;
import de.zendemex.mtsdk.drawable.renderer.YUVTextureRenderer;
import de.zendemex.mtsdk.drawable.renderer.YUVTextureRenderer.YUVConversion;
import de.zendemex.mtsdk.drawable.renderer.YUVTextureRenderer.YUVSampling;

public abstract class AbstractImageDrawable2D extends AbstractFittedDrawable2D {

    // attributes
    private int mScaleWidth = -1;
    private int mScaleHeight = -1;
    private ImageScalingStage.FitMode mScaleFitMode = ImageScalingStage.FitMode.INSIDE_DOWNSCALE_ONLY;
    private ImageScalingStage.Filter mScaleFilter = ImageScalingStage.Filter.LANCZOS3;
    private boolean mPremultiplyAlpha = true;
    /**
     * Null selects YUV conversion; a mode selects greyscale, and the YUV settings are then not
     * used.
     */
    private ImageToGreyscaleImageStage.GreyscaleMode greyscaleMode = null;
    private YUVTextureRenderer.YUVConversion yuvConversion = YUVTextureRenderer.YUVConversion.JPEG;
    private YUVTextureRenderer.YUVSampling yuvSampling = YUVTextureRenderer.YUVSampling.YUV420;
    private boolean generateMipMaps = false;

    /**
     * This information is used to store the pipeline result into the cache.
     * 
     * @return a String that uniquely identifies the renderer you are going to create (e.g. a image path reference)
     */
    protected abstract String getCacheKey();

    /**
     * Implement to provide the stage loading the image for your used loading technology.
     * 
     * @return the stage delivering the loaded image, or null if nothing can be loaded
     */
    protected abstract Stage<?, BufferedImageData, ?> getLoadingStage();

    /**
     * @return the stage converting the processed image into a renderer
     */
    protected Stage<ImageData, RendererData<Renderer2D>, ?> getRenderingStage() {
        return new ImageToRendererStage();
    }

    @Override
    protected boolean isPipelineUsed() {
        // Content always comes from the pipeline, so createRenderer is never used here.
        return true;
    }

    @Override
    protected StagePipeline acquirePipeline() {
        Stage<?, BufferedImageData, ?> loadingStage = getLoadingStage();
        // With no loading stage no pipeline is held, so each later load calls acquirePipeline
        // again.
        if (loadingStage == null) {
            return null;
        }

        if (mScaleWidth != -1 || mScaleHeight != -1) {
            // Each setNext result is kept as the chain's tail; an unset side is passed as
            // Integer.MAX_VALUE, e.g. width 200 and height -1 pass 200 and Integer.MAX_VALUE.
            loadingStage = loadingStage.setNext(new ImageScalingStage(mScaleWidth != -1 ? mScaleWidth : Integer.MAX_VALUE, mScaleHeight != -1 ? mScaleHeight
                    : Integer.MAX_VALUE, mScaleFitMode, mScaleFilter));
        }

        if (mPremultiplyAlpha) {
            loadingStage = loadingStage.setNext(new ImagePremultiplyAlphaStage());
        }

        // The tail after greyscale or YUV conversion is taken as a CPU stage producing ImageData,
        // the input of the caching and rendering stages.
        Stage<?, RendererData<Renderer2D>, ?> stage = //
        ((CPUStage<?, ImageData>) loadingStage.setNext(greyscaleMode != null //
                ? new ImageToGreyscaleImageStage(greyscaleMode)
                : new ImageToYUVImageStage(yuvConversion, yuvSampling))) //
                .setNext(new CachingStage<ImageData>()) //
                .setNext(getRenderingStage());

        if (generateMipMaps) {
            stage = stage.setNext(new MipMapsRendererStage());
        }

        // Pipelines acquired from the factory are handed back to the same factory in
        // releasePipeline.
        return DrawablePipelineFactory.getInstance().acquire(getCacheKey(), stage);
    }

    @Override
    protected void releasePipeline(StagePipeline pipeline) {
        DrawablePipelineFactory.getInstance().release(pipeline);
    }

    public int getScaleWidth() {
        return mScaleWidth;
    }

    public void setScaleWidth(int scaleWidth) {
        if (mScaleWidth != scaleWidth) {
            mScaleWidth = scaleWidth;
            // dirty only sets a flag; the rebuild happens on the next load, at the latest on the
            // next draw.
            dirty();
        }
    }

    public int getScaleHeight() {
        return mScaleHeight;
    }

    public void setScaleHeight(int scaleHeight) {
        if (mScaleHeight != scaleHeight) {
            mScaleHeight = scaleHeight;
            dirty();
        }
    }

    public ImageScalingStage.FitMode getScaleFitMode() {
        return mScaleFitMode;
    }

    public void setScaleFitMode(ImageScalingStage.FitMode scaleFitMode) {
        if (mScaleFitMode != scaleFitMode) {
            mScaleFitMode = scaleFitMode;
            dirty();
        }
    }

    public ImageScalingStage.Filter getScaleFilter() {
        return mScaleFilter;
    }

    public void setScaleFilter(ImageScalingStage.Filter scaleFilter) {
        if (mScaleFilter != scaleFilter) {
            mScaleFilter = scaleFilter;
            dirty();
        }
    }

    public boolean isPremultiplyAlpha() {
        return mPremultiplyAlpha;
    }

    public void setPremultiplyAlpha(boolean premultiplyAlpha) {
        if (mPremultiplyAlpha != premultiplyAlpha) {
            mPremultiplyAlpha = premultiplyAlpha;
            dirty();
        }
    }

    public boolean isGenerateMipMaps() {
        return generateMipMaps;
    }

    public void setGenerateMipMaps(boolean generateMipMaps) {
        if (this.generateMipMaps != generateMipMaps) {
            this.generateMipMaps = generateMipMaps;
            dirty();
        }
    }

    public GreyscaleMode getGreyscaleMode() {
        return greyscaleMode;
    }

    public void setGreyscaleMode(GreyscaleMode greyscaleMode) {
        if (this.greyscaleMode != greyscaleMode) {
            this.greyscaleMode = greyscaleMode;
            dirty();
        }
    }

    public YUVConversion getYuvConversion() {
        return yuvConversion;
    }

    public void setYuvConversion(YUVConversion yuvConversion) {
        if (this.yuvConversion != yuvConversion) {
            this.yuvConversion = yuvConversion;
            dirty();
        }
    }

    public void setYuvSampling(YUVSampling yuvSampling) {
        // Same compare-then-dirty pattern as the other setters, so setting an unchanged value
        // triggers no reload.
        if (this.yuvSampling != yuvSampling) {
            this.yuvSampling = yuvSampling;
            dirty();
        }
    }

    public YUVSampling getYuvSampling() {
        return yuvSampling;
    }

    @Override
    public String getXsdFileName() {
        // Same file name as the base class returns.
        return "drawable";
    }
}
