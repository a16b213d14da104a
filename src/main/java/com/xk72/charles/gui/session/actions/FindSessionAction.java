/*
 * Opens a find dialog, building it on first use and reusing it afterwards.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.find.FindDialog;
import com.xk72.charles.gui.lib.CharlesAction;

import java.awt.event.ActionEvent;

public class FindSessionAction extends CharlesAction {

	/**
	 * The field is static, so every instance of this action shows the same dialog, owned by the
	 * main frame.
	 */
	private static FindDialog findDialog = null;

	public FindSessionAction() {
		super("Find...", "Find text in the current Session");
	}

	public void actionPerformed(ActionEvent e) {
		if (findDialog == null) {
			findDialog = new FindDialog(CharlesFrame.getInstance());
		}
		findDialog.setVisible(true);
	}
}
