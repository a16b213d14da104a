/*
 * Snaps the checkbox back to the tool's real active state whenever a toggle leaves them differing;
 * the nested event this fires finds them equal and stops.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.tools.lib.Tool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ToolItemStateListener implements ItemListener {
	private Tool tool;
	private ToolCheckBoxMenuItem item;

	ToolItemStateListener(final ToolCheckBoxMenuItem item, final Tool tool) {
		this.item = item;
		this.tool = tool;
	}

	@Override
	public final void itemStateChanged(final ItemEvent e) {
		if (item.isSelected() != tool.isActive()) {
			item.setSelected(tool.isActive());
		}
	}
}
