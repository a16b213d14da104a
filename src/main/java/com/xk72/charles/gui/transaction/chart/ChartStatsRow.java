package com.xk72.charles.gui.transaction.chart;

/**
 * One bar of a chart. A row with a firstTime of 0 or more is drawn from firstTime to lastTime on
 * a time axis of length total; otherwise it is drawn as size against max.
 */
public abstract class ChartStatsRow {
    protected long total, firstTime, lastTime, size, max;

    public void reset(ChartSummary summary) {
    }

    public abstract String describe();

    /**
     * The bar's start and end as fractions of the full width.
     */
    final double[] getBar() {
        if (firstTime >= 0) {
            // Total 200, first 50 and last 150 give 0.25 to 0.75. With no span at all, the bar
            // fills the width.
            return total > 0 ? new double[]{(double) firstTime / total, (double) lastTime / total} : new double[]{0, 1};
        }
        // A max of 0 gives an empty bar instead of a division by zero.
        return new double[]{0, max > 0 ? (double) size / max : 0};
    }
}
