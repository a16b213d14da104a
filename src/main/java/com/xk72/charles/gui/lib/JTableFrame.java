package com.xk72.charles.gui.lib;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Subclass of SavableJPanel which shows a table.
 */
public abstract class JTableFrame extends SavableJPanel {

  protected JTable table;

  public JTableFrame(String title) {
    super(title);
    // Called from the constructor before subclass fields are initialised, so overrides must not
    // rely on them.
    table = makeTable();
    add(new JScrollPane(table), BorderLayout.CENTER);

    setCloseAction(new AbstractAction("Close " + title) {
      public final void actionPerformed(ActionEvent event) {
        try {
          // A vetoed close, such as a cancelled save prompt, leaves the frame open.
          JTableFrame.this.setClosed(true);
        } catch (PropertyVetoException pve) {
          // nothing to do
        }
      }
    });
  }

  /**
   * Creates the table shown in this frame.
   */
  protected abstract JTable makeTable();

  /**
   * Saves to the given file.
   * By default, returns false.
   */
  protected boolean saveToFile(File file) {
    return false;
  }

}
