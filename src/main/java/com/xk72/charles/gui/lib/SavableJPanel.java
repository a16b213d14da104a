package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.ActionSwitchboard;

import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * A tab whose contents can be saved to a file; closing it with unsaved changes asks first.
 */
public abstract class SavableJPanel extends TabPane {

    private boolean dirty;
    private File file;
    private Action saveAction;
    private Action saveAsAction;
    private Action closeAction;

    public SavableJPanel(String title) {
        super(title);
        // The guard can veto closing while there are unsaved changes.
        addVetoableChangeListener(new UnsavedChangesGuard(this));
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    protected boolean isPromptToSave() {
        return true;
    }

    /**
     * Asks for a file when saveAs is set or there is none yet. False when the user cancels or
     * writing fails.
     */
    public boolean save(boolean saveAs) {
        File target = getFile();
        if (saveAs || target == null) {
            JFileChooser chooser = fileChooser();
            // An existing file is preselected, so Save As starts from the current name and folder.
            if (target != null)
                chooser.setSelectedFile(target);
            if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
                return false;
            // approveFile may change the chosen file; the adjusted file is the one written and
            // remembered.
            target = approveFile(chooser.getSelectedFile());
        }
        try {
            // A false result means the subclass has already dealt with the failure. No message is
            // shown, and the file and dirty flag stay unchanged.
            if (!saveToFile(target))
                return false;
        } catch (IOException e) {
            // Write errors are reported here and leave the pane dirty with its file unchanged.
            JOptionPane.showMessageDialog(this, "Could not save " + target + ": " + e.getMessage(), "Save Failed", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The file and dirty flag change only after a successful write.
        setFile(target);
        setDirty(false);
        return true;
    }

    /**
     * Called when the pane is about to close; false keeps it open.
     */
    protected boolean close() {
        return true;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Action getSaveAction() {
        return saveAction;
    }

    public void setSaveAction(Action saveAction) {
        this.saveAction = saveAction;
    }

    public void setSaveAsAction(Action saveAsAction) {
        this.saveAsAction = saveAsAction;
    }

    public void setCloseAction(Action closeAction) {
        this.closeAction = closeAction;
    }

    /**
     * Points the switchboard's Close, Save and Save As slots at this pane's actions.
     */
    public void switchActions(ActionSwitchboard switchboard) {
        // A pane that never set one of these actions passes null as that slot's delegate.
        switchboard.getAction("close").setDelegate(closeAction);
        switchboard.getAction("save").setDelegate(saveAction);
        switchboard.getAction("saveAs").setDelegate(saveAsAction);
    }

    protected abstract boolean saveToFile(File file) throws IOException;

    /**
     * Lets a subclass adjust the chosen file, e.g. add an extension.
     */
    protected File approveFile(File file) {
        return file;
    }

    protected JFileChooser fileChooser() {
        return FileChoosers.create();
    }
}
