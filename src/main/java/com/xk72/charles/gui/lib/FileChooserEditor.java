/*
 * Table cell editor that shows a borderless button which opens a file chooser seeded with the
 * cell's current file. The table calls getTableCellEditorComponent, which stores the cell value
 * and returns the button. The button's action opens the dialog, replaces the stored file only on
 * approval, and then ends editing so the table reads getCellEditorValue.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Displays a button which displays a file chooser.
 */
public class FileChooserEditor extends AbstractCellEditor implements ActionListener, TableCellEditor {

  /**
   * File under edit: taken from the cell value, replaced when the dialog is approved, and returned
   * as the editor value; it can be null when the cell holds null.
   */
  private File currentFile;
  private JButton button;

  private int fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES;
  private String dialogTitle;
  private String approveButtonText;

  public FileChooserEditor() {
    this.button = new JButton();
    this.button.addActionListener(this);
    this.button.setBorderPainted(false);
  }

  public FileChooserEditor(int fileSelectionMode) {
    this();
    this.fileSelectionMode = fileSelectionMode;
  }

  public FileChooserEditor(int fileSelectionMode, String dialogTitle, String approveButtonText) {
    this();
    this.fileSelectionMode = fileSelectionMode;
    this.dialogTitle = dialogTitle;
    this.approveButtonText = approveButtonText;
  }

  /**
   * Editing is stopped even when the dialog is cancelled, so the table writes back the unchanged
   * currentFile.
   */
  public void actionPerformed(ActionEvent ae) {
    JFileChooser fc = FileChoosers.create();

    fc.setFileSelectionMode(fileSelectionMode);
    fc.setSelectedFile(currentFile);

    if (dialogTitle != null) {
      fc.setDialogTitle(dialogTitle);
    }
    if (approveButtonText != null) {
      fc.setApproveButtonText(approveButtonText);
    }

    int returnVal = fc.showOpenDialog(button);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      currentFile = fc.getSelectedFile();
    }

    // Fire the editingStopped() on the table
    fireEditingStopped();
  }

  public Object getCellEditorValue() {
    return currentFile;
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int columnIndex) {
    currentFile = (File)value;
    return button;
  }

  public int getFileSelectionMode() {
    return fileSelectionMode;
  }

  public void setFileSelectionMode(int fileSelectionMode) {
    this.fileSelectionMode = fileSelectionMode;
  }

}
