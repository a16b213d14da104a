/*
 * Adds a save directory to the selected-hosts configuration, and the tool counts as enabled only
 * when its flag is set and a path is present.
 */
package com.xk72.charles.tools;

public class MirrorTool$MirrorConfiguration extends com.xk72.charles.tools.lib.SelectedHostsToolConfiguration {

    private String _path;

    public boolean isToolEnabled() {
        return super.isToolEnabled() && _path != null;
    }

    public String getSavePath() {
        return _path;
    }

    public void setSavePath(String path) {
        // An empty path is stored as null, so clearing the field also makes isToolEnabled false.
        if (path != null && path.length() == 0) {
            path = null;
        }
        _path = path;
    }

}
