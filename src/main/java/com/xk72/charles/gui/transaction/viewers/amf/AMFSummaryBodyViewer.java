/*
 * Pairs each body part of the deserialized request with the reply body part targeted at its
 * response URI plus "/onResult" or "/onStatus". Each pair becomes an AMFMethod row, and the rows
 * are shown in a fully expanded tree table. Both bodies are parsed on every setContent, whichever
 * side was asked for. Any Throwable during parsing or building shows the parse error instead of
 * the table.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFBodyPart;
import com.xk72.amf.AMFDeserializer;
import com.xk72.amf.AMFMessage;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.lib.TreeExpansionHandler;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.model.Transaction;

import java.util.Iterator;
import java.util.List;

/**
 * Remoting summary: each call of the request (a body part whose response URI is "/n") with its
 * parameters and the result from the reply body part targeted "/n/onResult" or "/n/onStatus".
 */
public final class AMFSummaryBodyViewer extends AMFContentViewer {

    public final String getName() {
        return "AMF Summary";
    }

    /**
     * The side asked for is ignored: both sides must pass the parent's check and both must carry a
     * body.
     */
    public final boolean accepts(Transaction transaction, int requestOrResponse) {
        return super.accepts(transaction, REQUEST_FLAG) && super.accepts(transaction, RESPONSE_FLAG)
                && transaction.hasRequestBody() && transaction.hasResponseBody();
    }

    public final void setContent(Transaction transaction, int requestOrResponse) {
        try {
            AMFMessage request = new AMFDeserializer().deserialize(getBodyStream(transaction, REQUEST_FLAG));
            AMFMessage response = new AMFDeserializer().deserialize(getBodyStream(transaction, RESPONSE_FLAG));
            AMFSummaryBodyViewer$AMFMethodList methods = new AMFSummaryBodyViewer$AMFMethodList();
            for (Iterator iter = request.getBodies().iterator(); iter.hasNext();) {
                AMFBodyPart call = (AMFBodyPart) iter.next();
                AMFMethod method = new AMFMethod();
                method.setName(call.getTarget());
                method.setParameters(call.getData());
                // Stays as "No reply" when no matching reply body part exists.
                method.setDescription("No reply");
                // Each call scans the whole reply list, and the first matching target wins.
                AMFBodyPart reply = findReply(response.getBodies(), call.getResponse());
                if (reply != null) {
                    method.setResult(reply.getData());
                    // Keeps the text after the last slash, so a target of "/3/onStatus" gives
                    // "onStatus".
                    method.setDescription(reply.getTarget().substring(reply.getTarget().lastIndexOf('/') + 1));
                }
                methods.add(method);
            }
            AMFMethodListModel model = new AMFMethodListModel(methods);
            JTreeTable table = new AMFSummaryTreeTable(this, model);
            table.getTree().addTreeExpansionListener(new TreeExpansionHandler());
            for (int row = table.getTree().getRowCount() - 1; row >= 0; row--) {
                table.getTree().expandRow(row);
            }
            // The click listener works on this list model, so a reference inside a summary row
            // jumps to a row of this table.
            table.addMouseListener(new AMFReferenceClickListener(model));
            table.getTree().setCellRenderer(new CharlesTreeCellRenderer());
            TableUtils.setFillWidth(table, true);
            setView(table);
        } catch (Throwable t) {
            showParseError(transaction, t);
        }
    }

    /**
     * Reply parts with a null target are skipped; null is returned when nothing matches.
     */
    private static AMFBodyPart findReply(List replies, String responseUri) {
        for (Iterator iter = replies.iterator(); iter.hasNext();) {
            AMFBodyPart reply = (AMFBodyPart) iter.next();
            String target = reply.getTarget();
            if (target != null && (target.equals(responseUri + "/onResult") || target.equals(responseUri + "/onStatus"))) {
                return reply;
            }
        }
        return null;
    }
}
