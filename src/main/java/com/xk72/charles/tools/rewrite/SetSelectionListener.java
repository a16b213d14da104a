/*
 * Shows an editor for the chosen rewrite set once a table selection settles. For the selected row
 * it takes the set from the settings panel's table model and builds a new RewriteSetPanel for it.
 * It then puts that panel into the settings panel's right-hand area.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SetSelectionListener implements ListSelectionListener {

  private RewriteTool tool;
  private AddRemoveTableHelper table;
  private CharlesContext context;

  private final MySettingsPanel panel;

  SetSelectionListener(MySettingsPanel panel, RewriteTool tool, AddRemoveTableHelper table, CharlesContext context) {
    this.panel = panel;
    this.table = table;
    this.context = context;
  }

  public final void valueChanged(ListSelectionEvent e) {
    if (!e.getValueIsAdjusting()) {
      int row = table.getTable().getSelectedRow();
      // A cleared selection (row -1) does nothing, so the last editor stays shown. Each selection
      // builds a new editor instead of reusing the previous one.
      if (row != -1) {
        RewriteSet rs = panel.setsTableModel.getSetAt(row);
        RewriteSetPanel setPanel = new RewriteSetPanel(rs, this.context);
        MySettingsPanel.showInRightPanel(panel, setPanel);
      }
    }
  }

}
