package com.xk72.charles.tools.rewrite;

import java.awt.Component;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Copies the name field into the set as it is typed, and repaints the sets table beside it.
 */
final class SetNameListener implements DocumentListener {

    private RewriteSetPanel panel;
    private RewriteSet set;

    SetNameListener(RewriteSetPanel panel, RewriteSet set) {
        this.panel = panel;
        this.set = set;
    }

    private void changed() {
        set.setName(panel.nameField.getText());
        // When this panel is not inside a MySettingsPanel, the name is still copied but nothing is
        // repainted.
        Component settings = SwingUtilities.getAncestorOfClass(MySettingsPanel.class, panel);
        if (settings != null) {
            settings.repaint();
        }
    }

    public void insertUpdate(DocumentEvent e) {
        changed();
    }

    public void removeUpdate(DocumentEvent e) {
        changed();
    }

    /**
     * Attribute changes leave the text as it was, so there is nothing to copy.
     */
    public void changedUpdate(DocumentEvent e) {
    }
}
