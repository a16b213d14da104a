/*
 * Maps a transaction to an icon stem by checking its state before its content type, so failed and
 * unfinished transactions never get a content icon.
 */
package com.xk72.charles.gui;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;

/**
 * Chooses the tree icon stem for a transaction from its state and response content type; null
 * leaves the caller's generic icon.
 */
public final class TransactionIcons {

    private TransactionIcons() {
    }

    public static String getIconName(Transaction transaction) {
        if (transaction.getStatus() == ProxyEvent.STATUS_EXCEPTION)
            return "failed";
        // Checked after the exception case, so that status gives failed whatever its value.
        if (transaction.getStatus() < ProxyEvent.STATUS_COMPLETE)
            return "inprogress";
        String type = transaction.getResponseHeader() != null ? transaction.getResponseHeader().getField("Content-Type") : null;
        if (type == null)
            return null;
        // Tests run in order on the lowercased type and the first match wins: text/html gives html
        // rather than text, and application/xhtml+xml gives html rather than xml.
        type = type.toLowerCase();
        if (type.startsWith("image/"))
            return "image";
        if (type.indexOf("html") != -1)
            return "html";
        if (type.indexOf("css") != -1)
            return "css";
        if (type.indexOf("javascript") != -1 || type.indexOf("json") != -1)
            return "script";
        if (type.indexOf("xml") != -1)
            return "xml";
        if (type.startsWith("text/"))
            return "text";
        return null;
    }
}
