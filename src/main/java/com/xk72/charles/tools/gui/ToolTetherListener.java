/*
 * Recomputes a tethered Enableable's enabled state on each mode-panel change: it is enabled only
 * when the tool is enabled and, if hosts are required in the selected-hosts mode, the selected box
 * is checked.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.Enableable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ToolTetherListener implements ChangeListener {
	private Enableable target;
	private boolean requiresHosts;
	private ToolModePanel toolMode;

	ToolTetherListener(final ToolModePanel toolMode, final Enableable target, final boolean requiresHosts) {
		this.toolMode = toolMode;
		this.target = target;
		this.requiresHosts = requiresHosts;
	}

	@Override
	public final void stateChanged(final ChangeEvent e) {
		target.setEnabled(
				toolMode.isEnabled() && (
						!requiresHosts ||
								toolMode.mode != ToolModePanel.ENABLED_DISABLED_SELECTED ||
								toolMode.isSelectedHosts()
				));
	}
}
