/*
 * On each change event, checks whether the settings panel's pMode component is enabled. While it
 * is disabled, the listener puts a fresh empty panel, laid out by SwingFactory, into the settings
 * panel's right-hand area.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.lib.SwingFactory;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class PanelChangeListener implements ChangeListener {

  private RewriteTool tool;

  private final MySettingsPanel panel;

  PanelChangeListener(MySettingsPanel panel, RewriteTool tool) {
    this.panel = panel;
  }

  public final void stateChanged(ChangeEvent e) {
    if (!panel.pMode.isEnabled()) {
      MySettingsPanel.showInRightPanel(panel, new JPanel(SwingFactory.createPanelLayout(null, false)));
    }
  }

}
