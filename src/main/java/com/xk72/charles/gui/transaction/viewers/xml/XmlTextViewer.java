/*
 * Shows an XML body as re-indented text. show normalizes the parsed Document, serializes it with
 * an identity Transformer set to indent, strips lines that hold only whitespace, and puts the
 * result into a single read-only text area that then becomes the view.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.ScrollControlledTextArea;

import java.io.StringWriter;

import javax.swing.JTextArea;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * An XML body re-indented as text.
 */
public final class XmlTextViewer extends AbstractXmlViewer {
    /**
     * One text area is reused for every transaction; each call to show replaces its whole text.
     */
    private final JTextArea textArea = new ScrollControlledTextArea();

    public XmlTextViewer() {
        textArea.setEditable(false);
        textArea.setTabSize(4);
    }

    public String getName() {
        return "XML Text";
    }

    protected void show(Document document) throws Exception {
        // Merges adjacent text nodes before serialization.
        document.normalizeDocument();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Asks for two spaces per nesting level, on transformers that honour this extension
        // property.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(out));
        // Whitespace-only text between elements would otherwise come out as blank lines.
        textArea.setText(out.toString().replaceAll("(?m)^[ \t]*\r?\n", ""));
        setView(textArea);
    }
}
