/*
 * Answers an exit confirmation request by asking the frame to exit with status 0, and returns the
 * frame's answer.
 */
package com.xk72.charles.gui;

import com.xk72.charles.ExitHandler;

final class ExitRequestHandler implements ExitHandler {
    private CharlesFrame frame;

    ExitRequestHandler(CharlesFrame frame) {
        this.frame = frame;
    }

    public final boolean confirmExit() {
        return frame.exit(0, true);
    }
}
