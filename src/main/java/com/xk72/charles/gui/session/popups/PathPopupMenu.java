/*
 * Menu for a path node. Ignore and tool checks are keyed on the owning host plus the node's full
 * path name.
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
import com.xk72.charles.model.Path;
import com.xk72.charles.tools.HostSelectingTool;

import java.awt.Component;

public class PathPopupMenu extends AbstractModelNodePopupMenu {
  private Path path;
  private Host host;
  private String fullPathName;

  public PathPopupMenu(Path path, NavigatorPanel navigator, CharlesContext ctx) {
    super(path, navigator, ctx);

    this.path = path;
    // The host and full path name are read once at construction, and every later key and lookup
    // uses these copies.
    this.host = path.getHost();
    fullPathName = path.getFullPathName();
  }

  protected void prepare(final Component source) {
    add(new CopyURLAction(path));
    add(new SaveTransactionsAction(path));
    add(new RepeatAction(path));
    add(new AdvancedRepeatAction(path));
    addSeparator();
    addReorder();
    addIgnore();
    addClear();
    addClearOthers();
    addSeparator();
    addTools();
  }

  protected void deselectLocation(HostSelectingTool t) {
    t.deselectLocation(host.getProtocol(), host.getHostName(), host.getActualPort(), fullPathName);
  }

  protected String getIgnoreKey() {
    return host.getProtocol() + "://" + host.getHostName() + (host.getPort() != -1 ? ":" + host.getPort() : "") + fullPathName;
  }

  protected boolean isIgnored() {
    LocationPatternConfiguration ignore = ctx.getConfiguration().getRecordingConfiguration().getIgnoreHosts();
    // Matching passes getActualPort, while selectLocation passes getPort, which can be -1.
    return LocationMatcher.matches(host.getProtocol(), host.getHostName(), host.getActualPort(), fullPathName, ignore.getLocationPatterns());
  }

  protected boolean isSelectedLocation(HostSelectingTool t) {
    return t.isSelectedLocation(host.getProtocol(), host.getHostName(), host.getActualPort(), fullPathName);
  }

  protected void selectLocation(HostSelectingTool t) {
    t.selectLocation(host.getProtocol(), host.getHostName(), host.getPort(), fullPathName);
  }
}
