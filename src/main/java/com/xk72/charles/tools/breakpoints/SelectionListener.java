package com.xk72.charles.tools.breakpoints;

import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Reacts to tree selection changes. With exactly one selection, that breakpoint is shown. An empty
 * or multiple selection clears the right side. With no selection list, the view is cleared and the
 * first remaining breakpoint is selected.
 */
final class SelectionListener implements ChangeListener {

    private BreakpointsFrame frame;

    SelectionListener(BreakpointsFrame frame) {
        this.frame = frame;
    }

    public final void stateChanged(ChangeEvent e) {
        List selected = frame.sequenceNav.getSelectedValues();
        if (selected != null) {
            if (selected.size() == 1) {
                PendingBreakpoint breakpoint = (PendingBreakpoint) selected.get(0);
                BreakpointsFrame.showSelectedBreakpoint(frame, breakpoint);
            } else {
                frame.clear();
            }
        } else {
            frame.clear();
            if (!frame.builder.isEmpty()) {
                frame.sequenceNav.selectValue(frame.builder.getFirstBreakpoint());
            }
        }
    }
}
