/*
 * Shows any GeneralViewerDefinition as a General tab. Each selectNodes passes the nodes to the
 * definition, refreshes it, and builds a new JTreeTable from the resulting model into the single
 * scroll pane that getComponent returns. reset only empties the viewport, and deactivate does
 * nothing.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.TransactionPanel;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * The General tab: the rows of a GeneralViewerDefinition as a name/value tree table.
 */
public final class GeneralViewer implements TransactionPanel {
    private final GeneralViewerDefinition definition;
    private final JScrollPane scrollPane = new JScrollPane();

    public GeneralViewer(GeneralViewerDefinition definition, CharlesContext ctx) {
        this.definition = definition;
        // The client property ties the scroll pane back to this panel, so code holding only the
        // component can find its owner.
        scrollPane.putClientProperty(TransactionPanel.OWNER_PROPERTY, this);
    }

    public void selectNodes(ModelNode[] nodes) {
        definition.setSelectedNodes(nodes);
        definition.refresh();
        JTreeTable table = new JTreeTable(definition.getTreeTableModel()) {
            // Widths are recomputed on every layout: column 0 is sized first and column 1 then
            // takes the remaining width, before the default layout places the cells.
            public void doLayout() {
                TableUtils.sizeColumn(this, 0, 5);
                TableUtils.fillColumn(this, 1);
                super.doLayout();
            }
        };
        // The "Root" node is hidden, and its children show handles so that the Timing and Size
        // groups can be collapsed.
        table.getTree().setRootVisible(false);
        table.getTree().setShowsRootHandles(true);
        // Runs from the last row up: expanding a row inserts rows only below it, so the indices
        // still to be visited do not move.
        for (int row = table.getTree().getRowCount() - 1; row >= 0; row--) {
            table.getTree().expandRow(row);
        }
        TableUtils.configureTable(table, true);
        TableUtils.setFillWidth(table, true);
        scrollPane.setViewportView(table);
    }

    public void reset() {
        scrollPane.setViewportView(null);
    }

    public Component getComponent() {
        return scrollPane;
    }

    public String getTitle() {
        return "General";
    }

    public void deactivate() {
    }
}
