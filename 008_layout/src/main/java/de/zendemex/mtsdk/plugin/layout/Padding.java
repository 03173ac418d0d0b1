package de.zendemex.mtsdk.plugin.layout;

/**
 * Space inside a laid out container, between its edges and its content and children. It has the
 * same sides as a {@link Margin}.
 */
public class Padding extends Margin {

	double applyToMeasuredWidth(double measuredWidth) {
		return measuredWidth + computed.left + computed.right;
	}

	double applyToMeasuredHeight(double measuredHeight) {
		return measuredHeight + computed.top + computed.bottom;
	}
}
