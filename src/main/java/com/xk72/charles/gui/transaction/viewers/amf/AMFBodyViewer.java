package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFDeserializer;
import com.xk72.amf.AMFMessage;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.lib.TreeExpansionHandler;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.support.EditableValue;
import com.xk72.charles.model.Transaction;

/**
 * Read-only tree of an AMF message: its headers and bodies with their values.
 */
public final class AMFBodyViewer extends AMFContentViewer {

    public final String getName() {
        return "AMF";
    }

    /**
     * Any failure while reading the body or building the tree, errors included, is shown as a
     * parse error instead of a view.
     */
    public final void setContent(Transaction transaction, int requestOrResponse) {
        try {
            AMFMessage message = new AMFDeserializer().deserialize(getBodyStream(transaction, requestOrResponse));
            AMFTreeModel model = new AMFTreeModel(new EditableValue("AMF Message", message));
            JTreeTable table = new AMFBodyTreeTable(this, model);
            table.getTree().addTreeExpansionListener(new TreeExpansionHandler());
            // Opens Header and Body and then each body part, from the last row up so that
            // expanding does not move the rows still to be visited.
            table.getTree().expandRow(2);
            // The row count is read once, after Body is opened, so rows added by these expansions
            // are not visited again.
            for (int row = table.getTree().getRowCount() - 1; row >= 3; row--) {
                table.getTree().expandRow(row);
            }
            // Double-clicking a reference row jumps to the object it refers to in this same model.
            table.addMouseListener(new AMFReferenceClickListener(model));
            table.getTree().setCellRenderer(new CharlesTreeCellRenderer());
            TableUtils.setFillWidth(table, true);
            setView(table);
        } catch (Throwable t) {
            showParseError(transaction, t);
        }
    }
}
