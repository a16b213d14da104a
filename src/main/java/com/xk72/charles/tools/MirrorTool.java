/*
 * Tool that installs a MirrorFilter, keeps a MirrorTool$MirrorConfiguration and offers a settings
 * panel. matchesSelectedLocation tests a location against the chosen patterns, or accepts
 * everything when selection is off. toSafeFileName turns URL text into a name that can be used as
 * a file path.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.lib.LocationMatcher;
import com.xk72.util.StringUtils;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.KeyStroke;

public class MirrorTool extends AbstractFilterTool {

    private static int PRIORITY = 200;

    private boolean _defaultsApplied;

    public MirrorTool(CharlesContext ctx) {
        super(ctx.getBundle().getString("tools.Mirror.name"), ctx);
    }

    public KeyStroke getAccelerator() {
        // Shift plus the platform menu key plus I.
        return KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK);
    }

    public SettingsPanel getSettingsPanel() {
        return new MirrorTool$MySettingsPanel(this, ctx, getName());
    }

    public boolean hasSettingsPanel() {
        return true;
    }

    protected CharlesToolFilter newFilter() {
        return new MirrorFilter(this);
    }

    /**
     * The first update turns the tool off when no save path is set, so it stays disabled until the
     * user enables it and sets a save path; a saved path keeps the saved enabled setting.
     */
    public void update() {
        MirrorTool$MirrorConfiguration conf = (MirrorTool$MirrorConfiguration) getConfiguration();
        if (!_defaultsApplied) {
            _defaultsApplied = true;
            if (conf.getSavePath() == null) {
                conf.setToolEnabled(false);
            }
        }
        super.update();
    }

    protected Configuration newConfiguration() {
        return new MirrorTool$MirrorConfiguration();
    }

    /**
     * When selected locations are switched off, every location matches.
     */
    protected final boolean matchesSelectedLocation(String protocol, String host, int port, String path) {
        com.xk72.charles.tools.lib.SelectedHostsToolConfiguration conf = (com.xk72.charles.tools.lib.SelectedHostsToolConfiguration) getConfiguration();
        if (conf.isUseSelectedLocations()) {
            return LocationMatcher.matches(protocol, host, port, path, conf.getLocations().getLocationPatterns());
        }
        else {
            return true;
        }
    }

    /**
     * Percent-encodes ? \ : * " < > | and path segments made only of dots. Slashes then become the
     * platform separator when realPath is true, or %2f otherwise, which keeps the whole name one
     * file. For example, "a/b:c?d" with realPath false gives "a%2fb%3ac%3fd".
     */
    public static String toSafeFileName(String name, boolean realPath) {
        name = StringUtils.replace(name, "?", "%3f");
        name = StringUtils.replace(name, "\\", "%5c");
        name = StringUtils.replace(name, ":", "%3a");
        name = StringUtils.replace(name, "*", "%2a");
        name = StringUtils.replace(name, "\"", "%22");
        name = StringUtils.replace(name, "<", "%3c");
        name = StringUtils.replace(name, ">", "%3e");
        name = StringUtils.replace(name, "|", "%7c");
        // Must run before the slashes are replaced, since segments are found by splitting on '/'.
        name = encodeDotSegments(name);
        if (realPath) {
            name = StringUtils.replace(name, "/", File.separator);
        }
        else {
            name = StringUtils.replace(name, "/", "%2f");
        }
        return name;
    }

    /**
     * Rewrites each segment that holds only dots and spaces (the dots are turned to spaces so trim
     * empties it), so "a/../b" becomes "a/%2e%2e/b". Empty segments from "//" are kept as they
     * are.
     */
    private static String encodeDotSegments(String name) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        while (true) {
            int end = name.indexOf('/', start);
            String segment = end < 0 ? name.substring(start) : name.substring(start, end);
            if (segment.length() > 0 && segment.replace('.', ' ').trim().length() == 0) {
                segment = StringUtils.replace(segment, ".", "%2e");
            }
            sb.append(segment);
            if (end < 0) {
                break;
            }
            sb.append('/');
            start = end + 1;
        }
        return sb.toString();
    }

}
