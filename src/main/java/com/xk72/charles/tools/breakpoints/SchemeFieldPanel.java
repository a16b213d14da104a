/*
 * Form row that places a Scheme label next to the breakpoint form's scheme component. The form
 * panel given to the constructor supplies the component that buildRow adds.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.lib.FormRow;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class SchemeFieldPanel extends FormRow {

    SchemeFieldPanel(BreakpointsTool.MySettingsPanel.BreakpointFormPanel breakpointFormPanel, BreakpointsTool.MySettingsPanel settingsPanel) {
        formPanel = breakpointFormPanel;
    }

    protected void buildRow(JPanel panel) {
        panel.add(new JLabel("Scheme:"));
        panel.add(formPanel.scheme, "grow 0");
    }

    private BreakpointsTool.MySettingsPanel settingsPanel;
    private BreakpointsTool.MySettingsPanel.BreakpointFormPanel formPanel;
}
