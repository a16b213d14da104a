/*
 * The table calls getTableCellRendererComponent for each cell, which stores the row's bar and the
 * pixel width of the bar area. paintComponent then draws the text and the bar from those stored
 * values, so the two calls must come in that order.
 */
package com.xk72.charles.gui.transaction.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a ChartStatsRow as a bar over barWidth percent of the cell, with its description to the
 * right of the bar area.
 */
final class DefaultChartTableCellRenderer extends DefaultTableCellRenderer {
    private static final Color BAR_COLOR = new Color(0x66, 0x99, 0xcc);
    private final int barWidth;
    private double[] bar;
    private int area;

    DefaultChartTableCellRenderer() {
        this(60);
    }

    DefaultChartTableCellRenderer(int barWidth) {
        this.barWidth = barWidth;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
        ChartStatsRow statsRow = (ChartStatsRow) value;
        super.getTableCellRendererComponent(table, statsRow != null ? statsRow.describe() : null, selected, focused, row, column);
        bar = statsRow != null ? statsRow.getBar() : null;
        // A 300-pixel column with the default of 60 gives an area of 180, and the left border of
        // 184 pushes the text past it.
        area = table.getColumnModel().getColumn(column).getWidth() * barWidth / 100;
        setBorder(BorderFactory.createEmptyBorder(0, area + 4, 0, 0));
        return this;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (bar != null) {
            int x1 = (int) (bar[0] * area);
            // The bar is at least one pixel wide, so a zero-length bar stays visible; a bar of
            // {0.25, 0.5} over an area of 180 fills pixels 45 to 90.
            int x2 = Math.max((int) (bar[1] * area), x1 + 1);
            g.setColor(BAR_COLOR);
            g.fillRect(x1, 2, x2 - x1, getHeight() - 4);
        }
    }
}
