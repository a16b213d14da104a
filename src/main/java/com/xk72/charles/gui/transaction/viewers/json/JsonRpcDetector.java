package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.lib.BodyCodec;
import com.xk72.proxy.ContentEncoding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Tells JSON-RPC requests apart: a JSON body that is a call object (with a "method" member) or a
 * batch of them. Without a body only the content type is checked.
 */
public final class JsonRpcDetector {

    public static boolean isJsonRpc(ContentEncoding encoding, byte[] body, String path) {
        String type = BodyCodec.getContentTypeForPath(encoding, path);
        boolean json = "application/json-rpc".equals(type) || "application/jsonrequest".equals(type)
                || AbstractJSONViewer.isJson(encoding, body, path);
        // Without a body the content type check alone decides.
        if (!json || body == null) {
            return json;
        }
        try {
            Object value = new JSONTokener(BodyCodec.decodeBody(encoding, body)).nextValue();
            if (value instanceof JSONArray) {
                // A batch is judged by its first element; an empty batch gives null and is
                // rejected.
                value = ((JSONArray) value).opt(0);
            }
            return value instanceof JSONObject && ((JSONObject) value).has("method");
        } catch (JSONException e) {
            return false;
        }
    }
}
