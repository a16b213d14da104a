/*
 * Stores an edited rule in the set panel's rules table when notified. A row of -1 marks a new
 * rule, which is appended. Any other row is overwritten in place.
 */
package com.xk72.charles.tools.rewrite;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class RuleChangeListener implements ChangeListener {

  private RewriteRule rule;

  private int row;

  private RewriteSetPanel panel;

  RuleChangeListener(RewriteSetPanel panel, int row, RewriteRule rule) {
    this.panel = panel;
    this.row = row;
    this.rule = rule;
  }

  public final void stateChanged(ChangeEvent e) {
    if (row == -1) {
      panel.rulesTableModel.addRow(rule);
    } else {
      panel.rulesTableModel.setRowAt(row, rule);
    }
  }

}
