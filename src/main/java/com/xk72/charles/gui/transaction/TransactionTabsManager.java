/*
 * Keeps a tab pane's request and response tabs in step with two UI preferences. It builds split
 * and tabbed viewers for each side plus a combined viewer, and listens for changes to
 * combineHeadersAndBody and combineRequestAndResponse. On a real change it runs updateLayout,
 * which swaps components while keeping tab positions and selection. requestPanel and responsePanel
 * name what is currently shown, and both point to the combined viewer when combined. updateLayout
 * finishes by calling the subclass's updateContent.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;

import java.awt.Component;

import javax.swing.JTabbedPane;

public abstract class TransactionTabsManager {
    private JTabbedPane tabPane;
    private SearchablePanel requestPanel;
    private SearchablePanel responsePanel;

    private SplitTransactionViewer requestSplitPanel;
    private SplitTransactionViewer responseSplitPanel;

    private AbstractTransactionPanel requestTabPanel;
    private AbstractTransactionPanel responseTabPanel;

    private RequestResponsePanel combinedViewer;

    /**
     * True if we should combine the header and body tabs.
     */
    private boolean combineHeadersAndBody;

    /**
     * True if we should combine the request and response into one tab.
     */
    boolean combineRequestAndResponse;

    public TransactionTabsManager(JTabbedPane tabPane) {
        this.tabPane = tabPane;

        CharlesContext ctx = CharlesContext.getInstance();
        final UserInterfaceConfiguration uiconfig = ctx.getConfiguration().getUserInterfaceConfiguration();
        uiconfig.addPropertyChangeListener("combineHeadersAndBody", new CombineHeadersListener(this));
        combineHeadersAndBody = uiconfig.isCombineHeadersAndBody();
        uiconfig.addPropertyChangeListener("combineRequestAndResponse", new CombineRequestListener(this));
        combineRequestAndResponse = uiconfig.isCombineRequestAndResponse();

        // The split viewers serve separate headers and body, and the tab viewers serve combined
        // ones. The response side of each uses the compact request and extended response viewer
        // lists.
        requestSplitPanel = new RequestSplitViewer(ctx, TransactionViewerFactory.getRequestViewers(), TransactionViewerFactory.getResponseViewers());
        responseSplitPanel = new ResponseSplitViewer(ctx, TransactionViewerFactory.getCompactRequestViewers(), TransactionViewerFactory.getExtendedResponseViewers());
        requestTabPanel = new RequestViewer(ctx, TransactionViewerFactory.getRequestViewers(), TransactionViewerFactory.getResponseViewers());
        responseTabPanel = new ResponseViewer(ctx, TransactionViewerFactory.getCompactRequestViewers(), TransactionViewerFactory.getExtendedResponseViewers());
        combinedViewer = new RequestResponsePanel(requestTabPanel, responseTabPanel);
        // This must run after all five viewers exist, since it reads them. It also calls the
        // abstract updateContent before any subclass constructor body has run.
        updateLayout();
    }

    public final void refresh() {
        requestSplitPanel.reset();
        responseSplitPanel.reset();
        combinedViewer.reset();
    }

    /**
     * Only a real change triggers a rebuild, so setting the same value again does nothing.
     */
    public final void setCombineHeadersAndBody(boolean b) {
        boolean oldValue = combineHeadersAndBody;
        combineHeadersAndBody = b;
        if (oldValue != b) {
            updateLayout();
        }
    }

    final void setCombineRequestAndResponse(boolean b) {
        boolean oldValue = combineRequestAndResponse;
        combineRequestAndResponse = b;
        if (oldValue != b) {
            updateLayout();
        }
    }

    final void updateLayout() {
        // Captured before any tab is removed, since removing tabs can move the selection.
        int selectedIndex = tabPane.getSelectedIndex();

        if (combineRequestAndResponse && combinedViewer != null) {
            // A result of -1 means the combined tab is not shown yet. If it already is, the tabs
            // are left alone and only the panel references are reset.
            int combinedIndex = tabPane.indexOfComponent(combinedViewer.getComponent());
            if (combinedIndex == -1) {
                int oldRequestIndex = requestPanel != null ? tabPane.indexOfComponent(requestPanel.getComponent()) : -1;
                int oldResponseIndex = responsePanel != null ? tabPane.indexOfComponent(responsePanel.getComponent()) : -1;
                // With both old tabs present, the combined tab takes the request tab's index; for
                // example, Request at 2 and Response at 3 become Contents at 2, selected if either
                // was. Otherwise it is appended at the end.
                if (oldRequestIndex != -1 && oldResponseIndex != -1) {
                    tabPane.remove(requestPanel.getComponent());
                    tabPane.remove(responsePanel.getComponent());
                    combinedViewer.layoutPanels();
                    tabPane.insertTab("Contents", null, combinedViewer.getComponent(), null, oldRequestIndex);
                    if (selectedIndex == oldRequestIndex || selectedIndex == oldResponseIndex) {
                        tabPane.setSelectedIndex(oldRequestIndex);
                    }
                } else {
                    combinedViewer.layoutPanels();
                    tabPane.add(combinedViewer.getComponent(), "Contents");
                }
            }
            requestPanel = combinedViewer;
            responsePanel = combinedViewer;
        } else {
            // Indices are read before requestPanel and responsePanel are reassigned, so they
            // locate the components that are currently on screen.
            int oldCombineIndex = combinedViewer != null ? tabPane.indexOfComponent(combinedViewer.getComponent()) : -1;
            int oldRequestIndex = requestPanel != null ? tabPane.indexOfComponent(requestPanel.getComponent()) : -1;
            int oldResponseIndex = responsePanel != null ? tabPane.indexOfComponent(responsePanel.getComponent()) : -1;

            requestPanel = combineHeadersAndBody ? requestTabPanel : requestSplitPanel;
            responsePanel = combineHeadersAndBody ? responseTabPanel : responseSplitPanel;

            // Leaving combined mode, Contents at index 2 becomes Request at 2 and Response at 3.
            // clearPanes runs before the tab panels are reinserted.
            if (oldCombineIndex != -1) {
                tabPane.removeTabAt(oldCombineIndex);
                if (combinedViewer != null) {
                    combinedViewer.clearPanes();
                }
                tabPane.insertTab(requestPanel.getTitle(), null, requestPanel.getComponent(), null, oldCombineIndex);
                tabPane.insertTab(responsePanel.getTitle(), null, responsePanel.getComponent(), null, oldCombineIndex + 1);
                if (selectedIndex == oldCombineIndex) {
                    tabPane.setSelectedIndex(oldCombineIndex);
                }
            } else if (oldRequestIndex != -1 && oldResponseIndex != -1) {
                tabPane.setComponentAt(oldRequestIndex, requestPanel.getComponent());
                tabPane.setComponentAt(oldResponseIndex, responsePanel.getComponent());
            } else {
                // On first build, with neither tab present, Request and then Response are appended
                // at the end.
                if (requestPanel != null) {
                    tabPane.add(requestPanel.getComponent(), requestPanel.getTitle());
                }

                if (responsePanel != null) {
                    tabPane.add(responsePanel.getComponent(), responsePanel.getTitle());
                }
            }
        }

        updateContent();
    }

    protected abstract void updateContent();

    public final SearchablePanel getRequestPanel() {
        return requestPanel;
    }

    public final SearchablePanel getResponsePanel() {
        return responsePanel;
    }
}
