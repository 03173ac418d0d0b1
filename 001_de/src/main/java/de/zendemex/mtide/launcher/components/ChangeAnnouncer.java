package de.zendemex.mtide.launcher.components;

import java.util.ArrayList;

/**
 * Generic change announcer and listener combination classes.
 *
 * @param <V> the type of the object that should be sent around as an "about" parameter
 */
public class ChangeAnnouncer<V> {
	private ArrayList<ChangeListener<V>> listeners = new ArrayList<ChangeListener<V>>();

	public void addListener(ChangeListener<V> listener) {
		listeners.add(listener);
	}

	public void addListenerAndAnnounce(ChangeListener<V> listener) {
		addListener(listener);
		listener.changed(this.announceAbout(), null);
	}

	public void announceAll(App app) {
		V about = announceAbout();

		for (ChangeListener<V> listener : listeners) {
			listener.changed(about, app);
		}
	}

	protected V announceAbout() {
		return (V)this;
	}
}
