package de.zendemex.mtsdk.query;

import java.util.Comparator;

/**
 * Compares {@link Selector Selectors}, ordering them ascending by {@link Selector#getMatchCostMeasure()}.
 */
public class MatchCostComparator implements Comparator<Selector> {
	/**
	 * The comparator holds no state, so one shared instance serves every caller.
	 */
	public static final MatchCostComparator INSTANCE = new MatchCostComparator();

	@Override
	public int compare(Selector o1, Selector o2) {
		return Float.compare(o1.getMatchCostMeasure(), o2.getMatchCostMeasure());
	}
}
