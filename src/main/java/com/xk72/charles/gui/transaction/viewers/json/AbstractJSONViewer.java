/*
 * Shared base for viewers that show JSON as a tree table. accepts and isJson decide whether a
 * transaction applies, using the content type derived from its path, plus a sniffing step for
 * generic text and script types. showJson parses a string into a JSONObject or JSONArray, wraps it
 * in a JSONTreeModel and installs the resulting table, leaving error display to the showParseError
 * hook.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.ClickListener;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.lib.TreeExpansionHandler;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.support.AbstractScrollViewer;
import com.xk72.charles.lib.BodyCodec;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ContentEncoding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class AbstractJSONViewer extends AbstractScrollViewer {
    private static String JSON_MIME_TYPE = "text/json";
    /**
     * Only the first 20 * 1024 = 20480 bytes are decoded for the first-character check, and a full
     * decode and parse follow only when that check passes.
     */
    private static final int MAX_SNIFF_LENGTH = 20 * 1024;

    /**
     * The string is tried as JSONObject, then as JSONArray, and finally wrapped in brackets. For example,
     * "1, 2" becomes "[1, 2]". Any exception, including one from the bracketed attempt, goes to
     * showParseError.
     */
    protected final void showJson(Transaction transaction, String s) {
        try {
            JTreeTable table;
            Object root;
            try {
                root = new JSONObject(s);
            } catch (JSONException e) {
                try {
                    root = new JSONArray(s);
                } catch (JSONException e2) {
                    // treat a bare sequence of values as an array
                    root = new JSONArray("[" + s + "]");
                }
            }
            JSONTreeModel model = new JSONTreeModel(root);
            table = new JTreeTable(model) {
                public final void doLayout() {
                    TableUtils.sizeColumn(this, 0, 5);
                    TableUtils.fillColumn(this, 2);
                    super.doLayout();
                }

            };
            table.getTree().setRootVisible(false);
            table.getTree().setShowsRootHandles(true);
            table.getTree().addTreeExpansionListener(new TreeExpansionHandler());
            table.getTree().setCellRenderer(new CharlesTreeCellRenderer());
            TableUtils.setFillWidth(table, true);
            // For an object with zero or one key, every top-level row is expanded; going from the
            // last row down keeps the indices of unvisited rows fixed while each expansion inserts
            // children below.
            if ((root instanceof JSONObject) && (((JSONObject) root).length() < 2))
                for (int i = table.getTree().getRowCount() - 1; i >= 0; --i)
                    table.getTree().expandRow(i);
            table.addMouseListener(new ClickListener(2));
            setView(table);
        } catch (Exception e) {
            showParseError(transaction, e);
        }
    }

    /**
     * The first isJson call passes no body, so it succeeds only for the explicit JSON types; the
     * body is fetched for sniffing only when that call fails.
     */
    public boolean accepts(Transaction transaction, int flags) {
        ContentEncoding encoding = selectHeader(transaction, flags);
        if (!isJson(encoding, null, transaction.getPath()) && !isJson(encoding, getBody(transaction, flags), transaction.getPath()))
            return false;
        else
            return true;
    }

    /**
     * A null encoding or an unknown type yields false. text/json, application/json and
     * application/x-json match outright; script, plain, HTML and octet-stream types, or any type
     * when the X-JSON header is present, need a non-null body that passes looksLikeJson.
     */
    public static boolean isJson(ContentEncoding encoding, byte[] body, String path) {
        if (encoding == null)
            return false;
        String type = BodyCodec.getContentTypeForPath(encoding, path);
        if (type != null) {
            if (type.equals(JSON_MIME_TYPE) || (type.equals("application/json")) || (type.equals("application/x-json"))) {
                return true;
            } else if (type.equals("application/javascript") || (type.equals("text/plain")) || (type.equals("text/javascript"))
                             || (type.equals("text/html")) || type.equals("application/octet-stream") || (encoding.getField("X-JSON") != null)) {
                if (body != null)
                    return looksLikeJson(encoding, body);
                else
                    return false;
            } else
                return false;
        } else
            return false;
    }

    private static boolean looksLikeJson(ContentEncoding encoding, byte[] body) {

        try {
            // A 50000-byte body is sniffed over its first 20480 bytes, while a 100-byte body is
            // decoded whole.
            int sniffLength = Math.min(body.length, MAX_SNIFF_LENGTH);
            JSONTokener tokener = new JSONTokener(BodyCodec.decodeRange(encoding, body, 0, sniffLength));
            char first = tokener.nextClean();
            if ((first == '{') || (first == '[')) {
                // The whole body must parse, as an object or else an array; a JSONException from
                // the array attempt reaches the outer catch and gives false.
                String string = BodyCodec.decodeBody(encoding, body);
                try {
                    new JSONObject(string);
                } catch (JSONException e) {
                    new JSONArray(string);
                }
                return true;
            } else
                return false;
        } catch (JSONException e) {
            return false;
        }
    }

}
