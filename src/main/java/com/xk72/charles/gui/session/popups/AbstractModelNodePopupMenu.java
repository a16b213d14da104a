/*
 * Builds the right-click menu for one or more selected session nodes, leaving each subclass to
 * supply the node-specific items through prepare. show(MouseEvent) empties the menu and refills it
 * on every call, so one instance can be shown again and again. Subclasses call the shared helpers
 * to add reorder, ignore, clear and tool items. The ignore and tool checkboxes hand their state
 * changes to IgnoreToggleListener and LocationSelectionListener, which call back into the abstract
 * ignore and location methods.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.Icons;
import com.xk72.charles.gui.lib.actions.CollapsePathAction;
import com.xk72.charles.gui.lib.actions.ExpandPathAction;
import com.xk72.charles.gui.navigator.NavigatorPanel;
import com.xk72.charles.gui.session.actions.ClearAction;
import com.xk72.charles.gui.session.actions.ClearOthersAction;
import com.xk72.charles.gui.session.actions.SortByNameAction;
import com.xk72.charles.gui.session.trees.SessionStructureTreeBuilder;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.tools.HostSelectingTool;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public abstract class AbstractModelNodePopupMenu extends JPopupMenu {
  /**
   * The nodes the menu acts on; the single-node constructor wraps its node in a one-element array.
   */
  protected ModelNode[] nodes;
  private NavigatorPanel navigator;
  protected CharlesContext ctx;

  public AbstractModelNodePopupMenu(ModelNode node, NavigatorPanel navigator, CharlesContext ctx) {
    this(new ModelNode[]{node}, navigator, ctx);
  }

  public AbstractModelNodePopupMenu(ModelNode[] nodes, NavigatorPanel navigator, CharlesContext ctx) {
    this.nodes = nodes;
    this.navigator = navigator;
    this.ctx = ctx;
  }

  /**
   * Uses the event's source component as the menu's invoker and shows the menu at the click point
   * within that component.
   */
  public void show(MouseEvent e) {
    final Component c = (Component) e.getSource();

    // clear out the menu
    if (getComponentCount() != 0) {
      // Without this, items from an earlier showing would stay and prepare would add a second copy
      // of each.
      removeAll();
    }

    // and show the requested menu
    prepare(c);
    show(c, e.getX(), e.getY());
  }

  protected abstract void prepare(final Component c);

  /**
   * Adds the reorder option to the menu if it's suitable for the nodes and the current view.
   */
  protected void addReorder() {
    // Reorder and expand items only make sense in a structure tree, so any other navigator view
    // gets no items here.
    if (navigator == null)
      return;

    if (!(navigator.getModel() instanceof SessionStructureTreeBuilder))
      return;

    // The navigator's component is used as a JTree to read the current selection.
    final JTree t = (JTree) navigator.getComponent();
    boolean added = false;

    // if there's a common parent, it's possible to reorder this node
    {
      // Starts from the first node's parent and drops to null as soon as any node differs.
      // Example: parents A, A, B give null at i = 2, so no sort item is added. An empty array also
      // gives null.
      ModelNode p = nodes.length == 0 ? null : nodes[0].getParent();
      for (int i = 1; i < nodes.length; i++) {
        if (nodes[i].getParent() != p) {
          p = null;
          break;
        }
      }

      if (p != null) {
        final SortByNameAction sortAction = new SortByNameAction(p, (SessionStructureTreeBuilder) navigator.getModel());
        add(sortAction);
        added = true;
      }
    }

    {
      // getSelectionPaths returns null when nothing is selected, hence the check.
      final TreePath[] selectedPaths = t.getSelectionPaths();
      if (selectedPaths != null) {
        if (ExpandPathAction.isApplicable(t, selectedPaths)) {
          add(new ExpandPathAction(t, selectedPaths));
          add(new CollapsePathAction(t, selectedPaths));
          added = true;
        }
      }
    }

    // The separator is added only when an item was added, so the menu never shows an empty
    // section.
    if (added) {
      addSeparator();
    }
  }

  protected abstract boolean isIgnored();

  /**
   * Get the key that will be added to the ignore list
   */
  protected abstract String getIgnoreKey();

  /**
   * The checkbox starts in the current ignored state. The listener later calls getIgnoreKey and
   * isIgnored on this menu.
   */
  protected void addIgnore() {
    final JCheckBoxMenuItem ignoreMenuItem = new JCheckBoxMenuItem("Ignore", Icons.getIcon("Ignore", "menu"));
    ignoreMenuItem.setSelected(isIgnored());
    ignoreMenuItem.addItemListener(new IgnoreToggleListener(this));

    add(ignoreMenuItem);
  }


  protected void addClear() {
    add(new ClearAction(nodes));
  }

  protected void addClearOthers() {
    add(new ClearOthersAction(nodes));
  }

  protected abstract boolean isSelectedLocation(HostSelectingTool t);

  protected abstract void selectLocation(HostSelectingTool t);

  protected abstract void deselectLocation(HostSelectingTool t);

  protected void addTools() {
    // Only HostSelectingTool entries get a checkbox; every other tool in the list is skipped.
    final List tools = ctx.getAllTools();
    for (int i = 0; i < tools.size(); i++) {
      if (tools.get(i) instanceof HostSelectingTool) {
        final HostSelectingTool tool = (HostSelectingTool) tools.get(i);
        JCheckBoxMenuItem toolMenuItem;
        toolMenuItem = new JCheckBoxMenuItem(tool.getName());
        toolMenuItem.setSelected(isSelectedLocation(tool));
        toolMenuItem.addItemListener(new LocationSelectionListener(this, tool));
        add(toolMenuItem);
      }
    }
  }
}
