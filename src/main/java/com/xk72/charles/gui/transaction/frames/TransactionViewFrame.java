/*
 * Shows one transaction across General, request and response, Summary, Chart and Notes tabs. The
 * request and response panels come from a TabChangeRefresher, which refreshes this frame's current
 * view when its tab content is updated. doView wraps the transaction in a one-element node array
 * for the selected tab. showFindResult opens a transaction and searches the request or response
 * panel for a hit, and the View menu maps shortcut keys 1 to 6 to the tabs.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.gui.transaction.NotesViewer;
import com.xk72.charles.gui.transaction.TransactionTabsManager;
import com.xk72.charles.gui.transaction.general.GeneralTransactionViewer;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public final class TransactionViewFrame extends AbstractTabbedModelViewFrame {
    TransactionTabsManager headerBodyViewer;
    NotesViewer notesViewer;

    public TransactionViewFrame(NodeSelector modelSelector, CharlesContext ctx) {
        super(modelSelector, ctx);

        addGeneralTab(new GeneralTransactionViewer());

        // This manager is created after the General tab and before Summary. showFindResult selects
        // indices 1 and 2 for request and response hits, so this placement decides which tabs
        // those indices reach.
        headerBodyViewer = new TabChangeRefresher(this, tabs);

        addSummaryTab();
        addChartTab();
        addNotesTab();
    }

    public final void updateHeaderBodyLayout(int layout) {
        // Layout value 1 forces combined headers and body; every other value falls back to the
        // user's combine setting.
        if (layout == 1) {
            headerBodyViewer.setCombineHeadersAndBody(true);
        } else {
            boolean combineTabs = ctx.getConfiguration().getUserInterfaceConfiguration().isCombineHeadersAndBody();
            headerBodyViewer.setCombineHeadersAndBody(combineTabs);
        }
    }

    private void addNotesTab() {
        notesViewer = new NotesViewer();
        tabs.add(notesViewer.getComponent(), "Notes");
    }

    /**
     * Show the transaction referenced by the hit and select the request or
     * response tab where it was found
     *
     * @param hit The search hit
     */
    public final void showFindResult(SearchHit hit) {
        // view may defer showing through the splash window, while the tab selection and search
        // below run straight away. Hit locations 1 and 2 go to the request side and 4 and 8 to the
        // response side. Any other value only views the transaction.
        view(hit.getTransaction());
        switch (hit.getWhere()) {
            case 1:
            case 2:
                tabs.setSelectedIndex(1);
                headerBodyViewer.getRequestPanel().search(hit);
                break;
            case 4:
            case 8:
                tabs.setSelectedIndex(2);
                headerBodyViewer.getResponsePanel().search(hit);
                break;
        }
    }

    public final void clear() {
        super.clear();

        // Besides what super.clear resets, the header and body tabs are refreshed and the notes
        // cleared.
        headerBodyViewer.refresh();
        notesViewer.reset();
    }

    public final void finish() {
        super.finish();
        // finish ends by clearing every tab, so a finished frame keeps no current or previous
        // view.
        clear();        
    }

    @Override
    protected final void doView(Object view) {
        final Transaction transaction = (Transaction) view;

        // Views here are single Transaction objects, unlike the node arrays BaseTransactionFrame
        // expects.
        viewNodes(new ModelNode[]{transaction});
    }

    @Override
    protected final void addViewMenuItems(SwitchingMenu menu) {
        JMenuItem m;

        m = menu.add(generalAction);
        m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        m = menu.add(requestAction);
        m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        m = menu.add(responseAction);
        m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        m = menu.add(summaryAction);
        m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        m = menu.add(chartAction);
        m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        m = menu.add(notesAction);
        m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    private final AbstractAction notesAction = new AbstractAction("Notes") {
        public final void actionPerformed(ActionEvent e) {
            tabs.setSelectedComponent(notesViewer.getComponent());
        }
    };

    private final AbstractAction requestAction = new AbstractAction("Request") {
        public final void actionPerformed(ActionEvent e) {
            tabs.setSelectedComponent(headerBodyViewer.getRequestPanel().getComponent());
        }
    };

    private final AbstractAction responseAction = new AbstractAction("Response") {
        public final void actionPerformed(ActionEvent e) {
            tabs.setSelectedComponent(headerBodyViewer.getResponsePanel().getComponent());
        }
    };

}
