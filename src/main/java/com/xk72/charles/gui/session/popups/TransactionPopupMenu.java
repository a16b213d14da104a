/*
 * Menu for a single transaction. Body copy and save items depend on the request and response
 * sizes, and ignore and tool checks use the transaction's own protocol, host, port and path.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.navigator.NavigatorPanel;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.CopyToClipboardAction;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.EditAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.SaveBodyAction;
import com.xk72.charles.lib.LocationMatcher;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.HostSelectingTool;

import java.awt.Component;

public class TransactionPopupMenu extends AbstractModelNodePopupMenu {
  private Transaction transaction;

  public TransactionPopupMenu(Transaction transaction, NavigatorPanel navigator, CharlesContext ctx) {
    super(transaction, navigator, ctx);

    this.transaction = transaction;
  }

  protected void prepare(final Component source) {
    add(new CopyURLAction(transaction));

    // A request with no body gets no copy or save item at all. The response items are always
    // present but disabled when empty. Example: a GET with no body and a 512-byte response shows
    // only the enabled response items.
    if (transaction.getRequestSize() > 0) {
      add(new CopyToClipboardAction.Request(transaction));
    }

    final CopyToClipboardAction.Response copyResponse = new CopyToClipboardAction.Response(transaction);
    // Disabling rather than omitting keeps the response entries in place in the menu even when
    // there is nothing to copy.
    copyResponse.setEnabled(transaction.getResponseSize() > 0);
    add(copyResponse);

    if (transaction.getRequestSize() > 0) {
      add(new SaveBodyAction.Request(transaction));
    }

    final SaveBodyAction.Response saveResponse = new SaveBodyAction.Response(transaction);
    saveResponse.setEnabled(transaction.getResponseSize() > 0);
    add(saveResponse);

    add(new RepeatAction(transaction));
    add(new AdvancedRepeatAction(transaction));
    // Editing is offered only here, not on host, path or multi-node menus.
    add(new EditAction(transaction));

    addSeparator();
    addReorder();
    addIgnore();
    addClear();
    addClearOthers();
    addSeparator();
    addTools();
  }

  protected void deselectLocation(HostSelectingTool tool) {
    tool.deselectLocation(transaction.getProtocol(), transaction.getHost(), transaction.getActualPort(), transaction.getPath());
  }

  protected String getIgnoreKey() {
    return transaction.getProtocol() + "://" + transaction.getHost() + (transaction.getPort() == -1 ? "" : ":" + transaction.getPort()) + transaction.getPath();
  }

  protected boolean isIgnored() {
    final LocationPatternConfiguration configuration = ctx.getConfiguration().getRecordingConfiguration().getIgnoreHosts();
    // As in the other menus, any matching pattern makes the checkbox start selected.
    return LocationMatcher.matches(transaction.getProtocol(), transaction.getHost(), transaction.getActualPort(), transaction.getPath(), configuration.getLocationPatterns());
  }

  protected boolean isSelectedLocation(HostSelectingTool tool) {
    return tool.isSelectedLocation(transaction.getProtocol(), transaction.getHost(), transaction.getActualPort(), transaction.getPath());
  }

  protected void selectLocation(HostSelectingTool tool) {
    // Selection passes getPort, while the lookup and deselection above use getActualPort.
    tool.selectLocation(transaction.getProtocol(), transaction.getHost(), transaction.getPort(), transaction.getPath());
  }
}
