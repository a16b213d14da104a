/*
 * Collects bytes written to a stream until a newline, then appends the whole line to the
 * LogFrame's text area with a timestamp and tab in front. This gives stream output the same line
 * format as LogFrame.println.
 */
package com.xk72.charles.gui.frames;

import java.io.OutputStream;
import java.util.Date;

final class LogOutputStream extends OutputStream {

    private StringBuffer buffer = new StringBuffer();
    private LogFrame logFrame;

    LogOutputStream(LogFrame frame) {
        super();
        logFrame = frame;
    }

    public final void write(int b) {
        buffer.append((char) b);
        if (b == '\n') {
            // The shared formatter is used under the same lock, since both streams write here.
            synchronized (logFrame.logPane) {
                // The newline is already in the buffer, so after the timestamp and tab go in
                // front, the appended text ends the line.
                buffer.insert(0, "\t");
                buffer.insert(0, logFrame.sdf.format(new java.util.Date()));
                logFrame.logPane.append(buffer.toString());
            }
            // Clearing the buffer after the append starts the next line empty. Text with no
            // trailing newline stays buffered and is not shown.
            buffer.setLength(0);
        }
    }
}
