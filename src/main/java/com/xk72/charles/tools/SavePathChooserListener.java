/*
 * Button handler for the Mirror settings panel that opens a directory-only chooser at the
 * configured save path. Only when the user approves does it put the absolute path of the chosen
 * directory into the panel's text field; the configuration changes only when the panel saves.
 */
package com.xk72.charles.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

final class SavePathChooserListener implements ActionListener {

    private MirrorTool$MirrorConfiguration conf;
    private MirrorTool$MySettingsPanel settingsPanel;

    SavePathChooserListener(MirrorTool$MySettingsPanel settingsPanel, MirrorTool$MirrorConfiguration conf) {
        this.settingsPanel = settingsPanel;
        this.conf = conf;
    }

    public final void actionPerformed(ActionEvent e) {
        // A null save path makes the chooser open at the user's default directory.
        JFileChooser fc = new JFileChooser(conf.getSavePath());
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int result = fc.showOpenDialog(settingsPanel);
        if (result == JFileChooser.APPROVE_OPTION) {
            settingsPanel.tfPath.setText(fc.getSelectedFile().getAbsolutePath());
        }
    }

}
