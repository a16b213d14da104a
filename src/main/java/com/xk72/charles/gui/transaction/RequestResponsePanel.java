/*
 * Stacks a request panel above a response panel in a vertical split pane and presents the pair as
 * one searchable panel. The children's components enter the split pane only when layoutPanels is
 * called, and clearPanes takes them out again. Selection, search, reset and deactivation are
 * passed to both children, request first.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.MemoryJSplitPane;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JSplitPane;

public final class RequestResponsePanel implements SearchablePanel {
    // constants
    private static final String DIVIDER_KEY = "RequestResponsePanel.DIVIDER_LOCATON";

    // instance variables
    private JSplitPane splitPane;
    private SearchablePanel requestPanel, responsePanel;

    // constructors
    public RequestResponsePanel(SearchablePanel requestPanel, SearchablePanel responsePanel) {
        this.requestPanel  = requestPanel;
        this.responsePanel = responsePanel;
        splitPane = new MemoryJSplitPane(JSplitPane.VERTICAL_SPLIT, DIVIDER_KEY, 150);
        // Tags the split pane with this panel, so code holding the component can find its owner.
        splitPane.putClientProperty(TransactionPanel.OWNER_PROPERTY, this);
    }

    // actions
    public void layoutPanels() {
        // Each call fetches the children's components anew; for an AbstractTransactionPanel child,
        // this also re-tags that component with the child as its owner.
        splitPane.setTopComponent(requestPanel.getComponent());
        splitPane.setBottomComponent(responsePanel.getComponent());
    }

    public void clearPanes() {
        splitPane.removeAll();
    }

    public void reset() {
        requestPanel.reset();
        responsePanel.reset();
    }

    public Component getComponent() {
        return splitPane;
    }

    public String getTitle() {
        return "Contents";
    }

    public void selectNodes(ModelNode[] nodes) {
        requestPanel.selectNodes(nodes);
        responsePanel.selectNodes(nodes);
    }

    public void search(SearchHit hit) {
        requestPanel.search(hit);
        responsePanel.search(hit);
    }

    public void deactivate() {
        requestPanel.deactivate();
        responsePanel.deactivate();
    }
}
