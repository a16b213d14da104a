/*
 * Keeps a tool's checkbox menu item in step with the tool, checking it when the tool reports
 * activation and clearing it on deactivation.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.tools.lib.Tool;
import com.xk72.charles.tools.lib.ToolListener;

final class ToolActivationListener implements ToolListener {
	private ToolCheckBoxMenuItem menuItem;

	ToolActivationListener(final ToolCheckBoxMenuItem menuItem) {
		this.menuItem = menuItem;
	}

	@Override
	public final void toolActivated(Tool tool) {
		menuItem.setSelected(true);
	}

	@Override
	public final void toolDeactivated(Tool tool) {
		menuItem.setSelected(false);
	}
}
