package com.xk72.charles.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExecuteActionListener implements ActionListener {

    private AbstractBreakpointPanel panel;

    ExecuteActionListener(AbstractBreakpointPanel panel) {
        this.panel = panel;
    }

    /**
     * Releases the breakpoint, so that the proxy thread goes on with the edits.
     */
    public final void actionPerformed(ActionEvent e) {
        AbstractBreakpointPanel.releaseCurrentView(panel);
    }
}
