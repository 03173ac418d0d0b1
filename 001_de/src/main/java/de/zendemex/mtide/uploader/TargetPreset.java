package de.zendemex.mtide.uploader;

/**
 * Predefined (artifical) options for some supported frameworks.
 */
public enum TargetPreset {

	/**
	 * Each caption equals its constant's name, so toString() and name() return the same text for
	 * every preset.
	 */
	Custom("Custom"),
	Ventuz("Ventuz"),
	VVVV("VVVV");

	private String name = null;

	private TargetPreset(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
