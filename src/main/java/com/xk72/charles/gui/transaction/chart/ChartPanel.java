/*
 * Shows the selected transactions as four table tabs, Timeline, Sizes, Duration and Types, in a
 * tabbed pane with its tabs at the bottom; that pane is the panel's component. The constructor
 * builds each tab's model, table, renderers and scroll pane. selectNodes then hands the same node
 * array to all four models, so each tab recomputes from one selection. The session goes to the
 * double-click listeners of the three transaction tables, which ties a clicked row back to it. The
 * Types table gets no such listener.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.gui.transaction.TransactionPanel;
import com.xk72.charles.gui.transaction.lib.TransactionFileNameTableCellRenderer;
import com.xk72.charles.gui.transaction.lib.TransactionDoubleClickListener;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.table.TableColumnModel;

public final class ChartPanel implements TransactionPanel {
    /**
     * Used only by the double-click listeners attached in the tab builders, so it has to be set
     * before those builders run.
     */
    private NodeSelector session;
    private ChartTimelineTableModel timelineModel;
    private ChartSizeTableModel sizeModel;
    private ChartDurationTableModel durationModel;
    private ChartTypeTableModel typeModel;
    private JTabbedPane tabbedPane;

    public ChartPanel(NodeSelector session) {
        this.session = session;

        this.tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
        // Tags the tabbed pane with this panel under the shared owner key, so code that holds only
        // the Swing component can reach the panel.
        this.tabbedPane.putClientProperty(TransactionPanel.OWNER_PROPERTY, this);

        // The call order fixes the tab order: index 0 is Timeline, 1 Sizes, 2 Duration and 3
        // Types.
        createTimelineTab();
        createSizesTab();
        createDurationTab();
        createTypesTab();
    }

    private void createTypesTab() {
        typeModel = new ChartTypeTableModel();
        // The types table has two columns: column 0 renders a MIME type and column 1 the chart
        // cell. The string is the key under which the table's column states are kept.
        ChartJTable$TwoCol typeTable = new ChartJTable$TwoCol(typeModel, "ChartPanel.TYPE_TABLE_COLUMN_STATES");
        TableColumnModel columnModel = typeTable.getColumnModel();
        columnModel.getColumn(0).setCellRenderer(new MimeTypeTableCellRenderer());
        columnModel.getColumn(1).setCellRenderer(new DefaultChartTableCellRenderer(70));
        TableUtils.configureTable(typeTable, true);
        tabbedPane.add(new JScrollPane(typeTable), "Types");
    }

    private void createDurationTab() {
        durationModel = new ChartDurationTableModel();
        ChartJTable$ThreeCol durationTable = new ChartJTable$ThreeCol(durationModel, "ChartPanel.DURATION_TABLE_COLUMN_STATES");
        TableColumnModel columnModel = durationTable.getColumnModel();
        // Column 1 shows the transaction's file name and column 2 the chart cell; column 0 keeps
        // the table's default renderer.
        columnModel.getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        columnModel.getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        TableUtils.configureTable(durationTable, true);
        durationTable.addMouseListener(new TransactionDoubleClickListener(durationTable, session));
        tabbedPane.add(new JScrollPane(durationTable), "Duration");
    }

    private void createSizesTab() {
        sizeModel = new ChartSizeTableModel();
        ChartJTable$ThreeCol sizeTable = new ChartJTable$ThreeCol(sizeModel, "ChartPanel.SIZE_TABLE_COLUMN_STATES");
        TableColumnModel columnModel = sizeTable.getColumnModel();
        columnModel.getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        // Same layout as the duration table, but the chart renderer is built with 50 here, 70 for
        // types, and the no-argument form for duration and timeline.
        columnModel.getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer(50));
        TableUtils.configureTable(sizeTable, true);
        sizeTable.addMouseListener(new TransactionDoubleClickListener(sizeTable, session));
        tabbedPane.add(new JScrollPane(sizeTable), "Sizes");
    }

    private void createTimelineTab() {
        timelineModel = new ChartTimelineTableModel();
        ChartJTable$ThreeCol timelineTable = new ChartJTable$ThreeCol(timelineModel, "ChartPanel.TIMELINE_TABLE_COLUMN_STATES");
        TableColumnModel columnModel = timelineTable.getColumnModel();
        columnModel.getColumn(1).setCellRenderer(new TransactionFileNameTableCellRenderer());
        columnModel.getColumn(2).setCellRenderer(new DefaultChartTableCellRenderer());
        TableUtils.configureTable(timelineTable, true);
        timelineTable.addMouseListener(new TransactionDoubleClickListener(timelineTable, session));
        tabbedPane.add(new JScrollPane(timelineTable), "Timeline");
    }

    public Component getComponent() { return tabbedPane; }

    public String getTitle() { return "Chart"; }

    /**
     * Does nothing; the models keep their last view until selectNodes is called again.
     */
    public void reset() {
    }

    /**
     * Every model gets the same array. All four model fields are set by the constructor, so none
     * of them is null here.
     */
    public void selectNodes(ModelNode[] nodes) {
        timelineModel.view(nodes);
        sizeModel.view(nodes);
        durationModel.view(nodes);
        typeModel.view(nodes);
    }

    public void deactivate() { }
}
