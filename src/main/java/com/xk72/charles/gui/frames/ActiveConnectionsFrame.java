/*
 * Shows the proxy transactions that are currently in progress as a three-column table of URL,
 * status and download progress. Proxy listener callbacks from receivedRequest through
 * receivedResponse add the event to an ActiveTableModel, and transactionComplete,
 * transactionException and cancelTransaction remove it. The callbacks use the model that makeTable
 * assigns, so makeTable has to run before any proxy event arrives. The model's methods that touch
 * the list are synchronized on the model, so an add or remove from a proxy thread never
 * interleaves with a row read from the table.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.gui.lib.JTableFrame;
import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.UnitFormatter;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyListener;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ActiveConnectionsFrame extends JTableFrame implements FrameMarker, ProxyListener {

    /**
     * Holds the in-progress events in arrival order. Each call to addTransaction or
     * removeTransaction fires a whole-table change, not a row event.
     */
    class ActiveTableModel extends AbstractTableModel {
        private final UnitFormatter formatter = new UnitFormatter();
        /**
         * Holds ProxyEvent objects with no duplicates, because addTransaction checks membership
         * before adding.
         */
        private ArrayList transactions = new ArrayList();
        ActiveTableModel() {
            super();
        }
        public synchronized int getRowCount() {
            return transactions.size();
        }
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "URL";
                case 1:
                    return "Status";
                case 2:
                    return "Download";
            }
            return null;
        }
        public int getColumnCount() {
            return 3;
        }
        public synchronized Object getValueAt(int rowIndex, int columnIndex) {
            // A row can disappear between the table's getRowCount and this call, so an index past
            // the end returns null instead of throwing.
            if (rowIndex < transactions.size()) {
                long length;
                ProxyEvent event = (ProxyEvent) transactions.get(rowIndex);
                switch (columnIndex) {
                    case 0:
                        return event.toString();
                    case 1:
                        return Transaction.statusName(event.getStatus());
                    case 2:
                        // A length of -1 means there is no response header yet. For example, 512
                        // bytes received of a 2048-byte Content-Length gives 100*512/2048 = 25, so
                        // the cell ends in "(25%)".
                        length = ((event.getResponseHeader() != null) ? event.getResponseHeader().getLongField("Content-Length") : -1L);
                        // A zero, negative or missing length shows only the bytes received, which
                        // also avoids dividing by zero.
                        if (length > 0) {
                            return "" + formatter.formatBytes(event.getResponseSize()) + " / " + formatter.formatBytes(length) + " (" + Math.round((100L * event.getResponseSize()) / length) + "%)";
                        } else {
                            return "" + formatter.formatBytes(event.getResponseSize());
                        }
                }
            }
            return null;
        }
        public synchronized void addTransaction(ProxyEvent event) {
            // The same event is reported at several stages, so the membership check keeps it to
            // one row. The change is still fired each time, so its status and size cells repaint.
            if (!transactions.contains(event)) transactions.add(event);
            fireTableDataChanged();
        }
        public synchronized void removeTransaction(ProxyEvent event) {
            transactions.remove(event);
            fireTableDataChanged();
        }
    }

    private ActiveTableModel activeTableModel;

    protected JTable makeTable() {
        activeTableModel = new ActiveTableModel();
        // The table gets a 50/25/25 split of its width across URL, Status and Download.
        return new MemoryJTable(activeTableModel, "ActiveConnectionsFrame.TABLE_COLUMN_STATES") {
            protected final void layoutColumns() {
                TableUtils.distributeWidths(this, new int[]{0, 1, 2}, new float[]{0.5f, 0.25f, 0.25f});
            }
        };
    }

    public ActiveConnectionsFrame() {
        super("Active Connections");
    }

    /**
     * The early callbacks ignore the event, so a transaction only appears once receivedRequest or
     * a later stage reports it.
     */
    public void transactionConnect(ProxyEvent event) {
    }

    public void receivedRequestAddress(ProxyEvent event) {
    }

    public void receivedRequestURL(ProxyEvent event) {
    }

    public void receivedRequestHeader(ProxyEvent event) {
    }

    public void receivedRequest(ProxyEvent event) {
        activeTableModel.addTransaction(event);
    }

    public void receivingRequestBody(ProxyEvent event) {
        activeTableModel.addTransaction(event);
    }

    public void receivedResponseHeader(ProxyEvent event) {
        activeTableModel.addTransaction(event);
    }

    public void receivingResponseBody(ProxyEvent event) {
        activeTableModel.addTransaction(event);
    }

    public void receivedResponse(ProxyEvent event) {
        activeTableModel.addTransaction(event);
    }

    /**
     * The end states (complete, exception, cancel) all drop the row. Removing an event that was
     * never added leaves the list unchanged.
     */
    public void transactionComplete(ProxyEvent event) {
        activeTableModel.removeTransaction(event);
    }

    public void transactionException(ProxyEvent event) {
        activeTableModel.removeTransaction(event);
    }

    public void cancelTransaction(ProxyEvent event) {
        activeTableModel.removeTransaction(event);
    }
}
