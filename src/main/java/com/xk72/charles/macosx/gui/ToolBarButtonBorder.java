/*
 * Pads toolbar buttons and paints a highlight behind them only while they are selected. The
 * padding is fixed at 5 pixels top and bottom and 7 left and right. The highlight is a translucent
 * white rounded rectangle with a light grey outline. Unselected buttons get no painted border, and
 * the superclass's pressed cue is switched off.
 */
package com.xk72.charles.macosx.gui;

import ch.randelshofer.quaqua.QuaquaButtonBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.border.Border;

public final class ToolBarButtonBorder extends QuaquaButtonBorder implements Border {
	private static final int arcWidth = 6;
	private static final int arcHeight = 6;

	public ToolBarButtonBorder() {
		super("toolBar");
	}

	@Override
	public final Insets getBorderInsets(Component iComponent) {
		return new Insets(5, 7, 5, 7);
	}

	@Override
	public final boolean isBorderOpaque() {
		return false;
	}

	@Override
	public final void paintBorder(Component iComponent, Graphics g, int x, int y, int width, int height) {
		// Only AbstractButton components can use this border; any other component fails this cast.
		AbstractButton button = (AbstractButton) iComponent;

		if (button.isSelected()) {
			Graphics2D g2d = (Graphics2D) g;
			Object oldHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Color oldColor = g2d.getColor();
			g2d.setColor(new Color(255, 255, 255, 51));
			// The shape is moved in by one pixel and shrunk by three so the outline stays inside
			// the bounds; for example, a 40 by 24 button gets a 37 by 21 shape at (1, 1).
			g2d.fillRoundRect(x + 1, y + 1, width - 3, height - 3, arcWidth, arcHeight);
			g2d.setColor(new Color(204, 204, 204));
			g2d.drawRoundRect(x + 1, y + 1, width - 3, height - 3, arcWidth, arcHeight);
			// The colour and antialiasing hint are put back so later painting with the same
			// Graphics is unaffected.
			g2d.setColor(oldColor);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
		}
	}

	@Override
	public final boolean hasPressedCue(JComponent iComponent) {
		return false;
	}
}
