/*
 * Lets the user pick a profile directory for the ProxySettingsPanel$MozillaFirefoxPanel. A
 * directory-only chooser opens at the path already typed in profilePath. An approved choice is
 * written back as an absolute path, and then updateForm refreshes the panel.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

final class BrowseProfileListener implements ActionListener {
    private ProxySettingsPanel proxyPanel;
    private ProxySettingsPanel$MozillaFirefoxPanel firefoxPanel;

    BrowseProfileListener(ProxySettingsPanel$MozillaFirefoxPanel firefoxPanel, ProxySettingsPanel proxyPanel) {
        this.firefoxPanel = firefoxPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser(firefoxPanel.profilePath.getText());
        chooser.setDialogTitle("Choose the Mozilla Firefox profiles directory or a specific profile");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // showOpenDialog blocks until the chooser closes; cancelling or an error leaves both the
        // path and the form untouched.
        int result = chooser.showOpenDialog(firefoxPanel);
        if (result == JFileChooser.APPROVE_OPTION) {
            firefoxPanel.profilePath.setText(chooser.getSelectedFile().getAbsolutePath());
            firefoxPanel.updateForm();
        }
    }
}
