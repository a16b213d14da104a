/*
 * Wraps a set of transaction viewers in one TransactionViewerTabs and presents it as a searchable
 * panel. The constructors join the request and response viewers into one tab list and turn the
 * chosen default viewer into its position in that joined list. They also hook one
 * PopupMouseAdapter onto every viewer. showTransaction fills the tabs and keeps the transaction in
 * a package-visible field, which the adapter hands to the subclass's createPopupMenu. Subclasses
 * supply that menu and, through getSide, the flags used when nodes are selected.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.transaction.popups.TransactionPopupMenu;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

public abstract class AbstractTransactionPanel implements SearchablePanel {
    // instance variables
    private CharlesContext context;
    private TransactionViewerTabs viewerTabs;
    /*package*/ Transaction transaction;

    // constructors
    public AbstractTransactionPanel(CharlesContext context, List requestViewers, List responseViewers) {
        // The default is the first response viewer, else the first request viewer, else null.
        // getDefaultIndex must be static because it runs inside this(...) before the instance
        // exists.
        this(context, requestViewers, responseViewers, responseViewers.isEmpty() ? (requestViewers.isEmpty() ? null
                : (TransactionViewer)requestViewers.get(getDefaultIndex())) : (TransactionViewer)responseViewers
                .get(getDefaultIndex()));
    }

    public AbstractTransactionPanel(CharlesContext context, List requestViewers, List responseViewers,
            TransactionViewer defaultViewer) {
        this.context = context;
        List viewers = new ArrayList(requestViewers.size() + responseViewers.size());
        viewers.addAll(requestViewers);
        viewers.addAll(responseViewers);
        viewerTabs = new TransactionViewerTabs(viewers);
        if (defaultViewer != null) {
            int index = requestViewers.indexOf(defaultViewer);
            if (index != -1) {
                viewerTabs.setDefaultIndex(index);
            } else {
                // A response viewer's position is offset by the request count: with 5 request
                // viewers, response viewer 0 becomes default index 5. A viewer in neither list
                // leaves the tabs' default index at 0.
                index = responseViewers.indexOf(defaultViewer);
                if (index != -1) {
                    viewerTabs.setDefaultIndex(requestViewers.size() + index);
                }
            }
        }
        // One shared adapter serves every viewer, so each popup is built by this panel for its
        // current transaction.
        PopupMouseAdapter popupAdapter = new PopupMouseAdapter(this);
        for (Iterator iter = viewers.iterator(); iter.hasNext();) {
            TransactionViewer viewer = (TransactionViewer)iter.next();
            viewer.addMouseListener(popupAdapter);
        }
    }

    // actions
    protected abstract TransactionPopupMenu createPopupMenu(Transaction transaction);

    private void addMouseListener(MouseListener listener) {
        viewerTabs.addMouseListener(listener);
    }

    private boolean canView(Transaction transaction, int flags) {
        return viewerTabs.accepts(transaction, flags);
    }

    private Integer searchScore(SearchHit hit) {
        return viewerTabs.find(hit);
    }

    public final void reset() {
        viewerTabs.removeView();
    }

    public final Component getComponent() {
        JComponent component = (JComponent)viewerTabs.getComponent();
        // Tags the tab component with this panel under OWNER_PROPERTY, so code that holds only the
        // component can get back to its panel.
        component.putClientProperty(TransactionPanel.OWNER_PROPERTY, this);
        return component;
    }

    private static int getDefaultIndex() {
        return 0;
    }

    protected abstract int getSide();

    public final void showTransaction(Transaction transaction, int flags) {
        viewerTabs.setContent(transaction, flags);
        // This is set after the tabs are filled, and it is the transaction later passed to popup
        // menus.
        this.transaction = transaction;
    }

    public final void selectNodes(ModelNode[] nodes) {
        // Only the first node is shown, cast to Transaction and viewed with the subclass's side
        // flags. An empty array throws ArrayIndexOutOfBoundsException.
        showTransaction((Transaction)nodes[0], getSide());
    }

    public final void search(SearchHit hit) {
        viewerTabs.highlight(hit);
    }

    public final void deactivate() {
        viewerTabs.dispose();
    }

    private boolean isKeepOpen() {
        return viewerTabs.isKeepOpen();
    }

    public final void setKeepOpen(boolean keepOpen) {
        viewerTabs.setKeepOpen(keepOpen);
    }
    
    public final CharlesContext getContext() {
        return context;
    }
}
