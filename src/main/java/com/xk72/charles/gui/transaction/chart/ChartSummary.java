package com.xk72.charles.gui.transaction.chart;

/**
 * Total response size and count of the transactions of one MIME type.
 */
public final class ChartSummary {
    /**
     * Sum of getTotalResponseSize over this type's transactions.
     */
    public long size;
    /**
     * Number of transactions with this type.
     */
    public int count;
}
