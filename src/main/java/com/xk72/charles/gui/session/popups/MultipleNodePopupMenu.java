/*
 * Menu for a selection of several nodes, offering save, repeat, reorder and clear actions on the
 * whole array.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.navigator.NavigatorPanel;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.SaveTransactionsAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.tools.HostSelectingTool;

import java.awt.Component;

public class MultipleNodePopupMenu extends AbstractModelNodePopupMenu {
  public MultipleNodePopupMenu(ModelNode[] nodes, NavigatorPanel navigator, CharlesContext ctx) {
    super(nodes, navigator, ctx);
  }

  /**
   * prepare never calls addIgnore or addTools and adds no copy-URL item. As a result, the
   * overrides below that throw are not reached through this menu's own items.
   */
  protected void prepare(final Component source) {
    add(new SaveTransactionsAction(nodes));
    add(new RepeatAction(nodes));
    add(new AdvancedRepeatAction(nodes));
    addSeparator();
    addReorder();
    addClear();
    addClearOthers();
  }

  protected void deselectLocation(HostSelectingTool t) {
    // do nothin'
  }

  protected String getIgnoreKey() {
    // No single ignore key exists for several nodes, so this throws rather than returning a value.
    throw new UnsupportedOperationException();
  }

  protected boolean isIgnored() {
    throw new UnsupportedOperationException();
  }

  protected boolean isSelectedLocation(HostSelectingTool t) {
    throw new UnsupportedOperationException();
  }

  protected void selectLocation(HostSelectingTool t) {
    throw new UnsupportedOperationException();
  }
}
