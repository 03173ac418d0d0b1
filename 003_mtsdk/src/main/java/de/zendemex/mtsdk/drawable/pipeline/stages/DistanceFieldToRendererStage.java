/*
 * Turns distance field data into renderer data on the GL execution service. The short buffer
 * becomes a single-channel 16-bit texture, and a DistanceFieldRenderer built on that texture id
 * and the buffer size is wrapped in RendererData tied to this stage's GL context.
 */
package de.zendemex.mtsdk.drawable.pipeline.stages;

import com.jogamp.opengl.GL2;

import de.zendemex.mtsdk.core.pipeline.StageException;
import de.zendemex.mtsdk.drawable.pipeline.data.DistanceFieldData;
import de.zendemex.mtsdk.drawable.pipeline.data.RendererData;
import de.zendemex.mtsdk.drawable.pipeline.stages.utils.TextureUtils;
import de.zendemex.mtsdk.drawable.renderer.DistanceFieldRenderer;

/**
 * Converts a DistanceFieldData object into a RendererData object.
 */
public class DistanceFieldToRendererStage extends GLStage<DistanceFieldData, RendererData> {
	@Override
	protected RendererData process(DistanceFieldData input) throws StageException {
		// Runs on the GL service bound to this stage's context, so the context's GL can be used
		// directly.
		GL2 gl = getGLContext().getGL().getGL2();

		final int width = input.getBuffer().getWidth();
		final int height = input.getBuffer().getHeight();

		// single channel 16 bit texture built from short data
		final int textureId = TextureUtils.createTexture(gl, input.getBuffer().getShortBuffer(), GL2.GL_R16, GL2.GL_RED, GL2.GL_SHORT,
				width, height);

		return new RendererData<DistanceFieldRenderer>(input.getDebugName(), new DistanceFieldRenderer(textureId, width, height), getGLContext());
	}
}
