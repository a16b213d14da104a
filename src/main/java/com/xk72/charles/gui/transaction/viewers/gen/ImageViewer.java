/*
 * Offered when the content type, taken from the selected header and the transaction's path, starts
 * with "image/" and a body is present. setContent decodes the bytes with ImageIcon and shows them
 * in a label, or shows a message when decoding fails.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.viewers.support.AbstractScrollViewer;
import com.xk72.charles.lib.BodyCodec;
import com.xk72.charles.model.Transaction;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * An image body drawn as the image.
 */
public final class ImageViewer extends AbstractScrollViewer {

    public String getName() {
        return "Image";
    }

    public boolean accepts(Transaction transaction, int flags) {
        // Taking the path into account as well as the header lets a body be recognised as an image
        // through its path.
        String type = BodyCodec.getContentTypeForPath(selectHeader(transaction, flags), transaction.getPath());
        return type != null && type.startsWith("image/") && hasBody(transaction, flags);
    }

    public void setContent(Transaction transaction, int flags) {
        ImageIcon image = new ImageIcon(getBody(transaction, flags));
        // ImageIcon does not throw on bytes it cannot decode; it reports a width of -1, which this
        // check catches.
        if (image.getIconWidth() <= 0) {
            showMessage("The image could not be decoded.");
        } else {
            setView(new JLabel(image));
        }
    }
}
