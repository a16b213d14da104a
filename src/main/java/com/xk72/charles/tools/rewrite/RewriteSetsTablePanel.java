/*
 * Extends the add/remove table helper for rewrite sets with Import and Export buttons wired to
 * their actions. Two listeners then keep the buttons' enabled state current.
 * SelectionButtonListener ties Export to the table selection, and EnabledPropertyListener ties
 * both buttons to the table's enabled state.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.RowTableModel;

import javax.swing.JButton;
import javax.swing.JPanel;

final class RewriteSetsTablePanel extends AddRemoveTableHelper {

  private RewriteTool tool;

  final MySettingsPanel owner;

  RewriteSetsTablePanel(MySettingsPanel panel, RowTableModel model, RewriteTool tool) {
    super(model);
    this.owner = panel;
  }

  public final JPanel createButtonPanel() {
    JPanel panel = super.createButtonPanel();
    
    JButton bImport = new JButton("Import");
    JButton bExport = new JButton("Export");

    bImport.addActionListener(new ImportRewriteSetsAction(this));
    bExport.addActionListener(new ExportRewriteSetsAction(this));

    // Import starts disabled when the table is disabled. Export always starts disabled because no
    // row is selected yet, and the listeners below enable it later.
    if (!table.isEnabled()) {
      bImport.setEnabled(false);
    }
    bExport.setEnabled(false);

    panel.add(bImport, "newline,split 2, wmin button");
    panel.add(bExport, "wmin button");

    // Both listeners are added after the initial states are set, so they only adjust the buttons
    // on later changes.
    table.getSelectionModel().addListSelectionListener(new SelectionButtonListener(this, bExport));
    table.addPropertyChangeListener("enabled", new EnabledPropertyListener(this, bImport, bExport));

    return panel;
  }

}
