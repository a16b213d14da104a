/*
 * Simple filter tool that installs a NoCachingFilter, with its name, blurb and help from the
 * tools.NoCaching bundle keys and Shift plus the platform menu key plus N as its shortcut.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class NoCachingTool extends AbstractSimpleFilterTool {

    private static int PRIORITY = 100;

    public NoCachingTool(CharlesContext ctx) {
        super(ctx.getBundle().getString("tools.NoCaching.name"), ctx);
    }

    public KeyStroke getAccelerator() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK);
    }

    protected CharlesToolFilter newFilter() {
        return new NoCachingFilter(this);
    }

    protected String getBlurb() {
        return ctx.getBundle().getString("tools.NoCaching.blurb");
    }

    protected String getHelp() {
        return ctx.getBundle().getString("tools.NoCaching.help");
    }

}
