/*
 * Builds a two-column name/value tree describing one transaction: its URL, status, addresses,
 * timing and sizes. setSelectedNodes only stores the first selected node, and refresh reads it to
 * build a new TreeTableModel that getTreeTableModel then returns, so refresh must run between the
 * two. A row is left out when its value is absent: a null exception or address, a zero response
 * code or a zero time. formatter, formatTime and formatRatio are inherited from
 * GeneralViewerDefinition.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.UnitFormatter;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.lib.treetable.TreeTableNode;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.util.Date;

/**
 * Overview of a single transaction: URL, status, addresses, timing and sizes.
 */
public class GeneralTransactionViewer extends GeneralViewerDefinition {
    /**
     * Null until setSelectedNodes runs; refresh dereferences it without a check.
     */
    private Transaction transaction;
    /**
     * Null until the first refresh; each refresh replaces it with a new model.
     */
    private TreeTableModel model;

    public void setSelectedNodes(ModelNode[] selectedNodes) {
        // Only index 0 is used, so with several nodes selected the rest are ignored; an empty
        // array throws ArrayIndexOutOfBoundsException, and a node that is not a Transaction throws
        // ClassCastException.
        transaction = (Transaction) selectedNodes[0];
    }

    public TreeTableNode getTreeTableModel() {
        return model;
    }

    public void refresh() {
        Transaction t = transaction;
        DefaultTreeTableNode root = new DefaultTreeTableNode("Root");
        root.add(new DefaultTreeTableNode("URL", t.toString()));
        root.add(new DefaultTreeTableNode("Status", Transaction.statusName(t.getStatus())));
        if (t.getException() != null) {
            root.add(new DefaultTreeTableNode("Failure", t.getException().getMessage()));
        }
        // A status of 0 is taken as no response code received, so the row is omitted.
        if (t.getResponseStatus() != 0) {
            root.add(new DefaultTreeTableNode("Response Code", "" + t.getResponseStatus()));
        }
        root.add(new DefaultTreeTableNode("Protocol", t.getProtocolVersion()));
        root.add(new DefaultTreeTableNode("Method", t.getMethod()));
        if (t.getClientAddress() != null) {
            root.add(new DefaultTreeTableNode("Client Address", t.getClientAddress().getHostAddress()));
        }
        if (t.getRemoteAddress() != null) {
            root.add(new DefaultTreeTableNode("Remote Address", t.getRemoteAddress().toString()));
        }

        DefaultTreeTableNode timing = new DefaultTreeTableNode("Timing");
        // Zero times mean the stage was not reached; both latency and duration are measured from
        // the start time, e.g. start 1000, response 1250, end 1600 gives a latency of 250 ms and a
        // duration of 600 ms.
        if (t.getStartTime() != 0) {
            timing.add(new DefaultTreeTableNode("Request Start Time", formatTime(new Date(t.getStartTime()))));
        }
        if (t.getResponseTime() != 0) {
            timing.add(new DefaultTreeTableNode("Response Start Time", formatTime(new Date(t.getResponseTime()))));
            timing.add(new DefaultTreeTableNode("Latency", UnitFormatter.formatDuration(t.getResponseTime() - t.getStartTime())));
        }
        if (t.getEndTime() != 0) {
            timing.add(new DefaultTreeTableNode("Response End Time", formatTime(new Date(t.getEndTime()))));
            timing.add(new DefaultTreeTableNode("Duration", UnitFormatter.formatDuration(t.getEndTime() - t.getStartTime())));
        }
        root.add(timing);

        DefaultTreeTableNode size = new DefaultTreeTableNode("Size");
        size.add(new DefaultTreeTableNode("Request Header", formatter.formatBytes(t.getRequestHeaderSize())));
        size.add(new DefaultTreeTableNode("Request Body", formatter.formatBytes(t.getRequestSize())));
        size.add(new DefaultTreeTableNode("Response Header", formatter.formatBytes(t.getResponseHeaderSize())));
        size.add(new DefaultTreeTableNode("Response Body", formatter.formatBytes(t.getResponseSize())));
        // Compares the body size as transferred with its decoded size.
        size.add(new DefaultTreeTableNode("Response Compression", formatRatio(t.getResponseSize(), t.getDecodedResponseSize())));
        root.add(size);

        model = new TreeTableModel(root);
        // Column order matches the node's name/value pairs: name first, value second.
        model.addColumn("Name");
        model.addColumn("Value");
    }
}
