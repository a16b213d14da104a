/*
 * A read-only log panel that appends lines to a text area, each prefixed with a timestamp and a
 * tab. Lines come from println or, after attachToStdOutAndErr, from anything written to System.out
 * and System.err. The date formatter and text area are shared with LogOutputStream, and both
 * writers append under the text area's lock. The switchboard's clear action is pointed at this
 * panel so that it empties the text.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.gui.ActionSwitchboard;
import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.lib.TeeOutputStream;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LogFrame extends SavableJPanel {

    /**
     * SimpleDateFormat is not thread-safe, so every use of it here and in LogOutputStream happens
     * inside synchronized(logPane).
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    JTextArea logPane = new JTextArea();

    public LogFrame(String title) {
        super(title);
        logPane.setEditable(false);
        logPane.setTabSize(4);
        add(new JScrollPane(logPane), BorderLayout.CENTER);
        // If the close is vetoed, the exception is swallowed and the panel stays open.
        setCloseAction(new AbstractAction("Close " + title) {
            public final void actionPerformed(ActionEvent event) {
                try {
                    setClosed(true);
                }
                catch (PropertyVetoException e) {
                }
            }
        });
    }

    public void println(String line) {
        synchronized (logPane) {
            logPane.append(sdf.format(new Date()) + "\t" + line + "\n");
        }
    }

    /**
     * Each stream is teed, so output still reaches the previous stream as well as the log. stdout
     * and stderr get separate LogOutputStreams, so their partial lines are buffered apart.
     */
    public void attachToStdOutAndErr() {
        System.setOut(new PrintStream(new TeeOutputStream(System.out, new LogOutputStream(this))));
        System.setErr(new PrintStream(new TeeOutputStream(System.err, new LogOutputStream(this))));
    }

    protected boolean saveToFile(File f) {
        return false;
    }

    public void switchActions(ActionSwitchboard switchboard) {
        super.switchActions(switchboard);

        // Clear empties the whole text area; it does not remove single lines.
        switchboard.getAction("clear").setDelegate(new AbstractAction("Clear " + getTitle()) {
            public final void actionPerformed(ActionEvent event) {
                logPane.setText("");
            }
        });
    }
}
