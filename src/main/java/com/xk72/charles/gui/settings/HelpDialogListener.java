/*
 * Shows a help window for the settings panel in view: the selected tab if the dialog has a tab
 * pane, or else panels[0]. The panel's help text becomes an HTML page styled by the bundle's
 * help.css entry. That page is shown read-only in a vertically scrolling text pane inside an
 * always-on-top, fixed-size HelpDialog centred on the settings dialog, and Escape closes it
 * through CloseHelpDialogAction.
 */
package com.xk72.charles.gui.settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

final class HelpDialogListener implements ActionListener {
    final SettingsDialog dialog;

    HelpDialogListener(SettingsDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        SettingsPanel panel = dialog.tabPane != null
                ? (SettingsPanel) dialog.tabPane.getSelectedComponent()
                : dialog.panels[0];
        String text = panel.getHelp();
        // Null and empty help both fall back to a fixed message, so the window never opens blank.
        if (text == null || text.length() == 0) {
            text = "No help is available.";
        }

        JDialog helpDialog = new HelpDialog(this, this.dialog, panel.getTitle() + " Help");

        helpDialog.getContentPane().setLayout(new BorderLayout());
        String html = "<html><head><style type='text/css'>" + this.dialog.ctx.getBundle().getString("help.css")
                + "</style></head><body>" + text + "</body></html>";

        JTextPane textPane = new JTextPane();
        textPane.setContentType("text/html");
        textPane.setText(html);
        textPane.setEditable(false);
        textPane.setPreferredSize(new Dimension(400, 10));
        textPane.setBorder(new EmptyBorder(10, 10, 10, 10));

        JScrollPane scroller = new JScrollPane(textPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroller.setBorder(null);

        helpDialog.getContentPane().add(scroller, BorderLayout.CENTER);
        // Binding on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Escape work
        // whichever child, such as the text pane, has focus.
        helpDialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        helpDialog.getRootPane().getActionMap().put("escape", new CloseHelpDialogAction(this, helpDialog));
        helpDialog.setAlwaysOnTop(true);
        helpDialog.setResizable(false);
        // pack runs after the content is added and before setLocationRelativeTo, so the centring
        // uses the final size.
        helpDialog.pack();
        helpDialog.setLocationRelativeTo(this.dialog);
        helpDialog.setVisible(true);
    }
}
