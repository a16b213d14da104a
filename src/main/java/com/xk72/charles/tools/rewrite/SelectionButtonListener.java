/*
 * Enables the Export button only while a row of the sets table is selected. Intermediate events
 * from an ongoing selection change are skipped.
 */
package com.xk72.charles.tools.rewrite;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionButtonListener implements ListSelectionListener {

  private JButton bExport;

  private final RewriteSetsTablePanel panel;

  SelectionButtonListener(RewriteSetsTablePanel panel, JButton exportButton) {
    this.panel = panel;
    this.bExport = exportButton;
  }

  public final void valueChanged(ListSelectionEvent e) {
    if (!e.getValueIsAdjusting()) {
      bExport.setEnabled(panel.table.getSelectedRow() != -1);
    }
  }

}
