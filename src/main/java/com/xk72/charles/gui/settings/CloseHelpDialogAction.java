/*
 * Swing action that, when fired, disposes the JDialog it was given at construction, which closes
 * and releases that help window.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

final class CloseHelpDialogAction extends AbstractAction
{
  final JDialog helpDialog;
  final HelpDialogListener listener;
  
  CloseHelpDialogAction(HelpDialogListener listener, JDialog dialog)
  {
    this.listener = listener;
    helpDialog = dialog;
  }
  
  public final void actionPerformed(ActionEvent e)
  {
    helpDialog.dispose();
  }
}
