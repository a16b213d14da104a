/*
 * Menu for a host node: copy, save, repeat and the shared items, with ignore and tool state keyed
 * on the host's protocol, host name and port. The path argument is null throughout, where the path
 * and transaction menus pass a path.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.navigator.NavigatorPanel;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.SaveTransactionsAction;
import com.xk72.charles.lib.LocationMatcher;
import com.xk72.charles.model.Host;
import com.xk72.charles.tools.HostSelectingTool;

import java.awt.Component;

public class HostPopupMenu extends AbstractModelNodePopupMenu{
  private Host host;

  public HostPopupMenu(Host host, NavigatorPanel navigator, CharlesContext ctx) {
    super(host, navigator, ctx);

    this.host = host;
  }

  protected void prepare(final Component source) {
    add(new CopyURLAction(host));
    add(new SaveTransactionsAction(host));
    add(new RepeatAction(host));
    add(new AdvancedRepeatAction(host));
    addSeparator();
    addReorder();
    addIgnore();
    addClear();
    addClearOthers();
    addSeparator();
    addTools();
  }

  protected void deselectLocation(HostSelectingTool t) {
    // Lookups and deselection pass getActualPort, while selectLocation and getIgnoreKey use
    // getPort.
    t.deselectLocation(host.getProtocol(), host.getHostName(), host.getActualPort(), null);
  }

  protected String getIgnoreKey() {
    return host.getProtocol() + "://" + host.getHostName() + (host.getPort() != -1 ? ":" + host.getPort() : "");
  }

  protected boolean isIgnored() {
    LocationPatternConfiguration ignore = ctx.getConfiguration().getRecordingConfiguration().getIgnoreHosts();
    // Any matching ignore pattern counts, not only one equal to this host's key.
    return LocationMatcher.matches(host.getProtocol(), host.getHostName(), host.getActualPort(), null, ignore.getLocationPatterns());
  }

  protected boolean isSelectedLocation(HostSelectingTool t) {
    return t.isSelectedLocation(host.getProtocol(), host.getHostName(), host.getActualPort(), null);
  }

  protected void selectLocation(HostSelectingTool t) {
    t.selectLocation(host.getProtocol(), host.getHostName(), host.getPort(), null);
  }
}
