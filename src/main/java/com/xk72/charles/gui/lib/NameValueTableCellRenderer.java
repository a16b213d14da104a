/*
 * Renders a two-part name/value table. Column 0 is drawn bold, grey and right-aligned, and every
 * other column uses the normal font and colour, left-aligned. Fonts and colours are built lazily
 * from the renderer's own font and foreground at first use. One shared component is reconfigured
 * and returned for every cell.
 */
package com.xk72.charles.gui.lib;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class NameValueTableCellRenderer extends DefaultTableCellRenderer {

    private Font normalFont;
    private Font emphasisedFont;
    private Color normalColor;
    private Color emphasisedColor;

    /**
     * The two borders are mirror images, each with 3 pixels of horizontal padding in total.
     */
    protected Border normalBorder = new EmptyBorder(0, 2, 0, 1);
    protected Border emphasisedBorder = new EmptyBorder(0, 1, 0, 2);

    private void initFonts() {
        Font baseFont = getFont();
        // Falls back to plain Dialog at size 10 when the renderer has no font yet.
        if (baseFont == null) baseFont = new Font("Dialog", Font.PLAIN, 10);
        normalFont = new Font(baseFont.getFamily(), baseFont.getStyle(), baseFont.getSize());
        emphasisedFont = new Font(baseFont.getFamily(), Font.BOLD, baseFont.getSize());
        // Captured once, from whatever foreground the renderer has on its first render.
        normalColor = getForeground();
        emphasisedColor = Color.gray;
    }

    protected Font normalFont() {
        if (normalFont == null) initFonts();
        return normalFont;
    }

    protected Font emphasisedFont() {
        if (emphasisedFont == null) initFonts();
        return emphasisedFont;
    }

    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass sets the text and selection colours first, and the branches below then
        // override font, colour, alignment and border.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (column == 0) {
            setFont(emphasisedFont());
            // emphasisedColor is already set, because emphasisedFont() above runs initFonts on
            // first use.
            setForeground(emphasisedColor);
            setHorizontalAlignment(RIGHT);
            setBorder(emphasisedBorder);
        } else {
            setFont(normalFont());
            // normalColor is likewise set by the preceding normalFont() call.
            setForeground(normalColor);
            setHorizontalAlignment(LEFT);
            setBorder(normalBorder);
        }
        return this;
    }
}
