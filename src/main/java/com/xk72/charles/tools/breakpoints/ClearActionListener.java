package com.xk72.charles.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearActionListener implements ActionListener {

    private AbstractBreakpointPanel panel;

    ClearActionListener(AbstractBreakpointPanel panel) {
        this.panel = panel;
    }

    /**
     * Runs the panel's clear action through its access method.
     */
    public final void actionPerformed(ActionEvent actionevent) {
        AbstractBreakpointPanel.access$200(panel);
    }
}
