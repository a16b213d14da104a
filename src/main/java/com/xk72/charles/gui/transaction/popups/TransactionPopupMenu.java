/*
 * Popup menu for transaction viewers that reuses the session transaction menu, passing it null as
 * the second argument. It adds a copy entry when opened over a text component.
 */
package com.xk72.charles.gui.transaction.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.actions.CopyToClipboardAction;
import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.text.JTextComponent;

public class TransactionPopupMenu extends com.xk72.charles.gui.session.popups.TransactionPopupMenu {

  public TransactionPopupMenu(Transaction transaction, CharlesContext context) {
    super(transaction, null, context);
  }

  protected void prepare(Component invoker) {
    if (invoker instanceof JTextComponent) {
      JTextComponent jtc = (JTextComponent) invoker;
      add(new CopyToClipboardAction.TextComponent(jtc));
      addSeparator();
    }
    // The copy entry and separator are added before the parent fills the menu, so they sit above
    // its items.
    super.prepare(invoker);
  }

}
