/*
 * Builds summary table rows from the transactions found under the viewed nodes, followed by three
 * footer rows of totals. view() drops its listeners from the transactions it held before, gathers
 * new ones with a TransactionCollector and recomputes the totals. getValueAt reads the list, its
 * size and the totals under the same lock that view() holds while writing them. A change event
 * from a watched transaction reruns view() with the stored source, and clear() nulls that source
 * so later events are ignored.
 */
package com.xk72.charles.gui.transaction.summary;

import com.xk72.charles.gui.lib.FooterTableModel;
import com.xk72.charles.gui.lib.UnitFormatter;
import com.xk72.charles.lib.BodyCodec;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Provides a TableModel for summarising a collection of transactions
 */
public class SummaryTableModel extends AbstractTableModel implements FooterTableModel, ModelListener
{

    /**
     * The nodes we are viewing
     */
    private ModelNode[] source;

    /**
     * The transactions on display
     */
    private List transactions = Collections.EMPTY_LIST;

    /**
     * The size of transactions above
     */
    private int size;

    /**
     * Summary stats
     */
    private int totalHeaderBytes;
    private int totalBodyBytes;
    /**
     * totalTimes adds up each transaction's own elapsed time, while duration spans from the
     * earliest start to the latest end, so overlapping transactions make totalTimes larger than
     * duration.
     */
    private long totalTimes;
    private long duration;

    /**
     * The column names
     */
    private static final String[] columnNames = {
            "#",
            "Resource",
            "Host",
            "Code",
            "Mime Type",
            "Header",
            "Body",
            "Time",
    };

    /**
     * And their associated class types
     */
    private static final Class[] columnClasses = {
            Integer.class,
            Transaction.class,
            String.class,
            Integer.class,
            String.class,
            String.class,
            String.class,
            String.class,
    };

    /**
     * Formats sizes and times
     */
    private final UnitFormatter formatter = new UnitFormatter();

    /**
     * Load the given members for viewing
     *
     * @param source the collection of members to show
     */
    public void view(ModelNode[] source)
    {
        synchronized (this)
        {
            // The loop runs to the previous size, so the listener comes off every transaction the
            // last view held before the list is replaced.
            for (int i = 0; i < size; i++)
            {
                ModelNode node = (ModelNode)transactions.get(i);
                node.removeModelListener(this);
            }
        }

        this.source = source;
        TransactionCollector collector = new TransactionCollector();

        synchronized (this)
        {
            // A fresh collector list replaces the old one under the lock, so readers never see it
            // with the old size.
            transactions = collector.getCollected();

            // Nodes are collected after the list is swapped in, and all of this runs while holding
            // the lock.
            collector.collectNodes(source);

            //
            // If we are just looking at one transaction, we also collect what it
            // refers to and what refers to it, and listen for changes to those
            //
            if (source.length == 1 && source[0] instanceof Transaction)
            {
                // Listeners go on every collected transaction except the one at index 0, and the
                // first loop removes them on the next view.
                collector.collectReferees((Transaction)source[0]);
                for (int i = 1; i < transactions.size(); i++)
                {
                    ((Transaction)transactions.get(i)).addModelListener(this);
                }
            }

            // The cached size, not the list's own size, bounds the rows in getValueAt and
            // getRowCount.
            size = transactions.size();
            totalHeaderBytes = 0;
            totalBodyBytes = 0;
            totalTimes = 0;
            // Starting at Long.MAX_VALUE and 0 lets the first non-zero time replace each bound. A
            // zero start or end time counts as unset and is skipped. For example, (100,150) and
            // (120,300) give earliest 100, latest 300, duration 200 and totalTimes 50+180=230.
            long earliestTime = Long.MAX_VALUE;
            long latestTime = 0;
            for (int i = 0; i < size; i++)
            {
                Transaction t = (Transaction)transactions.get(i);
                totalHeaderBytes += t.getResponseHeaderSize();
                totalBodyBytes += t.getResponseSize();
                if (t.getStartTime() != 0)
                {
                    if (t.getStartTime() < earliestTime)
                        earliestTime = t.getStartTime();
                }
                if (t.getEndTime() != 0)
                {
                    if (t.getEndTime() > latestTime)
                        latestTime = t.getEndTime();
                }
                if (t.getEndTime() != 0 && t.getStartTime() != 0)
                    totalTimes += (t.getEndTime() - t.getStartTime());
            }
            // Duration stays 0 unless at least one start time and one end time were seen.
            if (earliestTime != Long.MAX_VALUE && latestTime != 0)
                duration = latestTime - earliestTime;
            else
                duration = 0;

        }
        // The change event fires after the lock is released.
        fireTableDataChanged();
    }

    /**
     * Clear the model, ready to be thrown away
     */
    public void clear()
    {
        // Nulling source first makes modelChanged stop calling view() from here on.
        source = null;
        synchronized (this)
        {
            transactions.clear();
        }
        size = 0;
        totalTimes = 0;
        totalHeaderBytes = 0;
        totalBodyBytes = 0;
        duration = 0;
        fireTableDataChanged();
    }

    public Class getColumnClass(int colIndex)
    {
        return columnClasses[colIndex];
    }

    /**
     * Rows 0 to size-1 are transactions, and the three rows after them are footers. With size 5,
     * row 5 is Total, row 6 is Grand Total and row 7 is Duration. Any other row or column returns
     * null.
     */
    public Object getValueAt(int row, int col)
    {
        synchronized (this)
        {

            if (row >= 0 && row < size)
            {

                Transaction t = (Transaction)transactions.get(row);
                switch (col)
                {
                    // Column -1 is outside the visible columns and returns the transaction itself,
                    // the same as column 1.
                    case -1:
                        return t;
                    case 0:
                        // Row numbers shown to the user start at 1.
                        return new Integer(row + 1);
                    case 1:
                        return t;
                    case 2:
                        // A port of -1 means none is shown, so only the host is returned.
                        if (t.getPort() != -1)
                            return t.getHost() + ":" + t.getPort();
                        else
                            return t.getHost();
                    case 3:
                        return new Integer(t.getResponseStatus());
                    case 4:
                        if (t.getResponseHeader() != null)
                            return BodyCodec.getContentType(t.getResponseHeader());
                        else
                            return null;
                    case 5:
                        if (t.getResponseHeader() != null)
                            return formatter.formatBytes(t.getResponseHeaderSize());
                        else
                            return null;
                    case 6:
                        if (t.getResponseBody() != null)
                            return formatter.formatBytes(t.getResponseSize());
                        else
                            return null;
                    case 7:
                        // A missing start or end time leaves the cell empty rather than showing a
                        // bogus duration.
                        if (t.getEndTime() != 0 && t.getStartTime() != 0)
                            return UnitFormatter.formatDuration(t.getEndTime() - t.getStartTime());
                        else
                            return null;
                }
            }
            else if (row == size)
            {
                switch (col)
                {
                    case 1:
                        return "Total";
                    case 5:
                        return formatter.formatBytes(totalHeaderBytes);
                    case 6:
                        return formatter.formatBytes(totalBodyBytes);
                    case 7:
                        return UnitFormatter.formatDuration(totalTimes);
                }
            }
            else if (row == size + 1)
            {
                switch (col)
                {
                    case 1:
                        return "Grand Total";
                    case 6:
                        // The grand total combines header and body bytes and sits in the Body
                        // column.
                        return formatter.formatBytes(totalHeaderBytes + totalBodyBytes);
                }
            }
            else if (row == size + 2)
            {
                switch (col)
                {
                    case 1:
                        return "Duration";
                    case 7:
                        return UnitFormatter.formatDuration(duration);
                }
            }
            return null;
        }
    }

    public int getRowCount()
    {
        // Always three more rows than transactions, even when none are loaded.
        return size + getFooterRows();
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public String getColumnName(int col)
    {
        return columnNames[col];
    }

    public int getFooterRows()
    {
        return 3;
    }

    public void modelChildAdded(ModelEvent me)
    {
        // Only change events are handled, and child add or remove events throw.
        throw new UnsupportedOperationException();
    }

    public void modelChanged(ModelEvent e)
    {
        //
        // A transaction's node has changed so let's redraw the table,
        // unless the model has been cleared
        //
        if (source != null)
            view(source);
    }

    public void modelChildRemoved(ModelEvent me)
    {
        throw new UnsupportedOperationException();
    }

}
