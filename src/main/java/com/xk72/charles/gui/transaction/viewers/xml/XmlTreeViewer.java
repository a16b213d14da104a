/*
 * Shows an XML body as an expandable tree table. show wraps the root element in the model and
 * opens the top rows. The model lists each element's attributes first and then its child elements,
 * building that list once per element and caching it, so childAt and countChildren agree on
 * indices. Elements without child elements show their trimmed text as the value and the others
 * show none; text, comments and other node kinds never appear as rows.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.support.EditableValue;
import com.xk72.charles.gui.transaction.viewers.support.ObjectTreeTableModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML body as a tree of elements with their attributes; elements without child elements show
 * their text as the value.
 */
public final class XmlTreeViewer extends AbstractXmlViewer {

    public String getName() {
        return "XML";
    }

    protected void show(Document document) {
        JTreeTable table = new JTreeTable(new XmlTreeModel(document.getDocumentElement())) {
            public void doLayout() {
                // On every layout pass, columns 0 and 1 are sized by TableUtils before column 2 is
                // given the remaining width.
                TableUtils.sizeColumn(this, 0, 5);
                TableUtils.sizeColumn(this, 1, 5);
                TableUtils.fillColumn(this, 2);
                super.doLayout();
            }
        };
        table.getTree().setCellRenderer(new CharlesTreeCellRenderer());
        // Walks from the higher row down so that expanding a row never shifts the index of the
        // rows still to be expanded, which lie above it; with fewer than two rows only the rows
        // present are expanded.
        for (int row = Math.min(table.getTree().getRowCount(), 2) - 1; row >= 0; row--) {
            table.getTree().expandRow(row);
        }
        TableUtils.setFillWidth(table, true);
        setView(table);
    }

    private static final class XmlTreeModel extends ObjectTreeTableModel {
        // The tree keeps the nodes it was given, so each element's children are made once.
        private final Map cache = new HashMap();

        XmlTreeModel(Element root) {
            super(new EditableValue(root.getTagName(), root));
        }

        /**
         * The attributes, then the child elements.
         */
        private List children(Element element) {
            List children = (List) cache.get(element);
            if (children != null) {
                return children;
            }
            children = new ArrayList();
            // The list is cached before it is filled, but it is complete before this method
            // returns, so later calls always get the full list.
            cache.put(element, children);
            NamedNodeMap attributes = element.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                // Attribute rows hold a plain string value and the type "Attribute"; they are not
                // Elements, so childAt and countChildren give them no children.
                children.add(new EditableValue(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue(), "Attribute", null));
            }
            NodeList nodes = element.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                // Only element nodes become rows; text, comments and processing instructions are
                // skipped.
                if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    children.add(new EditableValue(((Element) nodes.item(i)).getTagName(), nodes.item(i)));
                }
            }
            return children;
        }

        /**
         * Rescanned on every call; unlike the children lists, this result is not cached.
         */
        private static boolean hasChildElements(Element element) {
            NodeList nodes = element.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    return true;
                }
            }
            return false;
        }

        protected Object childAt(Object parent, int index) {
            return parent instanceof Element ? children((Element) parent).get(index) : null;
        }

        protected int countChildren(Object parent) {
            return parent instanceof Element ? children((Element) parent).size() : 0;
        }

        protected String describeType(Object value) {
            return value instanceof Element ? "Element" : super.describeType(value);
        }

        protected Object formatValue(Object value) {
            if (value instanceof Element) {
                // For <a><b>x</b></a>, a shows no value and b shows "x"; text beside child
                // elements, such as "hi" in <p>hi <b>x</b></p>, appears in no row.
                return hasChildElements((Element) value) ? null : ((Element) value).getTextContent().trim();
            }
            return super.formatValue(value);
        }
    }
}
