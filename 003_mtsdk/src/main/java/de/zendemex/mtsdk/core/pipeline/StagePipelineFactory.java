/*
 * Pools pipelines per key so that requests with equal stage chains share one pipeline and its
 * result. acquire compares the requested chain stage by stage with each pooled pipeline using
 * equalsStage. An exact match gains a reference and is returned. Otherwise a new pipeline reuses
 * the wrappers of the longest matching leading stages, clones the rest and is pooled. release
 * lowers the count taken by acquire.
 */
package de.zendemex.mtsdk.core.pipeline;

import de.zendemex.mtsdk.core.cache.DataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A reference counted pool of StagePipelines, grouped by key.
 */
public class StagePipelineFactory
{
	private final HashMap<String, List<StagePipeline>> pipelineMap = new HashMap<>();
	private final StagePipelineScheduler scheduler;
	private final DataCache cache;

	protected StagePipelineFactory(StagePipelineScheduler scheduler, DataCache cache) {
		this.scheduler = scheduler;
		this.cache = cache;
	}

	/*
	 * Returns an equivalent pooled pipeline if one exists. Otherwise a new pipeline is built that
	 * reuses the longest matching leading stages of a pooled pipeline and clones the remaining stages.
	 */
	public StagePipeline acquire(String key, Stage<?, ?, ?> stages) {
		Stage<?, ?, ?> firstStage = StageUtils.getFirstStage(stages);
		Stage<?, ?, ?> lastStage = StageUtils.getLastStage(stages);

		// The chain must start with input that has data, and the stage passed in must be the last
		// one of its chain.
		if(firstStage.getInput() == null || !firstStage.getInput().hasData()|| stages.getNext() != null) {
			throw new IllegalArgumentException();
		}

		List<StagePipeline> pipelines = getPipelines(key);
		StagePipeline pipelineRef;
		// Built before the search, but used and pooled only when no equivalent pipeline exists.
		StagePipeline pipeline = new StagePipeline(scheduler, cache);
		pipelineRef = getBestFitPipeline(firstStage, pipelines);

		if (pipelineRef != null && isPipelineEquivalent(pipelineRef, firstStage, lastStage)) {
			pipelineRef.incRef();
			return pipelineRef;
		}

		if (pipelineRef != null) {
			Stage<?, ?, ?> stage = firstStage;
			Stage<?, ?, ?> stageRef = pipelineRef.mFirstStage;

			while (stage != null && stageRef != null && stageRef.equalsStage(stage)) {
				// Adding a pooled wrapper creates a new wrapper around the same underlying stage,
				// so that stage's cached result is shared.
				pipeline.addStage(stageRef);
				stage = stage.getNext();
				stageRef = stageRef.getNext();
			}
			if (stage != null) {
				pipeline.addStages(StageUtils.cloneStages(stage), null);
			}
		} else {
			pipeline.addStages(StageUtils.cloneStages(firstStage), null);
		}
		// The new pipeline starts with one reference for this caller, which is to be returned
		// through release.
		pipeline.incRef();
		pipelines.add(pipeline);
		return pipeline;
	}

	public void release(StagePipeline pipeline) {
		pipeline.decRef();
	}

	private boolean isPipelineEquivalent(StagePipeline pipelineRef, Stage<?, ?, ?> firstStage, Stage<?, ?, ?> lastStage) {
		Stage<?, ?, ?> stage = firstStage;
		Stage<?, ?, ?> stageRef = pipelineRef.mFirstStage;

		while (stage != null && stageRef != null && stageRef.equalsStage(stage)) {
			stage = stage.getNext();
			stageRef = stageRef.getNext();
		}
		// Equivalent only when both chains end together; a prefix match in either direction is not
		// enough.
		return stage == null && stageRef == null;
	}

	private List<StagePipeline> getPipelines(String key) {
		List<StagePipeline> pipelines = pipelineMap.get(key);
		if (pipelines == null) {
			pipelines = new ArrayList<StagePipeline>();
			pipelineMap.put(key, pipelines);
		}
		return pipelines;
	}

	private StagePipeline getBestFitPipeline(Stage<?, ?, ?> firstStage, List<StagePipeline> pipelines) {
		StagePipeline pipelineRef = null;
		int pipelineRefLength = 0;

		for (StagePipeline p : pipelines) {
			Stage<?, ?, ?> stage = firstStage;
			Stage<?, ?, ?> stageRef = p.mFirstStage;

			int length = 0;
			while (stage != null && stageRef != null && stageRef.equalsStage(stage)) {
				stage = stage.getNext();
				stageRef = stageRef.getNext();
				length++;
			}
			// Strictly greater, so among equal lengths the earliest pooled pipeline wins, and one
			// with zero matching stages is never picked.
			if (length > pipelineRefLength) {
				pipelineRefLength = length;
				pipelineRef = p;
			}
		}
		return pipelineRef;
	}

}
