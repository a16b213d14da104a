/*
 * Calls the rule panel's updateNewFields whenever text is inserted into or removed from the
 * watched document. Attribute-only changes are ignored.
 */
package com.xk72.charles.tools.rewrite;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class NewFieldDocumentListener implements DocumentListener {

  private RewriteRulePanel panel;

  NewFieldDocumentListener(RewriteRulePanel panel) {
    this.panel = panel;
  }

  public final void changedUpdate(DocumentEvent e) {
  }

  public final void insertUpdate(DocumentEvent e) {
    panel.updateNewFields();
  }

  public final void removeUpdate(DocumentEvent e) {
    panel.updateNewFields();
  }

}
