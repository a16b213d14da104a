package com.xk72.charles.gui.lib;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Makes file choosers that open in the folder the user last went to.
 */
public final class FileChoosers {

    /**
     * Shared by every chooser made here. It is null until a chooser changes folder, and null opens
     * the chooser's default folder.
     */
    private static File lastDirectory;

    private FileChoosers() {
    }

    public static JFileChooser create() {
        JFileChooser chooser = new JFileChooser(lastDirectory);
        chooser.addPropertyChangeListener(JFileChooser.DIRECTORY_CHANGED_PROPERTY, e -> lastDirectory = (File) e.getNewValue());
        return chooser;
    }
}
