package de.zendemex.mtsdk.drawable.pipeline;

import de.zendemex.mtsdk.core.cache.DataCache;
import de.zendemex.mtsdk.core.pipeline.StagePipelineFactory;
import de.zendemex.mtsdk.core.pipeline.StagePipelineScheduler;

/**
 * Factory-class for the {@link StagePipelineFactory} providing static access to the generic {@link StagePipelineFactory} class.
 * 
 */
public class DrawablePipelineFactory extends StagePipelineFactory {

	/**
	 * Singleton instance.
	 */
	private static DrawablePipelineFactory INSTANCE;

	/**
	 * Returns singleton instance of this class
	 * 
	 * @return singleton instance
	 */
	public synchronized static DrawablePipelineFactory getInstance() {
		// The class lock makes concurrent first calls share a single instance.
		if (INSTANCE == null) {
			INSTANCE = new DrawablePipelineFactory();
		}
		return INSTANCE;
	}

	/**
	 * Initializes the factory with required parameters.
	 */
	private DrawablePipelineFactory() {
		// Data produced by this factory is cached under the "drawable" cache name.
		super(new StagePipelineScheduler(20), DataCache.getInstance("drawable"));
	}
	
}
