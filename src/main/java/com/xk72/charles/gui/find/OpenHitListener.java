/*
 * On a double-click in the results table, finds the hit under the pointer and shows the main
 * frame. It brings the results' session window to the front and selects the hit there.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class OpenHitListener extends MouseAdapter {
    private CharlesFrame frame;
    private FindResultsDialog dialog;

    OpenHitListener(FindResultsDialog dialog, CharlesFrame frame) {
        this.dialog = dialog;
        this.frame = frame;
    }

    public final void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2) return;

        // rowAtPoint returns -1 when the click lands below the last row. Such clicks are ignored.
        int row = dialog.table.rowAtPoint(e.getPoint());
        if (row != -1) {
            // column -1 yields the hit itself
            SearchHit hit = (SearchHit) dialog.table.getModel().getValueAt(row, -1);
            if (hit != null) {
                frame.setVisible(true);
                frame.bringToFront(dialog.sessionFrame);

                dialog.sessionFrame.select(hit);
            }
        }
    }
}
