/*
 * Handles a double-click on a JTreeTable row. It finds the row under the pointer and unwraps an
 * EditableValue to its value. If that value is an AMFReference, it asks the model for the tree
 * path of the referenced object, then expands, selects and scrolls to that row. Single clicks and
 * other event sources are ignored.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFReference;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.support.EditableValue;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

/**
 * A double-click on a reference row selects the row of the object it refers to.
 */
public final class AMFReferenceClickListener extends MouseAdapter {
    private final AMFTreeModel model;

    public AMFReferenceClickListener(AMFTreeModel model) {
        this.model = model;
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2 || !(e.getSource() instanceof JTreeTable)) {
            return;
        }
        JTreeTable table = (JTreeTable) e.getSource();
        // rowAtPoint returns -1 off the rows, and the tree then gives a null path, which the next
        // line handles.
        TreePath path = table.getTree().getPathForRow(table.rowAtPoint(e.getPoint()));
        Object node = path != null ? path.getLastPathComponent() : null;
        // Rows may hold an EditableValue wrapper or a raw node, so both are checked.
        Object value = node instanceof EditableValue ? ((EditableValue) node).getValue() : node;
        if (value instanceof AMFReference) {
            TreePath target = model.findTreePath(((AMFReference) value).getReferencee());
            if (target != null) {
                // Expanding the ancestors first matters, because a path under a collapsed node has
                // no row and getRowForPath would return -1.
                table.getTree().makeVisible(target);
                int row = table.getTree().getRowForPath(target);
                table.getSelectionModel().setSelectionInterval(row, row);
                table.scrollRectToVisible(table.getCellRect(row, 0, true));
            }
        }
    }
}
