package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.gui.transaction.RequestViewer;
import com.xk72.charles.gui.transaction.ResponseViewer;
import com.xk72.charles.gui.transaction.TransactionViewerFactory;
import com.xk72.charles.gui.transaction.editors.URLEncodedBodyEditor;
import com.xk72.charles.gui.transaction.editors.HeadersEditor;
import com.xk72.charles.gui.transaction.editors.TextEditor;
import com.xk72.charles.gui.transaction.editors.amf.AMFBodyEditor;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor panel for paused responses. The request is shown in a tab with the factory's viewers. The
 * response gets an editable viewer made from a header editor plus text, URL-encoded and AMF body
 * editors, with the header editor selected first and the viewer kept open. The request tab is
 * added before the Edit response tab.
 */
public final class ResponseBreakpointViewPanel extends AbstractBreakpointPanel {

    public ResponseBreakpointViewPanel(NodeSelector nodeSelector, CharlesContext ctx) {
        super(nodeSelector, ctx);

        requestCombinedViewer = new RequestViewer(ctx, TransactionViewerFactory.getRequestViewers(), TransactionViewerFactory.getResponseViewers());
        List responseHeaderViewers = new ArrayList();
        responseHeaderViewers.add(new HeadersEditor());
        List responseViewers = new ArrayList();
        responseViewers.add(new TextEditor());
        responseViewers.add(new URLEncodedBodyEditor());
        responseViewers.add(new AMFBodyEditor());
        responseCombinedViewer = new ResponseViewer(ctx, responseHeaderViewers, responseViewers, (TransactionViewer) responseHeaderViewers.get(0));
        responseCombinedViewer.setKeepOpen(true);

        tabbedPane.add(requestCombinedViewer.getComponent(), requestCombinedViewer.getTitle());
        tabbedPane.add(responseCombinedViewer.getComponent(), "Edit " + responseCombinedViewer.getTitle());
    }
}
