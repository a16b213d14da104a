/*
 * A named thread whose body runs the frame's background task.
 */
package com.xk72.charles.gui;

final class FrameThread extends Thread {
    private CharlesFrame frame;

    FrameThread(CharlesFrame frame, String name) {
        super(name);
        this.frame = frame;
    }

    public final void run() {
        frame.runBackgroundTask();
    }
}
