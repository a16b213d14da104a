/*
 * Editor panel for paused requests. It builds a RequestViewer from the factory's request and
 * response editors with the first request editor selected. It keeps the viewer open and adds it as
 * an Edit tab. The get(0) call needs the request editor list to be non-empty.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.gui.transaction.RequestViewer;
import com.xk72.charles.gui.transaction.TransactionViewerFactory;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.util.List;

public final class RequestBreakpointViewPanel extends AbstractBreakpointPanel {

    public RequestBreakpointViewPanel(NodeSelector nodeSelector, CharlesContext ctx) {
        super(nodeSelector, ctx);

        List requestViewers = TransactionViewerFactory.getRequestEditors();
        List responseViewers = TransactionViewerFactory.getResponseEditors();
        TransactionViewer currentRequestViewer = (TransactionViewer) requestViewers.get(0);

        requestCombinedViewer = new RequestViewer(ctx, requestViewers, responseViewers, currentRequestViewer);
        requestCombinedViewer.setKeepOpen(true);

        tabbedPane.add(requestCombinedViewer.getComponent(), "Edit " + requestCombinedViewer.getTitle());
    }
}
