/*
 * Creates a label whose enabled state copies another component's at construction and then follows
 * its "enabled" property changes.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class EnableAwareJLabel extends JLabel {

    public EnableAwareJLabel(String label, JComponent fade) {
        super(label);
        fade.addPropertyChangeListener("enabled", new EnabledStateListener(this));
        setEnabled(fade.isEnabled());
    }

}
