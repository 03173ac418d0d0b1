/*
 * Read-only panel that lists the selected App's artifact infos as caption and value rows,
 * translated through the language preference list, followed by the export date. Each appChanged
 * rebuilds the panel from scratch: it creates fresh constraints for the two columns, clears the
 * panel, and adds rows through addEntry, which moves both constraints down a row.
 */
package de.zendemex.mtide.launcher.gui;

import de.zendemex.mtide.artifact.binding.Info;
import de.zendemex.mtide.artifact.binding.InfoTranslation;
import de.zendemex.mtide.launcher.components.App;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.xml.datatype.XMLGregorianCalendar;

public class AppInfo extends JPanel implements AppListener {
	private static final long serialVersionUID = 1L;
	
	private App app;
	private List<String> langPreference;
	private GridBagConstraints c1;
	private GridBagConstraints c2;
	
	/**
	 * The preferred width is fixed at 300 pixels.
	 */
	public AppInfo(List<String> langPreference) {
		this.langPreference = langPreference;
		setBorder(BorderFactory.createTitledBorder(Messages.getString("AppInfo.InfoTitle"))); //$NON-NLS-1$
		setPreferredSize(new Dimension(300, 0));
	}

	/**
	 * Adds a bold, right-aligned caption in column 0 and its value in column 1, then advances both
	 * row counters; appChanged must have created c1 and c2 first.
	 */
	private void addEntry(String cap, String val) {
		JLabel lbl = new JLabel(cap, JLabel.RIGHT);
		Font newLabelFont = new Font(lbl.getFont().getName(), Font.BOLD, lbl.getFont().getSize());
		lbl.setFont(newLabelFont);
		add(lbl, c1);
		lbl = new JLabel(val);
		add(lbl, c2);
		c1.gridy++;
		c2.gridy++;
	}
	
	@Override
	public void appChanged(App withApp) {
		app = withApp;
		// Creating new constraints restarts row numbering at 0 for each App; only the caption
		// column gets insets.
		c1 = new GridBagConstraints();
		c2 = new GridBagConstraints();
		c1.weightx = .5;
		c1.fill = GridBagConstraints.HORIZONTAL;
		c1.gridx = 0;
		c1.gridy = 0;
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.gridx = 1;
		c2.gridy = 0;
		c2.weightx = .5;
		c1.insets = new Insets(5, 5, 5, 5);
		removeAll();
		setLayout(new GridBagLayout());
		if (app != null) {
			for (Info inf: app.getArtifact().getInfos()) {
				InfoTranslation t = app.getArtifact().getInfoTranslation(inf, langPreference);
				addEntry(t.getCap(), t.getVal());
			}
			XMLGregorianCalendar date = app.getArtifact().getDate();
			// Day and month are padded to two digits and the year to four, giving day.month.year
			// hour:minute; seconds and time zone are left out.
			addEntry(Messages.getString("AppInfo.ExportDate"), //$NON-NLS-1$
				String.format("%02d", date.getDay()) + "." + String.format("%02d", date.getMonth()) + "." + String.format("%04d", date.getYear()) + " " + String.format("%02d", date.getHour()) + ":" + String.format("%02d", date.getMinute()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$
			);
		}
		// With a null App the panel stays empty after being cleared.
		repaint();
		doLayout();
	}
}
