package de.zendemex.mtsdk.core.pipeline;

/**
 * This class represents the in-/ and output of a Stage in a StagePipeline
 *
 * <pre>
 *
 *
 *  ( Data )------->{ Stage }-----+----> ( Data )
 *                        		  |
 *                        		  `----> ( Data )
 * </pre>
 *
 */
public abstract class Data extends RefCountedElement
{

	private final String debugName;

	public Data(String debugName) {
		super();
		this.debugName = debugName;
	}

	/**
	 * Stages treat an input or result without data as missing: processStage recomputes such a
	 * result and rejects such an input.
	 */
	public abstract boolean hasData();

	@Override
	public String toString() {
		return "Data ("+debugName+")";
	}

	public String getDebugName() {
		return debugName;
	}
}
