/*
 * Viewer that decodes a body of the standalone AMF3 object content type and shows it as a
 * three-column tree table. setContent deserializes the stream, wraps the result as the root of an
 * AMFTreeModel, builds the table with an expansion handler, a reference click listener and the
 * cell renderer, then installs it as the view. Decoding failures are shown as a parse error
 * instead of a tree.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFDeserializer;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.lib.TreeExpansionHandler;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.support.EditableValue;
import com.xk72.charles.lib.BodyCodec;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ContentEncoding;

import java.io.InputStream;

public final class AMFObjectViewer extends AMFContentViewer {
	private JTreeTable objectTable;

	public final String getName() {
		return "AMF Object";
	}

	/**
	 * Replaces the inherited check, so this viewer claims only the AMF3 object type and not the
	 * general AMF type.
	 */
	public final boolean accepts(Transaction transaction, int requestOrResponse) {
		ContentEncoding enc = selectHeader(transaction, requestOrResponse);

		if (enc != null) {
			String contentType = BodyCodec.getContentType(enc);
			if (contentType != null && contentType.equals("application/x-amf3-object")) {
				return true;
			}
		}
		return false;
	}

	public final void setContent(Transaction transaction, int requestOrResponse) {
		InputStream inputStream = getBodyStream(transaction, requestOrResponse);

		if (inputStream != null) {
			try {
				AMFDeserializer deserializer = new AMFDeserializer();
				// The whole body is read as one AMF3 value; unlike full AMF messages it has no
				// headers or bodies.
				Object amfObject = deserializer.deserializeAMF3Object(inputStream);

				AMFTreeModel treeModel = new AMFTreeModel(new EditableValue("AMF Object", amfObject));

				objectTable = new AMFObjectTreeTable(this, treeModel);
				objectTable.getTree().addTreeExpansionListener(new TreeExpansionHandler());
				objectTable.getTree().expandRow(2);
				// The click listener gets the same model so it can look up where a referenced
				// object sits in this tree.
				objectTable.addMouseListener(new AMFReferenceClickListener(treeModel));

				objectTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());

				TableUtils.configureTable(objectTable, true);
				setView(objectTable);
			} catch (Throwable t) {
				showParseError(transaction, t);
			}
		} else {
			// With no body stream, any previous tree is removed instead of being left on screen.
			removeView();
		}
	}
}
