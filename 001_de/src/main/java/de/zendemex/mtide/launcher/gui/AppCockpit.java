/*
 * Settings panel for whichever App the AppSelection currently reports, writing each checkbox and
 * text-field edit straight back to that App. The constructor registers this panel as action and
 * document listener on its controls and then with the selector, whose immediate notification runs
 * appChanged. appChanged loads the App's values into the controls while changeListenersDisabled is
 * set, so the document events fired by setText are not written back as edits, and then rebuild
 * lays out the rows. Advanced mode adds rows for arguments, the VM path, screen and process
 * options and a file-system button, and toggling it rebuilds for the current App.
 */
package de.zendemex.mtide.launcher.gui;

import de.zendemex.mtide.launcher.WinUtils;
import de.zendemex.mtide.launcher.components.App;
import de.zendemex.mtide.launcher.components.Launcher;
import de.zendemex.mtide.launcher.components.PreferenceItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AppCockpit extends JPanel implements ActionListener, AppListener, DocumentListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Source of the current App; the handlers ask it afresh on every event instead of caching an
	 * App.
	 */
	private final AppSelection selector;
	private JCheckBox startupChecker = new JCheckBox();
	private JCheckBox autostartChecker = new JCheckBox();
	private JCheckBox blackoutChecker = new JCheckBox();
	private JCheckBox killExplorerChecker = new JCheckBox();
	private JCheckBox keepRunning = new JCheckBox();
	private JTextField extraArgs = new JTextField(25);
	private JTextField extraVMArgs = new JTextField(25);
	private JTextField pathToVM = new JTextField(25);
	/**
	 * Decides whether rebuild adds the advanced rows; while false, only the provider rows and the
	 * update and autostart checkboxes are shown.
	 */
	private boolean inAdvancedMode = false;
	/**
	 * True only while appChanged fills the controls; changedUpdate returns early while it is set.
	 * The checkboxes need no such guard because setSelected does not fire action events.
	 */
	private boolean changeListenersDisabled = false;
	private JButton showInExplorer = new JButton(Messages.getString("AppCockpit.showInFileSystem")); //$NON-NLS-1$

	/**
	 * Provider preferences are added first, when the App has a GUI provider, so they always sit
	 * above the fixed items; a null App gives only the fixed items.
	 */
	private void rebuild(App app) {
		ArrayList<PreferenceItem> lst = new ArrayList<PreferenceItem>();
		if (app != null && app.getGuiProvider() != null) {
			lst.addAll(app.getGuiProvider().getPrefs());
		}
		lst.add(new PreferenceItem() {
			@Override
			public Component getComponent() {
				return startupChecker;
			}

			@Override
			public String getCaption() {
				return Messages.getString("AppCockpit.UpdateOnStartup"); //$NON-NLS-1$
			}
		});
		lst.add(new PreferenceItem() {
			@Override
			public Component getComponent() {
				return autostartChecker;
			}

			@Override
			public String getCaption() {
				return Messages.getString("AppCockpit.Autostart"); //$NON-NLS-1$
			}
		});
		if (inAdvancedMode) {
			lst.add(new PreferenceItem() {
				@Override
				public Component getComponent() {
					return extraArgs;
				}

				@Override
				public String getCaption() {
					return Messages.getString("AppCockpit.AdditionalArgs"); //$NON-NLS-1$
				}
			});
			lst.add(new PreferenceItem() {
				@Override
				public Component getComponent() {
					return extraVMArgs;
				}

				@Override
				public String getCaption() {
					return Messages.getString("AppCockpit.VMArguments"); //$NON-NLS-1$
				}
			});
			lst.add(new PreferenceItem() {
				@Override
				public Component getComponent() {
					return pathToVM;
				}

				@Override
				public String getCaption() {
					return Messages.getString("AppCockpit.PathToVM"); //$NON-NLS-1$
				}
			});
			lst.add(new PreferenceItem() {
				@Override
				public Component getComponent() {
					return blackoutChecker;
				}

				@Override
				public String getCaption() {
					return Messages.getString("AppCockpit.BlankScreen"); //$NON-NLS-1$
				}
			});
			lst.add(new PreferenceItem() {

				@Override
				public String getCaption() {
					return Messages.getString("AppCockpit.killExplorerOnStartup"); //$NON-NLS-1$
				}

				@Override
				public Component getComponent() {
					return killExplorerChecker;
				}

			});
			lst.add(new PreferenceItem() {

				@Override
				public String getCaption() {
					return Messages.getString("AppCockpit.keepRunning"); //$NON-NLS-1$
				}

				@Override
				public Component getComponent() {
					return keepRunning;
				}

			});
			// The button gets an empty caption so that it still lands in the control column of its
			// own row.
			lst.add(new PreferenceItem() {
				@Override
				public Component getComponent() {
					return showInExplorer;
				}

				@Override
				public String getCaption() {
					return ""; //$NON-NLS-1$
				}
			});
		}

		// The panel is cleared and laid out again on every call, which also replaces the
		// BorderLayout set in the constructor with a GridBagLayout.
		removeAll();
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.EAST;
		// Each item becomes one grid row: RELATIVE puts the caption, unfilled and right-anchored,
		// in the next-to-last cell, and REMAINDER ends the row with the control stretched
		// horizontally. For example, two provider items give 4 rows in basic mode and 11 in
		// advanced mode.
		for (PreferenceItem pref : lst) {
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.fill = GridBagConstraints.NONE;
			add(new JLabel(pref.getCaption()), c);
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(pref.getComponent(), c);
		}
		// Components were swapped after the panel may already be visible, so the layout must be
		// recomputed and the panel redrawn.
		revalidate();
		repaint();
	}

	/**
	 * The flag flips even when no App is selected, so the next appChanged builds in the new mode;
	 * only the immediate rebuild is skipped.
	 */
	public void toggleAdvancedMode() {
		inAdvancedMode = ! inAdvancedMode;
		App app = selector.currentApp();
		if (app == null) {
			return;
		}
		rebuild(app);
	}

	/**
	 * The final call runs appChanged at once, so the controls are filled and the rows laid out
	 * before the constructor returns. The launcher parameter is not used here.
	 */
	public AppCockpit(AppSelection selector, Launcher launcher) {
		this.selector = selector;
		setBorder(BorderFactory.createTitledBorder(Messages.getString("AppCockpit.ConfigTitle"))); //$NON-NLS-1$
		setLayout(new BorderLayout());
		startupChecker.addActionListener(this);
		autostartChecker.addActionListener(this);
		blackoutChecker.addActionListener(this);
		killExplorerChecker.addActionListener(this);
		keepRunning.addActionListener(this);
		extraArgs.getDocument().addDocumentListener(this);
		extraVMArgs.getDocument().addDocumentListener(this);
		pathToVM.getDocument().addDocumentListener(this);
		showInExplorer.addActionListener(this);
		selector.addAppListenerAndNotify(this);
	}

	/**
	 * Dispatches on the event source and does nothing without a current App; each checkbox writes
	 * its new selected state to the matching App setter.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		App app = selector.currentApp();
		if (app == null) {
			return;
		}
		if (src == startupChecker) {
			app.setUpdateOnLaunch(startupChecker.isSelected());
		}
		if (src == autostartChecker) {
			app.setAutostarter(autostartChecker.isSelected());
		}
		if (src == blackoutChecker) {
			app.setBlankingScreenWhenDone(blackoutChecker.isSelected());
		}
		if (src == showInExplorer) {
			// Opens the App's working directory through a cmd and explorer command line, with the
			// path in double quotes so that spaces keep it one argument.
			WinUtils.readExecution("cmd /c explorer \"" + app.getLaunchable().getWorkingDir() + "\"");; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (src == killExplorerChecker) {
			app.setKillExplorer(killExplorerChecker.isSelected());
		}
		if (src == keepRunning) {
			app.setRestart(keepRunning.isSelected());
		}

	}

	/**
	 * A null App disables the editable controls but leaves their last values in place; otherwise
	 * the controls are enabled and loaded from the App. The finally clears the guard even if a
	 * getter or rebuild throws, so later edits are not dropped.
	 */
	@Override
	public void appChanged(App app) {
		try {
			changeListenersDisabled = true;
			if (app == null) {
				startupChecker.setEnabled(false);
				autostartChecker.setEnabled(false);
				blackoutChecker.setEnabled(false);
				killExplorerChecker.setEnabled(false);
				keepRunning.setEnabled(false);
				extraArgs.setEnabled(false);
				extraVMArgs.setEnabled(false);
				pathToVM.setEnabled(false);
			} else {
				startupChecker.setEnabled(true);
				autostartChecker.setEnabled(true);
				blackoutChecker.setEnabled(true);
				killExplorerChecker.setEnabled(true);
				keepRunning.setEnabled(true);
				extraArgs.setEnabled(true);
				extraVMArgs.setEnabled(true);
				pathToVM.setEnabled(true);
				startupChecker.setSelected(app.doesUpdateOnLaunch());
				autostartChecker.setSelected(app.isAutostarter());
				blackoutChecker.setSelected(app.isBlankingScreenWhenDone());
				killExplorerChecker.setSelected(app.isKillExplorer());
				keepRunning.setSelected(app.isRestart());
				extraArgs.setText(app.getCustomLaunchArgs());
				extraVMArgs.setText(app.getCustomVMArgs());
				pathToVM.setText(app.getPathToVM());
			}
			rebuild(app);
		} finally {
			changeListenersDisabled = false;
		}

	}

	/**
	 * Insertions and removals are handled the same as attribute changes, so every keystroke writes
	 * the fields back.
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	/**
	 * All three text fields are written to the App together, whichever document changed, which
	 * keeps the App in step with what is shown.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		if (changeListenersDisabled) {
			return;
		}
		App app = selector.currentApp();
		if (app == null) {
			return;
		}
		app.setCustomLaunchArgs(extraArgs.getText());
		app.setCustomVMArgs(extraVMArgs.getText());
		app.setPathToVMArg(pathToVM.getText());
	}

}
