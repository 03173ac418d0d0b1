/*
 * List view of the launcher's library that tracks the current App and forwards it to registered
 * AppListeners. Its model reads names from the library on every call and keeps no data listeners,
 * so changed() refreshes the view with updateUI on the event thread. Selection changes and library
 * changes both notify the listeners, and a double click runs the launcher's graphical launch loop
 * while holding the launcher's lock. The model is installed on the first library change, which
 * also selects the autostart App or the first entry.
 */
package de.zendemex.mtide.launcher.gui;

import de.zendemex.mtide.launcher.components.App;
import de.zendemex.mtide.launcher.components.ChangeListener;
import de.zendemex.mtide.launcher.components.Launcher;
import de.zendemex.mtide.launcher.components.Library;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AppSelection extends JList<String> implements ChangeListener<Library> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * No caching: size and names are read from the library on every call, and because listeners
	 * are ignored the list only redraws through updateUI.
	 */
	private class LibraryListModel implements ListModel<String> {

		@Override
		public void addListDataListener(ListDataListener l) {}

		@Override
		public String getElementAt(int index) {
			return launcher.getLibrary().getApps().get(index).getSelectableName();
		}

		@Override
		public int getSize() {
			return launcher.getLibrary().getApps().size();
		}

		@Override
		public void removeListDataListener(ListDataListener l) {}
		
	}

	private class LibraryAppSelectionListener implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent e) {
			App app = currentApp();
			for (AppListener l: sensors) {
				l.appChanged(app);
			}
		}
	}

	private class DoubleClickDetector extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			App app = currentApp();
			if (e.getClickCount() == 2 && app != null) {
				synchronized (launcher) {
					launcher.graphicalLaunchloop(app);
				}
			}
		}
	}

	private final Launcher launcher;
	private List<AppListener> sensors = new ArrayList<AppListener>();
	private int libIdx = 0;
	/**
	 * Clamps the lowest selected index into the library's bounds, so no selection (-1) gives the
	 * first App, and index 5 in a three-App library gives index 2. Returns null only for an empty
	 * library, and stores the index in libIdx.
	 */
	public App currentApp() {
		int libSize = launcher.getLibrary().getApps().size();
		libIdx = getMinSelectionIndex();
		if (libSize == 0) {
			return null;
		}
		if (libIdx < 0) {
			libIdx = 0;
		}
		if (libIdx >= libSize) {
			libIdx = libSize - 1;
		}
		return launcher.getLibrary().getApps().get(libIdx);
	}
	
	/**
	 * Any changed() call from the library defers its work through invokeLater, so the model is
	 * installed later on the event thread rather than here.
	 */
	public AppSelection(Launcher launcher) {
		this.launcher = launcher;
		launcher.getLibrary().addListenerAndAnnounce(this);
		addListSelectionListener(new LibraryAppSelectionListener());
		addMouseListener(new DoubleClickDetector());
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	/**
	 * Falls back to index 0 when there is no autostart App or it is not in the library list.
	 */
	private void selectAutostartOrFirst() {
		int index = 0;
		App app = launcher.getLibrary().getAutostart();
		if (null != app) {
			int i = getIndexOfApp(app);
			if (-1 != i) {
				index = i;
			}
		}
		setSelectedIndex(index);
	}

	/**
	 * Linear search using equals; returns -1 for a null App or one that is not listed.
	 */
	private int getIndexOfApp(App app) {
		if (null == app) {
			return -1;
		}
		List<App> appList = launcher.getLibrary().getApps();
		for (int i = 0; i < appList.size(); i++) {
			if (app.equals(appList.get(i))) {
				return i;
			}
		}
		return -1;
	}

	public void addAppListener(AppListener sensor) {
		sensors.add(sensor);
	}
	
	public void addAppListenerAndNotify(AppListener sensor) {
		addAppListener(sensor);
		sensor.appChanged(currentApp());
	}

	/**
	 * Set once the first changed() has installed the model, so later library changes skip the
	 * autostart selection.
	 */
	private boolean hasModel = false;
	@Override
	public void changed(final Library val, final App changedApp) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (!hasModel) {
					setModel(new LibraryListModel());
					selectAutostartOrFirst();
					hasModel = true;
				}
				updateUI();
				// The changed App, or the current one when none is given, goes to each listener; a
				// listener that throws is logged and does not stop the others.
				App app = changedApp;
				App currApp = currentApp();
				if (null == app) {
					app = currApp;
				}
				for (AppListener l: sensors) {
					try {
						l.appChanged(app);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				requestFocus();
				// Reselects that App if the library lists it; if this changes the selection, the
				// listeners are notified a second time.
				int index = getIndexOfApp(app);
				if (-1 != index) {
					setSelectedIndex(index);
				}
			}
		});
	}
}
