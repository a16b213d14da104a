/*
 * One-shot window listener: on the dialog's first activation it packs the dialog, removes itself
 * so later activations do nothing, then calls the dialog's packed() hook.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PackOnActivateListener extends WindowAdapter {

  private PackAwareJDialog dialog;

  PackOnActivateListener(PackAwareJDialog dialog) {
    this.dialog = dialog;
  }

  public final void windowActivated(WindowEvent event) {
    dialog.pack();
    dialog.removeWindowListener(this);
    dialog.packed();
  }

}
