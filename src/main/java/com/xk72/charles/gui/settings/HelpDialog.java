/*
 * Help window whose packed() hook caps its height at 450 pixels while keeping its width, then
 * positions it over the listener's dialog.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.PackAwareJDialog;

import java.awt.Dialog;

final class HelpDialog extends PackAwareJDialog
{
  final HelpDialogListener listener;
  
  HelpDialog(HelpDialogListener listener, Dialog owner, String title)
  {
    super(owner, title);
    this.listener = listener;
  }
  
  protected final void packed()
  {
    if (getHeight() > 450)
    {
      setSize(getWidth(), 450);
    }
    setLocationRelativeTo(listener.dialog);
  }
}
