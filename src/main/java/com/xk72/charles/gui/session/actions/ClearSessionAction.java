/*
 * Clears a session after an optional confirmation. Subclasses supply the clearing step and the
 * title shown in the prompt.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.DialogParents;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public abstract class ClearSessionAction extends AbstractAction {

  public ClearSessionAction() {
    super("Clear Session");
  }

  public void actionPerformed(ActionEvent event) {
    // When the prompt setting is off, the clear goes ahead with no dialog.
    boolean yes = true;
    if (CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isPromptToClearSession()) {
      Object[] options = {"Clear", "Cancel"};
      int n = JOptionPane.showOptionDialog(DialogParents.getParentComponent(),
          "Are you sure that you want to CLEAR all of the transactions from \"" + getTitle() + "\"?",
          "Clear Session",
          JOptionPane.OK_CANCEL_OPTION,
          JOptionPane.WARNING_MESSAGE,
          null,     //do not use a custom Icon
          options,  //the titles of buttons
          options[0]); //default button title
      // With custom options the dialog returns the index of the chosen button. "Clear" is index 0,
      // which equals YES_OPTION. Cancel (1) or closing the dialog (-1) leaves the session
      // untouched.
      yes = (n == JOptionPane.YES_OPTION);
    }

    if (yes) {
      clear();
      // Garbage collection is requested only after an actual clear.
      System.gc();
    }
  }

  protected abstract void clear();

  protected abstract String getTitle();
}
