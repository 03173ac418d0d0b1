/*
 * Formats a 4x4 matrix through get(row, column) as "[a,b,c,d; e,f,g,h; ...]", rows separated by
 * semicolons.
 */
package de.zendemex.mtsdk.core.canvas;

public abstract class AbstractFloatMatrix implements FloatMatrix {

	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[");
		for (int i = 0; i < 4; i++) {
			if (i != 0) {
				b.append("; ");
			}
			for (int j = 0; j < 4; j++) {
				if (j != 0) {
					b.append(",");
				}
				b.append(get(i, j));
			}
		}
		b.append("]");
		return b.toString();
	}

}
