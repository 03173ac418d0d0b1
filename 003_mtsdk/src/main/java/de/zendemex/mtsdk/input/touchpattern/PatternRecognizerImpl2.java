/*
 * Passes each touch event, processing step and listener registration to a triangle recognizer, and
 * also to a quadrangle recognizer when the config defines quadrangle patterns. Both recognizers
 * are built from one PatternConfig and share its settings, and each call reaches the triangle
 * recognizer first.
 */
package de.zendemex.mtsdk.input.touchpattern;

import de.zendemex.mtsdk.input.objectrecognizer.PatternListener;
import de.zendemex.mtsdk.input.objectrecognizer.PatternRecognizer;

import java.io.File;

public class PatternRecognizerImpl2 implements PatternRecognizer {

	private GeometryRecognizer<Triangle> triangleRecognizer;
	private QuadrangleRecognizer quadrangleRecognizer;

	public PatternRecognizerImpl2() {
		// Loads the config from the file named by the system property, or from the default file
		// name if the property is unset.
		this(new PatternConfig());
	}

	public PatternRecognizerImpl2(PatternConfig config) {
		this.triangleRecognizer = new TriangleRecognizer(config);
		// Stays null when no quadrangle patterns exist, for example when a bin file ends after its
		// offsets.
		if(config.getQuadranglePatterns().size() > 0) {
			this.quadrangleRecognizer = new QuadrangleRecognizer(config);
		}
	}

	/**
	 * @return true if the pattern config file exists.
	 */
	public static boolean enabled() {
		// Checks only that the file exists; it is not parsed here.
		return new File(PatternConfig.patternFileName()).exists();
	}

	@Override
	public void deferredProcessing() {
		triangleRecognizer.deferredProcessing();
		if(null != quadrangleRecognizer) {
			quadrangleRecognizer.deferredProcessing();
		}
	}

	@Override
	public void addTouch(long sId, double x, double y) {
		triangleRecognizer.addTouch(sId, x, y);
		if(null != quadrangleRecognizer) {
			quadrangleRecognizer.addTouch(sId, x, y);
		}
	}

	@Override
	public void updateTouch(long sId, double x, double y) {
		triangleRecognizer.updateTouch(sId, x, y);
		if(null != quadrangleRecognizer) {
			quadrangleRecognizer.updateTouch(sId, x, y);
		}
	}

	@Override
	public void removeTouch(long sId) {
		triangleRecognizer.removeTouch(sId);
		if(null != quadrangleRecognizer) {
			quadrangleRecognizer.removeTouch(sId);
		}
	}

	@Override
	public void process() {
		triangleRecognizer.process();
		if(null != quadrangleRecognizer) {
			quadrangleRecognizer.process();
		}
	}

	@Override
	public void addPatternListener(PatternListener listener) {
		triangleRecognizer.addPatternListener(listener);
		if(null != quadrangleRecognizer) {
			quadrangleRecognizer.addPatternListener(listener);
		}
	}

}
