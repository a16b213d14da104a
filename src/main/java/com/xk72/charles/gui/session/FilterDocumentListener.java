/*
 * Document listener that calls SessionFrame.layoutLater on every kind of edit to the filter text,
 * whether insert, removal or attribute change.
 */
package com.xk72.charles.gui.session;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FilterDocumentListener implements DocumentListener {
    private SessionFrame frame;

    FilterDocumentListener(SessionFrame frame) {
        this.frame = frame;
    }

    public final void changedUpdate(DocumentEvent e) {
        SessionFrame.layoutLater(frame);
    }

    public final void insertUpdate(DocumentEvent e) {
        SessionFrame.layoutLater(frame);
    }

    public final void removeUpdate(DocumentEvent e) {
        SessionFrame.layoutLater(frame);
    }
}
