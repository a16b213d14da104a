/*
 * Edits an AMF body as a tree table. setContent parses the body stream into an AMFMessage, wraps
 * it in an EditableValue root and shows it through the editing AMFTreeModel. dispose stops any
 * cell edit and serializes the stored message back through the transaction and flags saved by
 * setContent. A failed parse is reported through showParseError, and a null stream removes the
 * view.
 */
package com.xk72.charles.gui.transaction.editors.amf;

import com.xk72.amf.AMFDeserializer;
import com.xk72.amf.AMFMessage;
import com.xk72.amf.AMFSerializer;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.lib.TreeExpansionHandler;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableNode;
import com.xk72.charles.gui.transaction.viewers.amf.AMFContentViewer;
import com.xk72.charles.gui.transaction.viewers.amf.AMFReferenceClickListener;
import com.xk72.charles.gui.transaction.viewers.support.EditableValue;
import com.xk72.charles.model.Transaction;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public final class AMFBodyEditor extends AMFContentViewer {
    private JTreeTable table;
    private Transaction transaction;
    private int flags;
    private AMFMessage message;

    @Override
    public final String getName() {
        return "AMF";
    }

    @Override
    public final void setContent(Transaction transaction, int flags) {
        this.transaction = transaction;
        this.flags = flags;
        // Cleared first, so a missing or unparseable body leaves no earlier message to write back.
        message = null;
        InputStream in = getBodyStream(transaction, flags);

        if (in != null) {
            try {
                // message is assigned before the table is built, so if a later step throws, the
                // parse error is shown but message stays set and dispose still serializes it.
                AMFDeserializer deserializer = new AMFDeserializer();
                message = deserializer.deserialize(in);

                EditableValue root = new EditableValue("AMF Message", message);
                AMFTreeModel model = new AMFTreeModel(root);
                table = new JTreeTable(model) {
                    @Override
                    public final void doLayout() {
                        // Columns 0 and 1 are sized to their content and column 2 takes the rest, on
                        // every layout pass.
                        TableUtils.sizeColumn(this, 0, 5);
                        TableUtils.sizeColumn(this, 1, 5);
                        TableUtils.fillColumn(this, 2);
                        super.doLayout();
                    }
                };
                table.getTree().addTreeExpansionListener(new TreeExpansionHandler());
                // Cells in columns whose class is TreeTableNode are edited with a plain text
                // field, which hands its text to the model's setValueAt as a String.
                table.setDefaultEditor(TreeTableNode.class, new DefaultCellEditor((new JTextField())));
                // Row 2 is expanded first, then rows are visited from the bottom up. Expanding row
                // r only adds rows after it, so each smaller index visited later still names the
                // same row.
                table.getTree().expandRow(2);
                for (int r = table.getTree().getRowCount() - 1; r >= 3; r--) {
                    table.getTree().expandRow(r);
                    table.getTree().expandRow(r + 3);
                }

                table.addMouseListener(new AMFReferenceClickListener(model));
                table.getTree().setCellRenderer(new CharlesTreeCellRenderer());

                TableUtils.setFillWidth(table, true);
                setView(table);
            } catch (Throwable t) {
                showParseError(transaction, t);
            }
        } else {
            // With no body stream the previous view is removed, and the table keeps its earlier
            // value.
            removeView();
        }
    }

    @Override
    public final void dispose() {
        super.dispose();

        // Editing stops before the body is written back, so a value still being typed is included.
        if (table != null) {
            TableUtils.stopEditing(table);
        }

        // The body is rewritten only when both a transaction and a parsed message exist. On an
        // IOException the error is reported and printed, and setBody is not called, so the
        // transaction keeps its previous body.
        if (transaction != null && message != null) {
            AMFSerializer serializer = new AMFSerializer();
            try {
                byte[] newBody = serializer.serialize(message);
                setBody(transaction, flags, newBody);
            } catch (IOException e) {
                CharlesContext.getInstance().error("Failed to serialize AMF tree: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
