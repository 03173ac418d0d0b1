package de.zendemex.mtsdk.mtos;

/**
 * The code points from one value to another, both included.
 */
public class UnicodeRange extends UnicodeSetImpl {
	private int from = 0;
	private int to = 0;

	public int getFrom() {
		return from;
	}

	public int getTo() {
		return to;
	}

	public void setFrom(int from) {
		this.from = from;
		update();
	}

	public void setTo(int to) {
		this.to = to;
		update();
	}

	private void update() {
		clear();
		if (from <= to) {
			add(from, to);
		}
	}
}
