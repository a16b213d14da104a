/*
 * Presents a transaction's URL parts as a two-column Name/Value table, one row per part: method,
 * protocol, host, port, path, query and version. Reads and writes go straight to the transaction.
 * Changing the host or port also rewrites an existing Host request header so that it matches.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ContentEncoding;

import javax.swing.table.AbstractTableModel;

class URLEditor$URLTableModel extends AbstractTableModel {
    /**
     * Despite the name these are row labels, shown in column 0. Their order must match the row
     * cases in getValueAt and setValueAt.
     */
    private static final String[] COLUMN_NAMES = new String[]{
          "Method", "Protocol", "Host", "Port", "Path", "Query", "Version",
    };

    private Transaction transaction;
    public URLEditor$URLTableModel(Transaction transaction) { this.transaction = transaction; }
    public int getColumnCount() { return 2; }

    public Class getColumnClass(int col) {
        return String.class;
    }
    public String getColumnName(int col) {
        if (col == 0) {
            return "Name";
        } else {
            return "Value";
        }
    }

    /**
     * One row per entry in COLUMN_NAMES.
     */
    public int getRowCount() { return COLUMN_NAMES.length; }
    /**
     * In column 1, a row index outside 0 to 6 falls through to null.
     */
    public Object getValueAt(int row, int col) {
        if (col == 0) {
            return COLUMN_NAMES[row];
        } else {
            switch (row) {
                case 0:
                    return transaction.getMethod();
                case 1:
                    return transaction.getProtocol();
                case 2:
                    return transaction.getHost();
                case 3:
                    // A port of -1 means none is set and shows as an empty cell.
                    if (transaction.getPort() != -1) {
                        return ""+transaction.getPort();
                    } else {
                        return "";
                    }
                case 4:
                    return transaction.getPath();
                case 5:
                    return transaction.getQuery();
                case 6:
                    return transaction.getProtocolVersion();
            }
        }
        return null;
    }

    /**
     * Only the Value column is editable, which is why setValueAt never checks col.
     */
    public boolean isCellEditable(int row, int col) {
        if (col == 1) {
            return true;
        } else {
            return false;
        }
    }

    public void setValueAt(Object newValue, int row, int col) {
        String value = (String) newValue;
        switch (row) {
            case 0:
                transaction.setMethod(value);
                break;
            case 1:
                transaction.setProtocol(value);
                break;
            case 2:
                transaction.setHost(value);
                updateHostHeader();
                break;
            case 3:
                // Text that is not a whole number, including an empty cell, sets the port to -1.
                // For example, "80a" gives -1 and "8080" gives 8080.
                try {
                    transaction.setPort(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    transaction.setPort(-1);
                }
                updateHostHeader();
                break;
            case 4:
                transaction.setPath(value);
                break;
            case 5:
                // An empty cell removes the query instead of storing an empty one.
                if (value.length() > 0) {
                    transaction.setQuery(value);
                } else {
                    transaction.setQuery(null);
                }
                break;
            case 6:
                transaction.setProtocolVersion(value);
                break;
        }
    }

    /**
     * Update the Host header (if necessary) of the request
     * header.
     */
    private void updateHostHeader() {
        // Only rewrites a Host field that is already present and never adds one. Host "a" with
        // port 8080 gives "a:8080"; with port -1 it gives just "a".
        ContentEncoding header;
        if ((header = transaction.getRequestHeader()) != null) {
            if (header.getField("Host") != null) {
                header.setField("Host", transaction.getHost() + (transaction.getPort() != -1 ? ":" + transaction.getPort() : ""));
            }
        }
    }
}
