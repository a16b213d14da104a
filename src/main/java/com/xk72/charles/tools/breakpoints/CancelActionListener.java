/*
 * Cancels the breakpoint the panel is showing: while holding its monitor it calls complete(true)
 * and release(true), then wakes every thread waiting on it.
 */
package com.xk72.charles.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener {

    private AbstractBreakpointPanel panel;

    CancelActionListener(AbstractBreakpointPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        PendingBreakpoint breakpoint = (PendingBreakpoint) panel.getCurrentView();

        if (breakpoint != null) {
            // notifyAll needs the monitor held, so all three calls run in one synchronized block
            // on the breakpoint.
            synchronized (breakpoint) {
                breakpoint.complete(true);
                breakpoint.release(true);
                breakpoint.notifyAll();
            }
        }
    }
}
