/*
 * File chooser filter that accepts every directory, so the user can still move between folders,
 * and each file whose name ends with a dot plus the extension, ignoring case.
 */
package com.xk72.charles.gui.lib;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files with one extension.
 */
public class ExportFileFilter extends FileFilter {

    private String extension;
    private String description;

    public ExportFileFilter() {
    }

    public ExportFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    public boolean accept(File file) {
        // Example: extension "CSV" accepts "data.csv" and "DATA.Csv" but not "datacsv". The
        // extension must be set first, because the no-argument constructor leaves it null.
        return file.isDirectory() || file.getName().toLowerCase().endsWith("." + extension.toLowerCase());
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
