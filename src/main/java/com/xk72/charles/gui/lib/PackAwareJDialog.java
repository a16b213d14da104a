package com.xk72.charles.gui.lib;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Dialog that packs itself when first activated and then calls packed().
 */
public class PackAwareJDialog extends JDialog {

    public PackAwareJDialog(Frame owner, String title) {
        super(owner, title);
        // Packing waits for the first activation, so content added after construction counts
        // toward the size.
        addWindowListener(new PackOnActivateListener(this));
    }

    public PackAwareJDialog(Dialog owner, String title) {
        super(owner, title);
        addWindowListener(new PackOnActivateListener(this));
    }

    /**
     * Called once the dialog has been packed, e.g. to position it.
     */
    protected void packed() {
    }
}
