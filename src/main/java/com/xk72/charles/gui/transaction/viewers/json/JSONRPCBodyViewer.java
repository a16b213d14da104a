/*
 * Lists the calls of a JSON-RPC request, each with the result or error from the reply carrying the
 * same id. accepts asks JsonRpcDetector about the request header, body and path, whatever side the
 * flags name. setContent parses the request into RPCMethods indexed by the string form of their
 * id, then matches the reply objects by the same key. Any Exception while parsing or building
 * shows the parse error instead.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethod;
import com.xk72.charles.gui.transaction.viewers.rpc.RPCMethodList;
import com.xk72.charles.lib.BodyCodec;
import com.xk72.charles.model.Transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The calls of a JSON-RPC request, each with the result or error of the reply with the same id.
 */
public final class JSONRPCBodyViewer extends AbstractJSONViewer {

    public final String getName() {
        return "JSON-RPC";
    }

    public final boolean accepts(Transaction transaction, int flags) {
        return transaction.hasRequestBody()
                && JsonRpcDetector.isJsonRpc(transaction.getRequestHeader(), getBody(transaction, REQUEST_FLAG), transaction.getPath());
    }

    public final void setContent(Transaction transaction, int flags) {
        try {
            RPCMethodList methods = new RPCMethodList();
            Map byId = new HashMap();
            // The calls always come from the request body, even when the response side is being
            // shown.
            List calls = parse(transaction, REQUEST_FLAG);
            for (int i = 0; i < calls.size(); i++) {
                JSONObject call = (JSONObject) calls.get(i);
                RPCMethod method = new RPCMethod(call.optString("method"), value(call, "params"));
                methods.add(method);
                // The key is String.valueOf of the id, so the number 1 and the string "1" match
                // each other, and a missing id and a JSON null both become "null". When two calls
                // share an id, the later call replaces the earlier one in the map, so only the
                // later call receives the reply.
                byId.put(String.valueOf(call.opt("id")), method);
            }
            // Without a response header and body, the calls are shown with no results.
            if (transaction.getResponseHeader() != null && transaction.hasResponseBody()) {
                List replies = parse(transaction, RESPONSE_FLAG);
                for (int i = 0; i < replies.size(); i++) {
                    JSONObject reply = (JSONObject) replies.get(i);
                    RPCMethod method = (RPCMethod) byId.get(String.valueOf(reply.opt("id")));
                    // Replies whose id matches no call are dropped.
                    if (method != null) {
                        method.setResult(value(reply, "result"));
                        // Both values are set, and value turns an absent member or a JSON null
                        // into null.
                        method.setError(value(reply, "error"));
                    }
                }
            }
            JsonTreeTable table = new JsonTreeTable(this, new RPCMethodTreeModel(methods));
            // Expands from the bottom up so that the rows inserted below each expanded row leave
            // the indices still to be visited unchanged.
            for (int row = table.getTree().getRowCount() - 1; row >= 0; row--) {
                table.getTree().expandRow(row);
            }
            setView(table);
        } catch (Exception e) {
            showParseError(transaction, e);
        }
    }

    /**
     * The call objects of a body: the object itself, or each object of a batch.
     */
    private List parse(Transaction transaction, int flags) throws JSONException {
        // nextValue reads only the first JSON value of the decoded body; any text after it is not
        // read.
        Object value = new JSONTokener(BodyCodec.decodeBody(selectHeader(transaction, flags), getBody(transaction, flags))).nextValue();
        List list = new ArrayList();
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                // A batch element that is not an object throws JSONException, which setContent
                // catches.
                list.add(((JSONArray) value).getJSONObject(i));
            }
        } else {
            // A single value that is neither an array nor an object fails this cast with a
            // ClassCastException, which setContent also catches.
            list.add((JSONObject) value);
        }
        return list;
    }

    /**
     * A member's value; a JSON null counts as absent.
     */
    private static Object value(JSONObject object, String key) {
        Object value = object.opt(key);
        // org.json treats a Java null as equal to JSONObject.NULL, so a missing key and an
        // explicit JSON null both come back as null.
        return JSONObject.NULL.equals(value) ? null : value;
    }
}
