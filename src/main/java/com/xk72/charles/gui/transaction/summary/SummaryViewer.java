package com.xk72.charles.gui.transaction.summary;

import com.xk72.charles.gui.lib.TableSorter;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.gui.transaction.TransactionPanel;
import com.xk72.charles.gui.transaction.lib.TransactionFileNameTableCellRenderer;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Show a summary view of some transactions
 */
public final class SummaryViewer implements TransactionPanel
{

    /**
     * The model
     */
    private SummaryTableModel tableModel;

    /**
     * The pane we hold onto
     */
    private JComponent component;

    /**
     * Create a new summary panel
     *
     * @param nodeSelector the selector
     */
    public SummaryViewer(NodeSelector nodeSelector)
    {

        // The viewer keeps the unsorted model for view and clear; the table sees it through the
        // sorter.
        tableModel = new SummaryTableModel();
        TableSorter sortedTableModel = new TableSorter(tableModel);
        JTable table = new SummaryJTable(sortedTableModel, "SummaryPanel.TABLE_COLUMN_STATES");
        // Column 1 holds Transaction objects, so it needs a renderer that shows the file name.
        table.getColumnModel().getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        TableUtils.configureTable(table, true);

        sortedTableModel.addMouseListenerToHeaderInTable(table);
        table.addMouseListener(new com.xk72.charles.gui.transaction.lib.TransactionDoubleClickListener(table, nodeSelector));

        component = new JScrollPane(table);
        // Stores this viewer on the scroll pane so code holding only the component can find it
        // again.
        component.putClientProperty(TransactionPanel.OWNER_PROPERTY, this);
    }

    /**
     * Clear any data held in the panel ready for it to be discarded
     */
    public final void reset()
    {
        // Drops the model's data so the viewer can be thrown away.
        tableModel.clear();
    }

    /**
     * Return the panel to display in the tab
     *
     * @return the component
     */
    public final Component getComponent()
    {
        return component;
    }

    /**
     * Select some nodes
     *
     * @param nodes the nodes to display
     */
    public final void selectNodes(ModelNode[] nodes)
    {
        tableModel.view(nodes);
    }

    /**
     * Return the title for the tab
     *
     * @return the title
     */
    public final String getTitle()
    {
        return "Summary";
    }

    /**
     * Deactivate the panel
     */
    public final void deactivate()
    {
        //
        // no-op
        //
    }

}
