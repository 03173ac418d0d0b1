/*
 * Supplies an app's settings as preference items rather than laying out its own components: a
 * touch input chooser always, and a navigation tree chooser when the artifact offers two or more
 * trees. Each combo box is preselected from stored state before its listener is attached, so setup
 * writes nothing back. Afterwards, choosing a touch input stores a short code under the app's
 * config prefix, which MTSDKLaunchable reads at launch, and choosing a tree records the choice on
 * the artifact.
 */
package de.zendemex.mtide.launcher.components.impl;

import de.zendemex.mtide.artifact.Artifact;
import de.zendemex.mtide.artifact.binding.Navigation;
import de.zendemex.mtide.launcher.components.App;
import de.zendemex.mtide.launcher.components.AppSpecificGUIProvider;
import de.zendemex.mtide.launcher.components.Config;
import de.zendemex.mtide.launcher.components.PreferenceItem;
import de.zendemex.mtide.launcher.gui.Messages;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class MTSDKConfigGUI extends JPanel implements AppSpecificGUIProvider, ActionListener {
    private static final long serialVersionUID = 1L;
    private App app;
    private Config config;
    /**
     * Filled by the constructor in order, touch input first and navigation second.
     */
    private List<PreferenceItem> prefs = new ArrayList<PreferenceItem>();
    /**
     * Index order matters: indexes 0, 1 and 2 map to the stored codes wt, tuio and mouse both when
     * loading and when saving.
     */
    private JComboBox<String> touchinputs = new JComboBox<String>(new String[] { "Windows Touch", "TUIO",
            Messages.getString("MTSDKConfigGUI.MouseInput") }); //$NON-NLS-1$
    private JComboBox<String> navigationTrees = new JComboBox<String>();

    public MTSDKConfigGUI(App app, Config config) {
        this.app = app;
        this.config = config;
        addTouchInputSelector();
        addNavigationTreeSelector();
    }

    private void addNavigationTreeSelector() {
        Artifact artifact = app.getArtifact();
        Navigation navi = artifact.getNavigation();
        if (null == navi || navi.getTree().size() < 2) {
            // fewer than two trees, so no need to display a selection dialog
            return;
        }

        // -1 matches no tree id, so the default entry stays selected.
        int selectedId = navi.getUserSelectedId() == null ? -1 : navi.getUserSelectedId().intValue();
        // The default entry takes index 0, so the tree at list position k sits at index k+1.
        navigationTrees.addItem(Messages.getString("MTSDKConfigGUI.DefaultTreeName")); //$NON-NLS-1$
        navigationTrees.setSelectedItem(Messages.getString("MTSDKConfigGUI.DefaultTreeName")); //$NON-NLS-1$
        for (Navigation.Tree tree : navi.getTree()) {
            String treeEntryString = tree.getName();
            navigationTrees.addItem(treeEntryString);
            if (selectedId == tree.getId().intValue()) {
                navigationTrees.setSelectedItem(treeEntryString);
            }
        }
        prefs.add(new PreferenceItem() {

            @Override
            public Component getComponent() {
                return navigationTrees;
            }

            @Override
            public String getCaption() {
                return Messages.getString("MTSDKConfigGUI.SelectNavigationTreeLabel"); //$NON-NLS-1$
            }
        });
        // Attached only after the initial selection, so preselecting fires no change.
        navigationTrees.addActionListener(this);
    }

    private void addTouchInputSelector() {
        String touchsrc = config.loadString(app.getConfigPrefix() + "mtsdk.touchsrc", "wt"); //$NON-NLS-1$ //$NON-NLS-2$

        // The fallback "wt" means that with nothing stored Windows Touch is selected; any other
        // code besides mouse, including tuio, selects TUIO.
        if (touchsrc.equals("wt")) { //$NON-NLS-1$
            touchinputs.setSelectedIndex(0);
        } else {
            if (touchsrc.equals("mouse")) { //$NON-NLS-1$
                touchinputs.setSelectedIndex(2);
            } else {
                touchinputs.setSelectedIndex(1);
            }
        }

        prefs.add(new PreferenceItem() {

            @Override
            public Component getComponent() {
                return touchinputs;
            }

            @Override
            public String getCaption() {
                return Messages.getString("MTSDKConfigGUI.TouchInput"); //$NON-NLS-1$
            }
        });
        touchinputs.addActionListener(this);
    }

    @Override
    public List<PreferenceItem> getPrefs() {
        // Returns the live list, not a copy.
        return prefs;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        // Both boxes share this listener, so the event source decides which setting changes.
        if (src == touchinputs) {
            int idx = touchinputs.getSelectedIndex();
            if (idx == 0) {
                config.saveString(app.getConfigPrefix() + "mtsdk.touchsrc", "wt"); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                if (idx == 1) {
                    config.saveString(app.getConfigPrefix() + "mtsdk.touchsrc", "tuio"); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    if (idx == 2) {
                        config.saveString(app.getConfigPrefix() + "mtsdk.touchsrc", "mouse"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            }
        }
        if (src == navigationTrees) {
            int idx = navigationTrees.getSelectedIndex();
            Artifact artifact = app.getArtifact();
            // The tree at list position k sits at index k+1 and is passed as k; the default entry
            // passes -1.
            artifact.setUserSelectedNavigationIdByIndex(idx - 1); // zero is default tree!
        }
    }
}
