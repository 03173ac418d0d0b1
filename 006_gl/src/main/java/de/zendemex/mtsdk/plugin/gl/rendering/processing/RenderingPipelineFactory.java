/*
 * Supplies one shared stage-pipeline factory for the GL plugin. It is created lazily on the first
 * synchronized getInstance call, with a new scheduler and the data cache named "gl".
 */
package de.zendemex.mtsdk.plugin.gl.rendering.processing;

import de.zendemex.mtsdk.core.cache.DataCache;
import de.zendemex.mtsdk.core.pipeline.StagePipelineFactory;
import de.zendemex.mtsdk.core.pipeline.StagePipelineScheduler;

public class RenderingPipelineFactory extends StagePipelineFactory {
	private static RenderingPipelineFactory INSTANCE;

	public synchronized static RenderingPipelineFactory getInstance() {
		if( INSTANCE == null ) {
			INSTANCE = new RenderingPipelineFactory();
		}
		return INSTANCE;
	}

	protected RenderingPipelineFactory() {
		super( new StagePipelineScheduler(5), DataCache.getInstance("gl"));
	}
}
