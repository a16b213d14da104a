/*
 * A chart row for one content type whose figures come from a ChartSummary and the owning
 * ChartTypeTableModel, not from single transactions. reset loads the size and count. describe and
 * describeShare render that size as a share of the model's total.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;

public final class TypeChartRow extends ChartStatsRow {
    private int count;
    private ChartTypeTableModel model;

    public TypeChartRow(ChartTypeTableModel model) {
        super();
        this.model = model;
    }

    /**
     * Ignores transactions; the row changes only through reset.
     */
    public void onTransaction(Transaction transaction) {
    }

    /**
     * firstTime -1 and lastTime 0 leave no time range. max is the model's maxSize, so every type
     * row scales against the same value.
     */
    public void reset(ChartSummary summary) {
        total = 0;
        firstTime = -1;
        size = summary.size;
        lastTime = 0;
        max = model.maxSize;
        count = summary.count;
    }

    public String describe() {
        StringBuffer buf = new StringBuffer();
        // For example, size 512 with totalSize 2048 passes 0.25 to formatPercent, then appends the
        // formatted 512 bytes, "Count" and the count.
        buf.append(model.formatter.formatPercent((double) size / model.totalSize));
        buf.append(" ");
        buf.append(model.formatter.formatBytes(size));
        buf.append(" Count ");
        buf.append(count);
        return buf.toString();
    }

    public String describeShare() {
        return model.formatter.formatPercent((double) size / model.totalSize) + " (" + model.formatter.formatBytes(size) + ")";
    }
}
