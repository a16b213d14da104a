package com.xk72.charles.gui.transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds fresh viewer lists on each call, so every panel gets its own viewer instances.
 */
public final class TransactionViewerFactory {

    // actions
    public static List getRequestViewers() {
        List viewers = new ArrayList();
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.PrimaryRequestViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.FullRequestViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.SecondaryRequestViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.TertiaryRequestViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.json.JsonRequestViewer());
        return viewers;
    }

    public static List getCompactRequestViewers() {
        List viewers = new ArrayList();
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.PrimaryRequestViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.SecondaryRequestViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.TertiaryRequestViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.json.JsonRequestViewer());
        return viewers;
    }

    public static List getResponseViewers() {
        List viewers = new ArrayList();
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.PrimaryResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.SecondaryResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.TertiaryResponseViewer());
        // The XML viewers are left out when their classes cannot be loaded, and the list is built
        // without them.
        try {
            viewers.add(new com.xk72.charles.gui.transaction.viewers.xml.XmlResponseViewer());
            viewers.add(new com.xk72.charles.gui.transaction.viewers.xml.AlternateXmlResponseViewer());
        } catch (NoClassDefFoundError ex) {}
        // The order here sets the tab order and the tie-break order for selection and search.
        viewers.add(new com.xk72.charles.gui.transaction.viewers.amf.AmfResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.amf.SecondaryAmfResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.amf.AlternateAmfResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.GeneralResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.SupplementaryResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.json.JsonResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.json.AlternateJsonResponseViewer());
        // Also optional; a load failure here leaves out only this viewer.
        try {
            viewers.add(new com.xk72.charles.gui.transaction.viewers.xml.SupplementaryXmlResponseViewer());
        } catch (NoClassDefFoundError ex) {}
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.FinalResponseViewer());

        return viewers;
    }

    public static List getExtendedResponseViewers() {
        List viewers = new ArrayList();
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.PrimaryResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.SecondaryResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.TertiaryResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.ExtendedResponseViewer());
        // Same optional loading as in getResponseViewers.
        try {
            viewers.add(new com.xk72.charles.gui.transaction.viewers.xml.XmlResponseViewer());
            viewers.add(new com.xk72.charles.gui.transaction.viewers.xml.AlternateXmlResponseViewer());
        } catch (NoClassDefFoundError ex) {}
        viewers.add(new com.xk72.charles.gui.transaction.viewers.amf.AmfResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.amf.SecondaryAmfResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.amf.AlternateAmfResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.GeneralResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.SupplementaryResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.AdditionalResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.ExtraResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.json.JsonResponseViewer());
        viewers.add(new com.xk72.charles.gui.transaction.viewers.json.AlternateJsonResponseViewer());
        try {
            viewers.add(new com.xk72.charles.gui.transaction.viewers.xml.SupplementaryXmlResponseViewer());
        } catch (NoClassDefFoundError ex) {}
        viewers.add(new com.xk72.charles.gui.transaction.viewers.gen.FinalResponseViewer());

        return viewers;
    }

    public static List getRequestEditors() {
        List editors = new ArrayList();
        editors.add(new com.xk72.charles.gui.transaction.editors.RequestEditor());
        editors.add(new com.xk72.charles.gui.transaction.editors.DefaultRequestEditor());
        editors.add(new com.xk72.charles.gui.transaction.editors.AlternateRequestEditor());
        return editors;
    }

    public static List getResponseEditors() {
        List editors = new ArrayList();
        editors.add(new com.xk72.charles.gui.transaction.editors.ResponseEditor());
        editors.add(new com.xk72.charles.gui.transaction.editors.AlternateResponseEditor());
        editors.add(new com.xk72.charles.gui.transaction.editors.amf.AmfResponseEditor());
        return editors;
    }
    
    public static List getDefaultEditor() {
        ArrayList editors = new ArrayList();
        editors.add(new com.xk72.charles.gui.transaction.editors.DefaultRequestEditor());
        return editors;
    }

    public static List getAlternateResponseEditors() {
        List editors = new ArrayList();
        editors.add(new com.xk72.charles.gui.transaction.editors.ResponseEditor());
        editors.add(new com.xk72.charles.gui.transaction.editors.AlternateResponseEditor());
        editors.add(new com.xk72.charles.gui.transaction.editors.amf.AmfResponseEditor());
        return editors;
    }
    
}
