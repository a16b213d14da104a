/*
 * Keeps the Import and Export buttons in step with the sets table's "enabled" property. When the
 * table becomes enabled, Import is turned on and Export only if a row is selected. When the table
 * becomes disabled, both buttons are turned off.
 */
package com.xk72.charles.tools.rewrite;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;

final class EnabledPropertyListener implements PropertyChangeListener {

  private JButton bImport;
  private JButton bExport;

  private final RewriteSetsTablePanel panel;

  EnabledPropertyListener(RewriteSetsTablePanel panel, JButton bImport, JButton bExport) {
    this.panel = panel;
    this.bImport = bImport;
    this.bExport = bExport;
  }

  public final void propertyChange(PropertyChangeEvent evt) {
    // The listener is registered for the "enabled" property, so the new value is a Boolean. Export
    // uses the same selection test as SelectionButtonListener.
    boolean value = ((Boolean) evt.getNewValue()).booleanValue();
    if (value) {
      bImport.setEnabled(true);
      bExport.setEnabled(panel.table.getSelectedRow() != -1);
    } else {
      bImport.setEnabled(false);
      bExport.setEnabled(false);
    }
  }

}
