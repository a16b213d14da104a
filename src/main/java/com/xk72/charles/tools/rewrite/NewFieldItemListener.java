/*
 * Calls the rule panel's updateNewFields on every item state change, whether the item was selected
 * or deselected.
 */
package com.xk72.charles.tools.rewrite;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class NewFieldItemListener implements ItemListener {

  private RewriteRulePanel panel;

  NewFieldItemListener(RewriteRulePanel panel) {
    this.panel = panel;
  }

  public final void itemStateChanged(ItemEvent e) {
    panel.updateNewFields();
  }

}
