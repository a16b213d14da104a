/*
 * Builds the enabled/disabled mode panel for the rewrite settings, titled from the settings panel,
 * and adds a "Debug in Error Log" checkbox. isDebugging and setDebugging read and set that
 * checkbox.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.tools.gui.ToolModePanel;

import javax.swing.JCheckBox;

final class RewriteModeToggle extends ToolModePanel {

  private JCheckBox debugCheckBox = new JCheckBox("Debug in Error Log");

  private MySettingsPanel settingsPanel;

  public RewriteModeToggle(MySettingsPanel panel) {
    super(panel.getTitle(), ENABLED_DISABLED);
    // this.panel is the container inherited from ToolModePanel, not the constructor's panel
    // argument.
    this.panel.add(debugCheckBox);
  }

  public final boolean isDebugging() {
    return debugCheckBox.isSelected();
  }

  public final void setDebugging(boolean b) {
    debugCheckBox.setSelected(b);
  }

}
