package de.zendemex.mtide.launcher.components;

/**
 * The licence the launcher runs under: DEMO until the licence server accepts a serial number.
 */
public enum License {
	DEMO,
	REGISTERED
}
