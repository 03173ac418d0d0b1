/*
 * Displays a nine-patch image loaded from a URI through a shared stage pipeline. acquirePipeline
 * resolves mSource against the project and chains four stages: loading, alpha premultiplication,
 * nine-patch extraction and renderer creation. It acquires the pipeline from
 * DrawablePipelineFactory under a key made of the source plus scalePatch, and releasePipeline
 * returns it to the factory. Before each draw, the current scalePatch flag and the container's
 * effective scale are pushed into the renderer.
 */
package de.zendemex.mtsdk.plugin.drawable;

import de.zendemex.mtsdk.core.canvas.MtCanvas;
import de.zendemex.mtsdk.core.pipeline.Stage;
import de.zendemex.mtsdk.core.pipeline.StagePipeline;
import de.zendemex.mtsdk.core.scenegraph.extensions.MtAcceptsUriEditor;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtURIEditor;
import de.zendemex.mtsdk.drawable.pipeline.DrawablePipelineFactory;
import de.zendemex.mtsdk.drawable.pipeline.data.RendererData;
import de.zendemex.mtsdk.drawable.pipeline.data.URIData;
import de.zendemex.mtsdk.drawable.pipeline.stages.ImagePremultiplyAlphaStage;
import de.zendemex.mtsdk.drawable.pipeline.stages.ImageToNinePatchStage;
import de.zendemex.mtsdk.drawable.pipeline.stages.NinePatchToRendererStage;
import de.zendemex.mtsdk.drawable.pipeline.stages.UriToImageStage;
import de.zendemex.mtsdk.drawable.renderer.NinePatchRenderer;

import java.net.URI;
import java.net.URISyntaxException;

public class NinePatchDrawable extends AbstractDrawable2D  implements MtAcceptsUriEditor {
	
	/**
	 * the URI string
	 */
	private String mSource;
	
	private boolean scalePatch = true;

	@Override
	public void drawBeforeChildren(MtContainer mtContainer, MtCanvas canvas) {
		// When getRenderer returns null, the scale settings are skipped and only the superclass
		// draw runs.
		NinePatchRenderer r = (NinePatchRenderer)this.getRenderer();
		if(r != null) {
			r.setScalePatch(this.scalePatch);
			r.setScale(mtContainer.getEffectiveScale());
		}
		super.drawBeforeChildren(mtContainer, canvas);
	}
	
	@Override
	protected boolean isPipelineUsed() {
		return true;
	}

	@Override
	protected StagePipeline acquirePipeline() {
		URI uri = null;
		if(!(mSource == null)) {
			try {
				// A malformed source is printed and leaves uri null, so no pipeline is acquired.
				uri = mProject.resolveURI(new URI(mSource));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		
		// The pipeline key appends scalePatch to the source, so "img.png" becomes "img.pngtrue" or
		// "img.pngfalse" and the two flag values get separate pipelines.
		if(uri == null) {
			return null;
		} else {
			// create pipeline
			Stage<?, RendererData<NinePatchRenderer>, ?> stages = new UriToImageStage().setInput(new URIData(uri))
					.setNext(new ImagePremultiplyAlphaStage())
					.setNext(new ImageToNinePatchStage())
					.setNext(new NinePatchToRendererStage());
			
			// and return the acquired pipeline
			return DrawablePipelineFactory.getInstance().acquire(mSource + Boolean.toString(scalePatch), stages);
		}
	}
	
	@Override
	protected void releasePipeline(StagePipeline pipeline) {		
		DrawablePipelineFactory.getInstance().release(pipeline);
	}

	public String getSource() {
		return mSource;
	}

	public void setSource(String source) {
		// Unlike setScalePatch, every call marks the drawable dirty, even when the source is
		// unchanged.
		mSource = source;
		dirty();
	}

	@Override
	public String getXsdFileName() {
		return "drawable";
	}

	/**
	 * There's only one URI in this class, and MtURIEditor is easy to implement, so we just do that here
	 */
	@Override
	public void acceptMediaURIEditor(MtURIEditor editor) {
		if(mSource != null) {
			mSource = editor.editURI(URI.create(mSource)).toString();
		}
	}

	public boolean isScalePatch() {
		return scalePatch;
	}

	/**
	 * Only a real change calls dirty, since the pipeline key depends on this flag.
	 */
	public void setScalePatch(boolean scalePatch) {
		// invalidate pipeline when scalePatch changed
		if(scalePatch != this.scalePatch) {
			dirty();
		}
		this.scalePatch = scalePatch;
	}
}
