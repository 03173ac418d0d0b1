package de.zendemex.mtsdk.core.typography;

import de.zendemex.mtsdk.core.typography.layout.Line;

import java.util.List;

/**
 * Implementations change the given lines in place; nothing is returned.
 */
public interface TextLayoutEffect {
	/**
	 * Applies the given text layout effect.
	 * Note, this will/may be called twice or more times, typically when positions change, therefore all modification
	 * should be idempotent!
	 * @param lines
	 */
	void apply(List<Line> lines);
}
