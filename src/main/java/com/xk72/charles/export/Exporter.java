package com.xk72.charles.export;

import java.io.File;
import java.io.IOException;

/**
 * Writes a session's transactions to a file in some format.
 */
public interface Exporter {
    /**
     * Throws IOException when the file cannot be written.
     */
    void export(File file) throws IOException;
}
