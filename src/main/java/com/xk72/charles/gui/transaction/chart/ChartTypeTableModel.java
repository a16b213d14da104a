/*
 * Groups the viewed transactions by response content type, summing sizes and counts in one
 * ChartSummary per type, then orders the types by total size, largest first. Column 0 holds the
 * type and column 1 a TypeChartRow built from this model and that summary. view builds new lists
 * and swaps them in before notifying the table. It also leaves maxSize and totalSize for the run
 * in public fields.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.UnitFormatter;
import com.xk72.charles.lib.BodyCodec;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Response sizes per MIME type, largest share first.
 */
final class ChartTypeTableModel extends AbstractTableModel {
    public long maxSize, totalSize;
    public final UnitFormatter formatter = new UnitFormatter();
    private List types = new ArrayList();
    private List rows = new ArrayList();

    public void view(ModelNode[] nodes) {
        TransactionCollector collector = new TransactionCollector();
        collector.collectNodes(nodes);
        // LinkedHashMap keeps first-seen order, and Collections.sort is stable, so types with
        // equal totals stay in that order.
        final Map summaries = new LinkedHashMap();
        for (Iterator iter = collector.getCollected().iterator(); iter.hasNext();) {
            Transaction t = (Transaction) iter.next();
            // A null type, if one is returned, becomes one more key, which
            // MimeTypeTableCellRenderer shows as Unknown.
            String type = BodyCodec.getContentType(t.getResponseHeader());
            ChartSummary summary = (ChartSummary) summaries.get(type);
            if (summary == null) {
                summary = new ChartSummary();
                summaries.put(type, summary);
            }
            summary.size += t.getTotalResponseSize();
            summary.count++;
        }
        maxSize = 0;
        totalSize = 0;
        for (Iterator iter = summaries.values().iterator(); iter.hasNext();) {
            ChartSummary summary = (ChartSummary) iter.next();
            maxSize = Math.max(maxSize, summary.size);
            totalSize += summary.size;
        }
        List newTypes = new ArrayList(summaries.keySet());
        Collections.sort(newTypes, new Comparator() {
            public int compare(Object a, Object b) {
                // Comparing b before a gives descending order.
                return Long.compare(((ChartSummary) summaries.get(b)).size, ((ChartSummary) summaries.get(a)).size);
            }
        });
        List newRows = new ArrayList();
        for (int i = 0; i < newTypes.size(); i++) {
            TypeChartRow row = new TypeChartRow(this);
            row.reset((ChartSummary) summaries.get(newTypes.get(i)));
            newRows.add(row);
        }
        types = newTypes;
        rows = newRows;
        fireTableDataChanged();
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        return column == 0 ? "Type" : "Size";
    }

    public Object getValueAt(int row, int column) {
        switch (column) {
            case 0:
                return types.get(row);
            case 1:
                return rows.get(row);
            default:
                return null;
        }
    }
}
