/*
 * Builds the lists of viewers and editors that transaction panels turn into tabs. Every call
 * creates new instances, so each panel gets viewers of its own instead of sharing Swing components
 * with another panel. List order becomes tab order. Index 0 matters: AbstractTransactionPanel's
 * short constructor takes the first response viewer, or failing that the first request viewer, as
 * its default tab.
 */
package com.xk72.charles.gui.transaction;

import java.util.ArrayList;
import java.util.List;

public final class TransactionViewerFactory {

    // actions
    public static List getRequestViewers() {
        List viewers = new ArrayList();
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.NameValueViewer(com.xk72.charles.gui.transaction.viewers.gen.NameValueViewer.HEADERS));
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.RawViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.NameValueViewer(com.xk72.charles.gui.transaction.viewers.gen.NameValueViewer.QUERY));
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.NameValueViewer(com.xk72.charles.gui.transaction.viewers.gen.NameValueViewer.COOKIES));
        viewers.add(new com.xk72.charles.gui.transaction.viewers.json.JsonTextViewer());
        return viewers;
    }

    /**
     * This is the same as the full request set without the raw viewer.
     */
    public static List getCompactRequestViewers() {
        List viewers = new ArrayList();
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.NameValueViewer(com.xk72.charles.gui.transaction.viewers.gen.NameValueViewer.HEADERS));
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.NameValueViewer(com.xk72.charles.gui.transaction.viewers.gen.NameValueViewer.QUERY));
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.NameValueViewer(com.xk72.charles.gui.transaction.viewers.gen.NameValueViewer.COOKIES));
        viewers.add(new com.xk72.charles.gui.transaction.viewers.json.JsonTextViewer());
        return viewers;
    }

    public static List getResponseViewers() {
        List viewers = new ArrayList();
        // TextViewer comes first, so it is the default tab when this list is passed as the
        // response side.
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.TextViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.HexViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.NameValueViewer(com.xk72.charles.gui.transaction.viewers.gen.NameValueViewer.FORM));
        // If the XML viewer classes cannot be loaded, the error is swallowed and the list
        // continues without them. If only the second constructor fails, the tree viewer stays in
        // the list.
        try {
            viewers.add(new com.xk72.charles.gui.transaction.viewers.xml.XmlTreeViewer());
            viewers.add(new com.xk72.charles.gui.transaction.viewers.xml.XmlTextViewer());
        } catch (NoClassDefFoundError ex) {}
        // The AMF, image, SWF and JSON viewers follow. Which of them get tabs for a given
        // transaction depends on each viewer's accepts check in TransactionViewerTabs.
        viewers.add(new com.xk72.charles.gui.transaction.viewers.amf.AMFBodyViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.amf.AMFSummaryBodyViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.amf.AMFObjectViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.ImageViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.SWFBodyViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.json.JsonRawViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.json.JSONRPCBodyViewer());

        return viewers;
    }

    /**
     * Builds the same viewers, in the same order and with the same XML fallback, as
     * getResponseViewers.
     */
    public static List getExtendedResponseViewers() {
        List viewers = new ArrayList();
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.TextViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.HexViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.NameValueViewer(com.xk72.charles.gui.transaction.viewers.gen.NameValueViewer.FORM));
        try {
            viewers.add(new com.xk72.charles.gui.transaction.viewers.xml.XmlTreeViewer());
            viewers.add(new com.xk72.charles.gui.transaction.viewers.xml.XmlTextViewer());
        } catch (NoClassDefFoundError ex) {}
        viewers.add(new com.xk72.charles.gui.transaction.viewers.amf.AMFBodyViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.amf.AMFSummaryBodyViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.amf.AMFObjectViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.ImageViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.SWFBodyViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.json.JsonRawViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.json.JSONRPCBodyViewer());

        return viewers;
    }

    /**
     * Editor lists follow the same rules as the viewer lists: new instances on every call, and
     * list order is tab order.
     */
    public static List getRequestEditors() {
        List editors = new ArrayList();
        editors.add(new com.xk72.charles.gui.transaction.editors.HeadersEditor());
        editors.add(new com.xk72.charles.gui.transaction.editors.URLEditor());
        editors.add(new com.xk72.charles.gui.transaction.editors.URLEncodedQueryEditor());
        return editors;
    }

    /**
     * Text editing comes first, then URL-encoded body and AMF body editors.
     */
    public static List getResponseEditors() {
        List editors = new ArrayList();
        editors.add(new com.xk72.charles.gui.transaction.editors.TextEditor());
        editors.add(new com.xk72.charles.gui.transaction.editors.URLEncodedBodyEditor());
        editors.add(new com.xk72.charles.gui.transaction.editors.amf.AMFBodyEditor());
        return editors;
    }
    
    /**
     * Returns a one-element list holding a new URL editor.
     */
    public static List getDefaultEditor() {
        ArrayList editors = new ArrayList();
        editors.add(new com.xk72.charles.gui.transaction.editors.URLEditor());
        return editors;
    }

    /**
     * Builds the same editors, in the same order, as getResponseEditors.
     */
    public static List getAlternateResponseEditors() {
        List editors = new ArrayList();
        editors.add(new com.xk72.charles.gui.transaction.editors.TextEditor());
        editors.add(new com.xk72.charles.gui.transaction.editors.URLEncodedBodyEditor());
        editors.add(new com.xk72.charles.gui.transaction.editors.amf.AMFBodyEditor());
        return editors;
    }
    
}
