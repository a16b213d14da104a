/*
 * Button handler that lets the user pick a directory and writes its path into the form's local
 * path field. It opens a directories-only chooser with the form panel as parent. The field changes
 * only when the user approves a choice, so cancelling leaves it as it was.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.FileChoosers;
import com.xk72.charles.tools.MapLocalTool.MySettingsPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

final class MapLocalBrowseListener implements ActionListener {

    private MapLocalTool.MySettingsPanel.MapLocalFormPanel formPanel;
    private MySettingsPanel settingsPanel;

    MapLocalBrowseListener(MapLocalTool.MySettingsPanel.MapLocalFormPanel formPanel, MapLocalTool.MySettingsPanel settingsPanel) {
        this.formPanel = formPanel;
    }

    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = FileChoosers.create();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle("Select a directory for the root of the mapping");
        chooser.setApproveButtonText("Select");
        int which = chooser.showOpenDialog(formPanel);
        if (which == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            formPanel.localPath.setText(file.getPath());
        }
    }

}
