/*
 * Shows the JSON carried in the X-JSON header rather than the body, accepting only when that
 * header, with one outer pair of parentheses removed, parses as a JSON object.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ContentEncoding;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonTextViewer extends AbstractJSONViewer {
    private static final String HEADER_NAME = "X-JSON";

    /**
     * Applicable only when the X-JSON header is present and, once the parentheses are stripped,
     * parses as JSONObject.
     */
    public final boolean accepts(Transaction transaction, int flags) {
        ContentEncoding encoding = selectHeader(transaction, flags);
        if (encoding != null) {
            if (encoding.getField(HEADER_NAME) != null) {
                try {
                    String field = encoding.getField(HEADER_NAME);
                    new JSONObject(stripParens(field));
                    return true;
                } catch (JSONException e) {
                    return false;
                }
            }
            return false;
        } else
            return false;
    }

    public final String getName() {
        return "JSON Header";
    }

    /**
     * The parse check from accepts is not repeated here; showJson also tries arrays and bracketed
     * values, and routes failures to showParseError.
     */
    public final void setContent(Transaction transaction, int flags) {
        ContentEncoding encoding = selectHeader(transaction, flags);
        if (encoding != null)
            showJson(transaction, stripParens(encoding.getField(HEADER_NAME)));
    }

    /**
     * The value is trimmed before one enclosing pair is removed, so ({"a":1}) with surrounding
     * spaces becomes {"a":1}; any inner whitespace and further parentheses stay.
     */
    private static String stripParens(String s) {
        s = s.trim();
        if (s.startsWith("(") && s.endsWith(")"))
            s = s.substring(1, s.length() - 1);
        return s;
    }

}
