/*
 * Provides a sampler whose texture is loaded from an image URI. The first texture-id request with
 * a source set acquires a pipeline from DrawablePipelineFactory that loads the image and turns it
 * into a texture. The request registers this sampler as a listener and runs the pipeline on the
 * current GL context. The id stays 0 until the finished callback stores the result, and changing
 * the source drops the pipeline and id so that the next request starts a fresh load.
 */
package de.zendemex.mtsdk.plugin.gl.shader;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.pipeline.Stage;
import de.zendemex.mtsdk.core.pipeline.StagePipeline;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;
import de.zendemex.mtsdk.drawable.pipeline.DrawablePipelineFactory;
import de.zendemex.mtsdk.drawable.pipeline.data.TextureData;
import de.zendemex.mtsdk.drawable.pipeline.data.URIData;
import de.zendemex.mtsdk.drawable.pipeline.stages.ImageToTextureStage;
import de.zendemex.mtsdk.drawable.pipeline.stages.UriToImageStage;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

public class ImageSampler extends Sampler implements MtAcceptsUriEditor, StagePipeline.StagePipelineListener {

	private static final Logger log = Logger.getLogger(ImageSampler.class.getName());
	
	private String source;
	private URI sourceURI;
	
	private StagePipeline pipeline;
	private int textureId = 0;
	
	@Override
	public void onInit(MtCanvas canvas) {
		super.onInit(canvas);
		// Called only to start the load early; the returned id is discarded.
		getTextureId(canvas.getGLContext().getGL().getGL2());
	}
	
	@Override
	protected int getTextureId(GL2 gl) {

		if (pipeline == null && sourceURI != null) {
			pipeline = DrawablePipelineFactory.getInstance().acquire(
				sourceURI.toString(), 
				new UriToImageStage().setInput(new URIData(sourceURI)).setNext((Stage) new ImageToTextureStage())
			);
			pipeline.addStagePipelineListener(this);
			pipeline.execute(gl.getContext());
		}
		
		return textureId;
	}

	@Override
	public boolean onPipelineFailed(StagePipeline pipeline) {
		// A failed load leaves textureId at 0 and the pipeline field set, so no new load starts
		// until the source changes.
		return true;
	}

	@Override
	public boolean onPipelineFinished(StagePipeline pipeline) {
		// A result from a pipeline that was replaced by a source change is ignored.
		if (pipeline == this.pipeline) {
			textureId = ((TextureData) pipeline.getResult()).getTextureId();
		}
		return true;
	}

	@Override
	protected int getTextureTargetId(GL2 gl) {
		return GL.GL_TEXTURE_2D;
	}

    public String getSource() {
		return source;
	}

	public void setSource(String source) {
		// Setting the same source again does nothing and keeps the current texture. An invalid URI
		// is logged and leaves the source, pipeline and texture as they were.
		if (this.source == null || !this.source.equals(source)) {
            try {
                sourceURI = new URI(source);
            	this.source = source;
            	pipeline = null;
            	textureId = 0;
            } catch (URISyntaxException e) {
    			log.severe(e.getMessage());
            }
		}
	}

	@Override
	public void acceptMediaURIEditor(MtURIEditor editor) {
		if (source != null) {
			// The editor may rewrite the URI; a null result keeps the current source.
			URI uri = editor.editURI(URI.create(source));
			if (uri != null) {
				setSource(uri.toString());
			}
		}
	}

    @Override
    public String getXsdFileName() {
        return "shader";
    }
	
}
