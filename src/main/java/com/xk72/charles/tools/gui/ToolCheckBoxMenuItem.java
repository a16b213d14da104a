/*
 * Menu checkbox driven by the tool's Action and starting from its active state. Two listeners keep
 * it matching the tool, one for clicks and one for activation changes.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.tools.lib.Tool;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

public class ToolCheckBoxMenuItem extends JCheckBoxMenuItem {
	public ToolCheckBoxMenuItem(final Tool tool) {
		this(tool, false);
	}

	public ToolCheckBoxMenuItem(final Tool tool, final boolean includeAccelerator) {
		super(tool.getAction());
		setSelected(tool.isActive());
		addItemListener(new ToolItemStateListener(this, tool));
		tool.addToolListener(new ToolActivationListener(this));
		// An accelerator is set only on request and only when the tool defines one.
		if (includeAccelerator) {
			final KeyStroke accel = tool.getAccelerator();
			if (accel != null)
				setAccelerator(accel);
		}
	}
}
