/*
 * Builds the Edit menu with Cut, Copy, Paste, Select All and Find, plus Preferences on platforms
 * other than Mac OS X. Each item gets a mnemonic and an accelerator on the platform menu shortcut
 * key. When javax.swing.TransferHandler can be loaded, the clipboard commands come from it,
 * wrapped in PermanentFocusAction so they act on the permanently focused component. Otherwise the
 * DefaultEditorKit text actions are used. Find and Preferences are actions owned by the
 * CharlesFrame passed in.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.macosx.MacOSXPlatform;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.text.DefaultEditorKit;

public class EditMenu extends JMenu {

    /**
     * Probes by loading the class rather than by reading a version number. Any Throwable,
     * including a linkage error, yields false, so the older editor-kit actions are chosen.
     */
    private static boolean isTransferHandlerAvailable() {
        try {
            Class.forName("javax.swing.TransferHandler");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public EditMenu(String text, final CharlesFrame frame) {
        super(text);
        Action action;
        JMenuItem item;

        boolean isJdk13 = !isTransferHandlerAvailable();

        if (!isJdk13) {
            action = new PermanentFocusAction(TransferHandler.getCutAction());
        } else {
            action = new DefaultEditorKit.CutAction();
        }
        // The name is set here because the menu item takes its text from Action.NAME, and the
        // PermanentFocusAction wrapper is built without one.
        action.putValue(Action.NAME, "Cut");
        item = add(action);
        item.setMnemonic('u');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        if (!isJdk13) {
            action = new PermanentFocusAction(TransferHandler.getCopyAction());
        } else {
            action = new DefaultEditorKit.CopyAction();
        }
        action.putValue(Action.NAME, "Copy");
        item = add(action);
        item.setMnemonic('c');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        if (!isJdk13) {
            action = new PermanentFocusAction(TransferHandler.getPasteAction());
        } else {
            action = new DefaultEditorKit.PasteAction();
        }
        action.putValue(Action.NAME, "Paste");
        item = add(action);
        item.setMnemonic('p');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        // Select All is taken from a fresh DefaultEditorKit's action list. Its label is set on the
        // item, so the action's own NAME is left unchanged.
        action = findEditorAction(DefaultEditorKit.selectAllAction);
        item = add(action);
        item.setText("Select All");
        item.setMnemonic('s');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        addSeparator();

        item = add(frame.getActionSwitchboard().findAction);
        item.setMnemonic('f');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        // Preferences and its separator are added only when Mac OS X platform support reports
        // itself unavailable.
        if (!MacOSXPlatform.isAvailable()) {
            addSeparator();

            item = add(frame.preferencesAction);
            item.setMnemonic('p');
            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }
    }

    /**
     * Scans the kit's actions for one whose Action.NAME equals the given name and returns the
     * first match. It returns null when none matches.
     */
    private static Action findEditorAction(String actionName) {
        DefaultEditorKit editorKit = new DefaultEditorKit();
        Action actionsArray[] = editorKit.getActions();
        for (int i = 0; i < actionsArray.length; i++) {
            if (actionsArray[i].getValue(Action.NAME).equals(actionName))
                return actionsArray[i];
        }
        return null;
    }
}
