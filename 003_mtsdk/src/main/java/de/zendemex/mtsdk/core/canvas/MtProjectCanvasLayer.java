package de.zendemex.mtsdk.core.canvas;

import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

/**
 * Draws one project.
 */
public class MtProjectCanvasLayer implements MtCanvasLayer {

	private final MtProject project;

	public MtProjectCanvasLayer(MtProject project) {
		this.project = project;
	}

	@Override
	public void initialize() {
		project.initialize();
	}

	@Override
	public void initialize(MtCanvas canvas) {
		project.initialize(canvas);
	}

	@Override
	public void doFrame(MtCanvas canvas) {
		project.doFrame(canvas);
	}

	@Override
	public void dispose() {
		project.dispose();
	}
}
