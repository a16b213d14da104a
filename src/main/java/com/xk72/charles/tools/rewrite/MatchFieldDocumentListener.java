/*
 * Calls the rule panel's updateMatchFields whenever text is inserted into or removed from the
 * watched document. Attribute-only changes through changedUpdate are ignored.
 */
package com.xk72.charles.tools.rewrite;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class MatchFieldDocumentListener implements DocumentListener {

  private RewriteRulePanel panel;

  MatchFieldDocumentListener(RewriteRulePanel panel) {
    this.panel = panel;
  }

  public final void changedUpdate(DocumentEvent e) {
  }

  public final void insertUpdate(DocumentEvent e) {
    panel.updateMatchFields();
  }

  public final void removeUpdate(DocumentEvent e) {
    panel.updateMatchFields();
  }

}
