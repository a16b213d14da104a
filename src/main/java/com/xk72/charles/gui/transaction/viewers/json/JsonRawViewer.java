/*
 * Shows a transaction body as a JSON tree: it decodes the selected body with its content encoding
 * and passes the text to showJson, inheriting acceptance from the base class.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.lib.BodyCodec;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ContentEncoding;

public final class JsonRawViewer extends AbstractJSONViewer {

    public final String getName() {
        return "JSON";
    }

    public final void setContent(Transaction transaction, int flags) {
        ContentEncoding encoding = selectHeader(transaction, flags);
        byte[] bytes = getBody(transaction, flags);
        if (encoding != null && bytes != null)
            showJson(transaction, BodyCodec.decodeBody(encoding, bytes));
    }

}
