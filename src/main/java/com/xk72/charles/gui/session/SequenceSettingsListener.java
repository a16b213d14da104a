/*
 * Action listener that opens a settings dialog titled "Sequence Settings". The dialog holds a
 * SequenceSettingsPanel built from the frame's ctx and is parented to the main window.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.lib.DialogParents;
import com.xk72.charles.gui.settings.SequenceSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SequenceSettingsListener implements ActionListener {
    private SessionFrame frame;

    SequenceSettingsListener(SessionFrame frame) {
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent e) {
        // Show the sequence settings
        SequenceSettingsPanel panel = new SequenceSettingsPanel(frame.ctx);
        SettingsDialog dlg = new SettingsDialog(DialogParents.getMainWindow(), "Sequence Settings", panel, frame.ctx);
        dlg.setVisible(true);
    }
}
