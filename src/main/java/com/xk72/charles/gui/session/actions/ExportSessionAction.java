/*
 * Asks for a target file in a save dialog limited to CSV and HTTP trace filters. It then writes
 * the session with the exporter that matches the chosen filter's extension. The dialog is shown
 * again when the user declines to replace an existing file. An I/O failure is reported in an error
 * dialog.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.export.CsvExporter;
import com.xk72.charles.export.Exporter;
import com.xk72.charles.export.TraceExporter;
import com.xk72.charles.gui.lib.DialogParents;
import com.xk72.charles.gui.lib.ExportFileFilter;
import com.xk72.charles.gui.lib.FileChoosers;
import com.xk72.charles.model.Session;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ExportSessionAction extends AbstractAction {

	private Session session;
	/**
	 * These constants are also given to the filters as their extensions. export picks the exporter
	 * by comparing its type argument with them by identity.
	 */
	private static final String CSV_TYPE = "csv";
	private static final String TRACE_TYPE = "trace";

	public ExportSessionAction(Session session) {
		super("Export...");
		this.session = session;
	}

	public void actionPerformed(ActionEvent event) {
		JFileChooser fc = FileChoosers.create();
		// Turning off the accept-all filter leaves only the two export filters to choose from.
		fc.setAcceptAllFileFilterUsed(false);
		fc.addChoosableFileFilter(new ExportFileFilter(CSV_TYPE, "Comma Separated File"));
		fc.addChoosableFileFilter(new ExportFileFilter(TRACE_TYPE, "HTTP Trace File"));
		while (true) {
			int rc = fc.showSaveDialog(DialogParents.getParentComponent());
			if (rc == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				if (file != null) {
					// The chooser offers only the export filters.
					ExportFileFilter filter = (ExportFileFilter) fc.getFileFilter();
					String filename = file.getName();
					// A name with no dot gets the filter's extension: "log" becomes "log.csv"
					// under the CSV filter, while "log.txt" is kept as typed.
					if (filename.indexOf('.') == -1) {
						file = new File(file.getParentFile(), file.getName() + "." + filter.getExtension());
					}
					// n stays 0 when no file exists, which matches the index of "Replace", so a
					// new file is written without asking.
					int n = 0;
					if (file.exists()) {
						String[] answers = {"Replace", "Cancel"};
						n = JOptionPane.showOptionDialog(DialogParents.getParentComponent(),
								"A file named \"" + file.getName() + "\" already exists.",
								"Replace Existing File",
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.WARNING_MESSAGE,
								null,     //do not use a custom Icon
								answers,  //the titles of buttons
								answers[0]); //default button title
					}
					// Cancel (1) or a closed dialog (-1) skips the export and loops back to the
					// save dialog.
					if (n == 0) {
						try {
							export(session, file, filter.getExtension());
						} catch (IOException ioe) {
							JOptionPane.showMessageDialog(DialogParents.getParentComponent(), ioe, "Export Failed", JOptionPane.ERROR_MESSAGE);
						}
						// The loop ends after one export attempt, whether it succeeded or failed.
						break;
					}
				} else {
					break;
				}
			} else {
				break;
			}
		}
	}

	/**
	 * Any type other than the two constants raises an IOException, which the caller shows as a
	 * failed export.
	 */
	private static void export(Session session, File file, String type) throws IOException {
		Exporter exporter = null;
		if (type == CSV_TYPE) {
			exporter = new CsvExporter(session);
		} else if (type == TRACE_TYPE) {
			exporter = new TraceExporter(session);
		} else {
			throw new IOException("Unknown export type: " + type);
		}
		exporter.export(file);
	}
}
