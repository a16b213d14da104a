/*
 * Builds the File menu from actions owned elsewhere. New session and quit come from the
 * CharlesFrame, open and import from its file manager, and clear, close, save, save-as and export
 * from its action switchboard. Separators group the items, and each item has a mnemonic. All items
 * except import and export also get an accelerator built from the platform menu shortcut key, so
 * the same letters map to Command on Mac OS X and Control elsewhere.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.macosx.MacOSXPlatform;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class FileMenu extends JMenu {

    public FileMenu(String title, CharlesFrame frame) {
        super(title);
        JMenuItem item;

        item = add(frame.newSessionAction);
        item.setMnemonic('n');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        item = add(frame.getFileManager().openAction);
        item.setMnemonic('o');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        addSeparator();

        item = add(frame.getActionSwitchboard().clearAction);
        item.setMnemonic('c');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        item = add(frame.getActionSwitchboard().closeAction);
        item.setMnemonic('l');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        addSeparator();

        item = add(frame.getActionSwitchboard().saveAction);
        item.setMnemonic('s');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        item = add(frame.getActionSwitchboard().saveAsAction);
        item.setMnemonic('a');
        // Save As shares the S key with Save and is told apart by the added Shift modifier, for
        // example Ctrl+Shift+S against Ctrl+S.
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.SHIFT_MASK));

        addSeparator();

        item = add(frame.getFileManager().importAction);
        item.setMnemonic('i');

        item = add(frame.getActionSwitchboard().exportAction);
        item.setMnemonic('x');

        // Quit and its separator are added only when Mac OS X platform support is unavailable.
        if (!MacOSXPlatform.isAvailable()) {
            addSeparator();

            item = add(frame.quitAction);
            item.setMnemonic('q');
            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }
    }
}
