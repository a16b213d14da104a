package com.xk72.charles.gui.lib;

/**
 * Text area that shows new text from its start instead of scrolling to the end of it.
 */
public class ScrollControlledTextArea extends MyJTextArea {

    public ScrollControlledTextArea() {
        super();
    }

    public void setText(String text) {
        super.setText(text);
        // Moving the caret to 0 keeps the view at the top of the new text.
        setCaretPosition(0);
    }
}
