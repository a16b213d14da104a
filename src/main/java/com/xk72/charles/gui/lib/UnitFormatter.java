/*
 * Turns raw counts into display strings, with at most two decimals for sizes and durations and one
 * for percentages.
 */
package com.xk72.charles.gui.lib;

import java.text.DecimalFormat;

/**
 * Byte counts, ratios and durations in readable units: "512 bytes", "1.5 KB", "75%", "250 ms",
 * "1.25 s".
 */
public class UnitFormatter {

    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};

    private final DecimalFormat decimal = new DecimalFormat("0.##");
    private final DecimalFormat percent = new DecimalFormat("0.#%");

    public String formatBytes(long bytes) {
        if (bytes < 1024)
            return bytes + " bytes";
        double value = bytes;
        int unit = -1;
        // Divides by 1024 at each step, so 1536 gives "1.5 KB". Past TB the value stays in TB, so
        // 2^50 bytes shows as "1024 TB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return decimal.format(value) + " " + UNITS[unit];
    }

    public String formatPercent(double ratio) {
        // The percent pattern scales by 100, so 0.75 gives "75%".
        return percent.format(ratio);
    }

    public static String formatDuration(long millis) {
        if (millis < 1000)
            return millis + " ms";
        return new DecimalFormat("0.##").format(millis / 1000.0) + " s";
    }
}
