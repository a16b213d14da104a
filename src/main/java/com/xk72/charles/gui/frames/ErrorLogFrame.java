/*
 * A log panel titled "Error Log" that takes all its behaviour from LogFrame.
 */
package com.xk72.charles.gui.frames;

public class ErrorLogFrame extends LogFrame implements com.xk72.charles.gui.frames.FrameMarker {

    public ErrorLogFrame() {
        super("Error Log");
    }
}
