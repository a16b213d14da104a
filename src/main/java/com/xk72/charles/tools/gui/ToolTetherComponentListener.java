/*
 * Recomputes a tethered AWT component's enabled state on each mode-panel change: it is enabled
 * only when the tool is enabled and, if hosts are required in the selected-hosts mode, the
 * selected box is checked.
 */
package com.xk72.charles.tools.gui;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ToolTetherComponentListener implements ChangeListener {
	private Component component;
	private boolean requiresHosts;
	private ToolModePanel toolMode;

	ToolTetherComponentListener(final ToolModePanel toolMode, final Component component, final boolean requiresHosts) {
		this.toolMode = toolMode;
		this.component = component;
		this.requiresHosts = requiresHosts;
	}

	@Override
	public final void stateChanged(final ChangeEvent e) {
		component.setEnabled(
				toolMode.isEnabled() && (
						!requiresHosts ||
								toolMode.mode != ToolModePanel.ENABLED_DISABLED_SELECTED ||
								toolMode.isSelectedHosts()
				));
	}
}
