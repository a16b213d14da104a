/*
 * Abort button handler: marks the panel's current PendingBreakpoint aborted and released under its
 * monitor, then wakes the proxy thread waiting on it, which throws a ProxyException instead of
 * forwarding the message.
 */
package com.xk72.charles.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AbortActionListener implements ActionListener {

    private AbstractBreakpointPanel panel;

    AbortActionListener(AbstractBreakpointPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        PendingBreakpoint breakpoint = (PendingBreakpoint) panel.getCurrentView();

        if (breakpoint != null) {
            synchronized (breakpoint) {
                breakpoint.abort(true);
                breakpoint.release(true);
                breakpoint.notifyAll();
            }
        }
    }
}
