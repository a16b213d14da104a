/*
 * A modal dialog that asks for a registered name and a licence key. Register is handled by
 * RegisterButtonListener, and Cancel, Escape or CancelButtonListener dispose the dialog. Because
 * the dialog is modal and the constructor ends with setVisible(true), the constructor returns only
 * after the dialog closes.
 */
package com.xk72.charles.gui.frames;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class RegisterFrame extends JDialog {
    /**
     * These fields are package-visible so that RegisterButtonListener can read the entered text.
     */
    JTextField tName, tSerial;
    private JButton bRegister;
    private JButton bCancel;

    public RegisterFrame(Frame parent) {
        super(parent, true);
        setTitle("Register Charles");
        tName = new JTextField(20);
        tSerial = new JTextField(20);
        bRegister = new JButton("Register");
        bCancel = new JButton("Cancel");
        Container cp = getContentPane();
        // Uses two columns, a label column and a growing field column, and wraps after every two
        // components.
        cp.setLayout(new MigLayout("wrap,fill", "[label][fill,grow]"));
        cp.add(new JLabel("Registered Name:"));
        cp.add(tName);
        cp.add(new JLabel("Licence Key:"));
        cp.add(tSerial);
        // "split 2,span" puts both buttons in one centred cell on the last row. The cancel and ok
        // tags let MigLayout order them by platform convention.
        cp.add(bCancel, "tag cancel,split 2,span,center");
        cp.add(bRegister, "tag ok");
        bCancel.addActionListener(new CancelButtonListener(this));
        bRegister.addActionListener(new RegisterButtonListener(this));
        pack();
        // With a parent, the dialog opens 20 pixels right of and below the parent's corner; with
        // no parent, it keeps the default location.
        if (parent != null) {
            Point location = new Point(parent.getLocation());
            location.translate(20, 20);
            setLocation(location);
        }
        // Enter triggers Register, and Escape is bound below to dispose the dialog the same way
        // Cancel does.
        getRootPane().setDefaultButton(bRegister);
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
        getRootPane().getActionMap().put("escape", new AbstractAction() {
            public final void actionPerformed(ActionEvent event) {
                dispose();
            }
        });
        setVisible(true);
    }

    /**
     * Opens the dialog alone with no parent frame.
     */
    public static void main(String[] args) {
        new RegisterFrame(null);
    }
}
