/*
 * Timer task whose run method passes the tool it was given to AutoSaveTool.autoSave each time the
 * timer fires it.
 */
package com.xk72.charles.tools;

import java.util.TimerTask;

final class AutoSaveTask extends TimerTask {

    private AutoSaveTool tool;

    AutoSaveTask(AutoSaveTool tool) {
        this.tool = tool;
    }

    public void run() {
        AutoSaveTool.autoSave(tool);
    }

}
