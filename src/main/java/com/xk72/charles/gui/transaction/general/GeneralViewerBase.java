/*
 * Summarises the transactions under the selected nodes as statistics rows. refresh creates a fresh
 * root, lets addRows fill it and wraps it in a new two-column model that getTreeTableModel
 * returns. Subclasses override addRows to put their own rows around the inherited ones. nodes
 * starts as an empty array rather than null, so refresh can run before any selection is set.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.UnitFormatter;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.lib.treetable.TreeTableNode;
import com.xk72.charles.gui.transaction.lib.TransactionStatistics;
import com.xk72.charles.model.ModelNode;

import java.util.Date;

/**
 * Statistics over the transactions under the selected nodes.
 */
public class GeneralViewerBase extends GeneralViewerDefinition {
    /**
     * Protected so that subclass addRows methods can read the selection.
     */
    protected ModelNode[] nodes = new ModelNode[0];
    /**
     * Null until refresh first runs.
     */
    private TreeTableModel model;

    public void setSelectedNodes(ModelNode[] selectedNodes) {
        nodes = selectedNodes;
    }

    public TreeTableNode getTreeTableModel() {
        return model;
    }

    public void refresh() {
        DefaultTreeTableNode root = new DefaultTreeTableNode("Root");
        addRows(root);
        model = new TreeTableModel(root);
        model.addColumn("Name");
        model.addColumn("Value");
    }

    protected void addRows(DefaultTreeTableNode root) {
        TransactionStatistics stats = new TransactionStatistics(nodes);
        root.add(new DefaultTreeTableNode("Requests", "" + stats.getTotalCount()));
        root.add(new DefaultTreeTableNode("Completed", "" + stats.getCompletedCount()));
        root.add(new DefaultTreeTableNode("Incomplete", "" + stats.getOtherCount()));
        root.add(new DefaultTreeTableNode("Failed", "" + stats.getAbortedCount()));
        // With no requests, only the four counts are shown; this also guards the division by the
        // total count below.
        if (stats.getTotalCount() == 0) {
            return;
        }
        root.add(new DefaultTreeTableNode("Start", formatTime(new Date(stats.getEarliestStartTime()))));
        root.add(new DefaultTreeTableNode("End", formatTime(new Date(stats.getLatestEndTime()))));
        root.add(new DefaultTreeTableNode("Timespan",
                UnitFormatter.formatDuration(stats.getLatestEndTime() - stats.getEarliestStartTime())));

        DefaultTreeTableNode size = new DefaultTreeTableNode("Size");
        size.add(new DefaultTreeTableNode("Requests", formatter.formatBytes(stats.getTotalRequestSize())));
        size.add(new DefaultTreeTableNode("Responses", formatter.formatBytes(stats.getTotalResponseSize())));
        size.add(new DefaultTreeTableNode("Combined",
                formatter.formatBytes(stats.getTotalRequestSize() + stats.getTotalResponseSize())));
        // Each ratio compares the encoded total with the decoded total; the response side uses
        // only completed responses' sizes.
        size.add(new DefaultTreeTableNode("Request Compression",
                formatRatio(stats.getTotalRequestSize(), stats.getTotalDecodedRequestSize())));
        size.add(new DefaultTreeTableNode("Response Compression",
                formatRatio(stats.getCompletedResponseSize(), stats.getTotalDecodedResponseSize())));
        root.add(size);

        // Averages use integer division: durations, response times and response sizes are divided
        // by the completed count, and request sizes by the total count. For example, 3 completed
        // out of 4 requests with a total duration of 900 ms averages 300 ms, and 4000 request
        // bytes average 1000.
        int completed = stats.getCompletedCount();
        // Without completed transactions there is no divisor, so the range and throughput rows are
        // skipped.
        if (completed > 0) {
            root.add(range("Duration", stats.getMinDuration(), stats.getMaxDuration(), stats.getTotalDuration() / completed, true));
            root.add(range("Response Time", stats.getMinResponseTime(), stats.getMaxResponseTime(), stats.getTotalResponseTime() / completed, true));
            root.add(range("Request Size", stats.getMinRequestSize(), stats.getMaxRequestSize(), stats.getTotalRequestSize() / stats.getTotalCount(), false));
            root.add(range("Response Size", stats.getMinResponseSize(), stats.getMaxResponseSize(), stats.getCompletedResponseSize() / completed, false));
            DefaultTreeTableNode speed = new DefaultTreeTableNode("Throughput");
            // Throughput is truncated to whole bytes before formatting and gets a per-second
            // suffix.
            speed.add(new DefaultTreeTableNode("Min", formatter.formatBytes((long) stats.getMinThroughput()) + "/s"));
            speed.add(new DefaultTreeTableNode("Max", formatter.formatBytes((long) stats.getMaxThroughput()) + "/s"));
            root.add(speed);
        }
    }

    /**
     * Builds Min, Max and Average children; time selects duration formatting, and otherwise the
     * values are formatted as byte sizes.
     */
    private DefaultTreeTableNode range(String name, long min, long max, long avg, boolean time) {
        DefaultTreeTableNode node = new DefaultTreeTableNode(name);
        node.add(new DefaultTreeTableNode("Min", time ? UnitFormatter.formatDuration(min) : formatter.formatBytes(min)));
        node.add(new DefaultTreeTableNode("Max", time ? UnitFormatter.formatDuration(max) : formatter.formatBytes(max)));
        node.add(new DefaultTreeTableNode("Average", time ? UnitFormatter.formatDuration(avg) : formatter.formatBytes(avg)));
        return node;
    }
}
