/*
 * Base for viewers of AMF bodies: accepts a request or response only when the selected part's
 * content type is exactly the AMF type held in amfContentType. Subclasses supply the display logic
 * and may replace this check with their own content type.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.charles.gui.transaction.viewers.support.AbstractScrollViewer;
import com.xk72.charles.lib.BodyCodec;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ContentEncoding;

public abstract class AMFContentViewer extends AbstractScrollViewer {
	private static String amfContentType = "application/x-amf";

	public boolean accepts(Transaction transaction, int requestOrResponse) {
		ContentEncoding enc = selectHeader(transaction, requestOrResponse);

		// A missing encoding or a missing content type both end in false, so bodies without a type
		// are never claimed.
		if (enc != null) {
			String contentType = BodyCodec.getContentType(enc);
			if (contentType != null && contentType.equals(amfContentType)) {
				return true;
			}
		}
		return false;
	}
}
