package com.xk72.charles.tools.lib;

import com.xk72.charles.gui.lib.DialogParents;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The menu action of a tool: opens the tool's settings dialog, where the tool is switched on and
 * off, and updates the tool after the dialog saves. Without settingsOnly, a tool that has no
 * settings panel is toggled instead.
 */
public class ToolSettingsPanelAction extends AbstractAction {

    private final Tool tool;
    private final boolean settingsOnly;

    public ToolSettingsPanelAction(Tool tool, boolean settingsOnly) {
        // The tool's name becomes the action name that labels its menu item.
        super(tool.getName());
        this.tool = tool;
        this.settingsOnly = settingsOnly;
    }

    public void actionPerformed(ActionEvent e) {
        if (!settingsOnly && !tool.hasSettingsPanel()) {
            // Flips the current state. No dialog opens.
            tool.activate(!tool.isActive());
            return;
        }
        SettingsPanel panel = tool.getSettingsPanel();
        // The dialog takes its context from the panel itself.
        SettingsDialog dialog = new SettingsDialog(DialogParents.getMainWindow(), tool.getName(), panel, panel.ctx);
        dialog.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent ev) {
                // Runs on every change event the dialog fires. Each opening builds a new dialog
                // with its own listener.
                tool.update();
            }
        });
        dialog.setVisible(true);
    }

}
