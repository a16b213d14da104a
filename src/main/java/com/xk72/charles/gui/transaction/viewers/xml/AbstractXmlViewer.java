/*
 * Decides whether a transaction's body is XML and parses it into a DOM that subclasses render.
 * accepts checks the declared or path-guessed content type first and only then sniffs the body.
 * setContent builds a namespace-aware parser, parses the selected body and hands the Document to
 * show; any exception from building the parser, from parsing or from show goes to showParseError.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.viewers.support.AbstractScrollViewer;
import com.xk72.charles.lib.BodyCodec;
import com.xk72.charles.model.Transaction;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Viewers of XML bodies: an XML content type, or a body that starts with an XML declaration.
 */
abstract class AbstractXmlViewer extends AbstractScrollViewer {

    public boolean accepts(Transaction transaction, int flags) {
        if (!hasBody(transaction, flags)) {
            return false;
        }
        String type = BodyCodec.getContentTypeForPath(selectHeader(transaction, flags), transaction.getPath());
        // Header types come lower-cased from BodyCodec, so "Application/XML" matches as well; the
        // "+xml" suffix covers types such as "image/svg+xml".
        if (type != null && (type.equals("text/xml") || type.equals("application/xml") || type.endsWith("+xml"))) {
            return true;
        }
        byte[] body = getBody(transaction, flags);
        // Only the first 64 bytes are examined, decoded with the platform default charset;
        // trimming lets a declaration that follows leading blank lines still count.
        return new String(body, 0, Math.min(body.length, 64)).trim().startsWith("<?xml");
    }

    public void setContent(Transaction transaction, int flags) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // A body containing a DOCTYPE declaration then fails to parse and ends in
            // showParseError instead of show.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            show(factory.newDocumentBuilder().parse(new ByteArrayInputStream(getBody(transaction, flags))));
        } catch (Exception e) {
            showParseError(transaction, e);
        }
    }

    protected abstract void show(Document document) throws Exception;
}
