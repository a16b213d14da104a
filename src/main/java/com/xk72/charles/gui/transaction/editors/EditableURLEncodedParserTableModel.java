/*
 * Exposes the parser's name/value rows as a two-column Name/Value table in which every cell can be
 * edited. Reads and edits go through the UrlEncodedRow objects in the row list the parser
 * supplied.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.lib.UrlEncodedParser;
import com.xk72.charles.lib.UrlEncodedRow;

class EditableURLEncodedParserTableModel extends AbstractRowsTableModel {
    public EditableURLEncodedParserTableModel(UrlEncodedParser parser) {
        super(parser.getRows());
    }

    public int getColumnCount() { return 2; }

    /**
     * Every column reports String as its class.
     */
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
     * Any column other than 0 reads the value, so column 1 and any higher index all return it.
     */
    public Object getValueAt(int row, int col) {
        UrlEncodedRow nvp = (UrlEncodedRow) getRowAt(row);
        if (col == 0) {
            return nvp.getName();
        } else {
            return nvp.getValue();
        }
    }

    public boolean isCellEditable(int row, int col) { return true; }

    /**
     * Columns other than 0 and 1 are ignored. The value is cast to String, so a value of any other
     * type throws ClassCastException.
     */
    public void setValueAt(Object value, int row, int col) {
        UrlEncodedRow nvp = (UrlEncodedRow) getRowAt(row);
        if (col == 0) {
            nvp.setName((String) value);
        } else if (col == 1) {
            nvp.setValue((String) value);
        }
    }

    /**
     * Returns a new, empty row object on each call.
     */
    public UrlEncodedRow newRow() {
        return new UrlEncodedRow();
    }
}
