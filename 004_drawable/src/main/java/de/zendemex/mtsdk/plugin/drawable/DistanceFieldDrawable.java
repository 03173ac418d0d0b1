/*
 * Renders an outline of an image through a distance field. A source string is resolved against the
 * project into a URI. A stage chain then loads the image, converts it into a distance field of the
 * configured size from the chosen channels, and turns that into renderer data. The pipeline is
 * taken from a shared factory and handed back to it, and setting the source calls dirty().
 */
package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.pipeline.Stage;
import de.zendemex.mtsdk.core.pipeline.StagePipeline;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;
import de.zendemex.mtsdk.drawable.pipeline.DrawablePipelineFactory;
import de.zendemex.mtsdk.drawable.pipeline.data.RendererData;
import de.zendemex.mtsdk.drawable.pipeline.data.URIData;
import de.zendemex.mtsdk.drawable.pipeline.stages.DistanceFieldToRendererStage;
import de.zendemex.mtsdk.drawable.pipeline.stages.ImageToDistanceFieldStage;
import de.zendemex.mtsdk.drawable.pipeline.stages.UriToImageStage;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Uses a distance field method to create a resolution independent outline for a
 * given image.
 * 
 */
public class DistanceFieldDrawable extends AbstractFittedDrawable2D implements MtAcceptsUriEditor {

    private ImageToDistanceFieldStage.Source sourceChannels = ImageToDistanceFieldStage.Source.ALPHA;

    private String mSource;

    private int size = 128;

    @Override
    protected boolean isPipelineUsed() {
        return true;
    }

    @Override
    protected StagePipeline acquirePipeline() {
        // A null source, an unparsable one (its stack trace is printed) or a null result from
        // resolveURI leaves uri null, and then no pipeline is built.
        URI uri = null;
        if (mSource != null) {
            try {
                uri = mProject.resolveURI(new URI(mSource));
            }
            catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        if (uri == null)
            return null;

        // Stages run in this order: URI to image, image to distance field using sourceChannels and
        // size, then distance field to renderer data.
        Stage<?, RendererData, ?> stage = new UriToImageStage().setInput(new URIData(uri)).setNext(new ImageToDistanceFieldStage(sourceChannels, size))
                .setNext(new DistanceFieldToRendererStage());
        // The raw source string is passed to the factory along with the chain.
        return DrawablePipelineFactory.getInstance().acquire(mSource, stage);
    }

    @Override
    protected void releasePipeline(StagePipeline pipeline) {
        // Hands a pipeline from acquirePipeline back to the same factory singleton.
        DrawablePipelineFactory.getInstance().release(pipeline);

    }

    /**
     * @return the source
     * @mtos-alias Source
     */
    public String getSource() {
        return mSource;
    }

    /**
     * @param source
     *            the source to set
     * @mtos-alias Source
     */
    public void setSource(String source) {
        this.mSource = source;
        dirty();
    }

    /**
     * @return the sourceChannels
     * @mtos-alias SourceChannels
     */
    public ImageToDistanceFieldStage.Source getSourceChannels() {
        return sourceChannels;
    }

    /**
     * @param sourceChannels
     *            the sourceChannels to set
     * @mtos-alias SourceChannels
     */
    public void setSourceChannels(ImageToDistanceFieldStage.Source sourceChannels) {
        this.sourceChannels = sourceChannels;
    }

    /**
     * @return the size
     * @mtos-alias Size
     */
    public int getSize() {
        return size;
    }

    /**
     * @param size
     *            the size to set
     * @mtos-alias Size
     */
    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public String getXsdFileName() {
        return ("drawable");
    }

    @Override
    public void acceptMediaURIEditor(MtURIEditor editor) {
        if (mSource != null) {
            // Rewrites a non-null source through the editor; URI.create throws
            // IllegalArgumentException if the stored string is not a valid URI.
            mSource = editor.editURI(URI.create(mSource)).toString();
        }
    }
}
