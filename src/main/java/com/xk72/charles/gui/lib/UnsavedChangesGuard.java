/*
 * Vetoable listener that can stop a panel from closing. When "closed" changes to true, it asks
 * about unsaved changes if the panel is dirty and prompting is on, then calls the panel's close().
 * A failed save, Cancel, or close() returning false throws PropertyVetoException, which refuses
 * the close.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JOptionPane;

/**
 * Listens for a "closed" event on a panel, checks whether the user really
 * wants the panel to close when it has got unsaved changes.
 */
final class UnsavedChangesGuard implements VetoableChangeListener {

  private SavableJPanel panel;

  UnsavedChangesGuard(SavableJPanel panel) {
    this.panel = panel;
  }

  public final void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException {
    if (event.getPropertyName().equals("closed") && event.getNewValue().equals(Boolean.TRUE)) {

      // Check for unsaved changes
      if (panel.isDirty() && panel.isPromptToSave()) {

        // The three options map by position to YES, NO and CANCEL; dismissing the dialog returns
        // CLOSED_OPTION, which falls into the Cancel branch.
        Object[] options = {"Save", "Don't Save", "Cancel"};
        int response = JOptionPane.showOptionDialog(panel,
                                                    "There are unsaved changed to \"" + panel.getName() + "\".\nDo you wish to save changes?",
                                                    "Unsaved Changes", JOptionPane.YES_NO_CANCEL_OPTION,
                                                    JOptionPane.WARNING_MESSAGE, null, options, options[0]);

        if (response == JOptionPane.YES_OPTION) {
          if (!panel.save(false)) {
            throw new PropertyVetoException("Cancelled", event);
          }
        } else if (response == JOptionPane.NO_OPTION) {
          // go ahead
        } else {  // cancelled
          throw new PropertyVetoException("Cancelled", event);
        }
      }

      if (!panel.close()) {
        throw new PropertyVetoException("Cancelled", event);
      }
    }
  }

}
