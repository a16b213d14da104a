/*
 * Frames built on this class show model nodes in a tabbed pane whose tabs subclasses add through
 * addGeneralTab, addSummaryTab and addChartTab. Each of those stores its viewer in a field that
 * the matching menu action and clear read later. clear therefore needs the general and summary
 * tabs to exist, and each action needs its own tab. doView implementations call viewNodes, which
 * hands the nodes to the TransactionPanel of whichever tab is selected at that moment.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.gui.transaction.TransactionPanel;
import com.xk72.charles.gui.transaction.chart.ChartPanel;
import com.xk72.charles.gui.transaction.general.GeneralViewer;
import com.xk72.charles.gui.transaction.general.GeneralViewerDefinition;
import com.xk72.charles.gui.transaction.summary.SummaryViewer;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Base class for frames that show model nodes in tabs.
 */
public abstract class AbstractTabbedModelViewFrame extends AbstractViewFrame {

    /**
     * Each tab's component must carry a TransactionPanel under "myClientProperty", or viewNodes
     * throws.
     */
    protected JTabbedPane tabs;
    /** The viewer in the summary tab */
    SummaryViewer summaryViewer;
    /** The viewer in the chart tab */
    ChartPanel chartViewer;
    /** The viewer in the general tab */
    GeneralViewer generalViewer;

    public AbstractTabbedModelViewFrame(NodeSelector modelSelector, CharlesContext ctx) {
        super(modelSelector, ctx);
        tabs = new JTabbedPane();
        // The listener is registered before subclasses add any tabs, so it is in place for every
        // later selection change.
        tabs.addChangeListener(new TabSelectionListener(this));
    }

    @Override
    public Component getComponent() {
        return tabs;
    }

    protected final void addChartTab() {
        chartViewer = new ChartPanel(modelSelector);
        tabs.add(chartViewer.getComponent(), "Chart");
    }

    protected final void addSummaryTab() {
        summaryViewer = new SummaryViewer(modelSelector);
        tabs.add(summaryViewer.getComponent(), "Summary");
    }

    protected final void addGeneralTab(GeneralViewerDefinition view) {
        generalViewer = new GeneralViewer(view, ctx);
        tabs.add(generalViewer.getComponent(), "General");
    }

    /**
     * Each action reads its viewer field when fired, not when created. Firing one before the
     * matching add...Tab call fails with a NullPointerException.
     */
    protected final AbstractAction generalAction = new AbstractAction("General") {
        public final void actionPerformed(ActionEvent e) {
            tabs.setSelectedComponent(generalViewer.getComponent());
        }
    };

    protected final AbstractAction summaryAction = new AbstractAction("Summary") {
        public final void actionPerformed(ActionEvent e) {
            tabs.setSelectedComponent(summaryViewer.getComponent());
        }
    };

    protected final AbstractAction chartAction = new AbstractAction("Chart") {
        public final void actionPerformed(ActionEvent e) {
            tabs.setSelectedComponent(chartViewer.getComponent());
        }
    };

    @Override
    public void clear() {
        // Resets the general and summary viewers after the base class clears the current and
        // previous views; the chart viewer is not reset here.
        super.clear();

        generalViewer.reset();
        summaryViewer.reset();
    }

    /**
     * Configures the visible tab to examine the specified nodes
     *
     * @param nodes The nodes to show
     */
    protected final void viewNodes(ModelNode[] nodes) {
        // Only the selected tab's panel receives the nodes; tabs that are not selected are not
        // updated by this call.
        JComponent component = (JComponent) tabs.getSelectedComponent();
        TransactionPanel panel = (TransactionPanel) component.getClientProperty(TransactionPanel.OWNER_PROPERTY);
        if (panel != null) {
            panel.selectNodes(nodes);
        } else {
            throw new IllegalArgumentException("Tabbed pane omponent not created by a TransactionViewerComponent");
        }
    }
}
