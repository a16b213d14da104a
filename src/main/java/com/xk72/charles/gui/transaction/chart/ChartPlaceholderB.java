package com.xk72.charles.gui.transaction.chart;

/**
 * Empty package-private class with no members.
 */
final class ChartPlaceholderB {
}
