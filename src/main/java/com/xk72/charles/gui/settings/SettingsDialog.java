/*
 * Dialog that shows one or more settings panels, either alone or as tabs, with Cancel, an optional
 * Apply, OK and a Help button when any panel has help text. The UI is assembled on first show.
 * Saving runs preSave on every panel and stops at the first refusal or validation error. It then
 * runs save on every panel, optionally calls ctx.saveConfig, optionally closes, and notifies
 * change listeners. SubSettingsDialog is a modal variant that applies panel changes without
 * calling saveConfig.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.PackAwareJDialog;
import com.xk72.charles.gui.lib.SwingFactory;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * <p>Comment: dialog for showing {@link SettingsPanel SettingsPanels}</p>
 *
 */
public class SettingsDialog extends PackAwareJDialog
{
    /**
     * Modal variant for use over another dialog; OK applies panel changes but skips
     * ctx.saveConfig.
     */
    public static class SubSettingsDialog extends SettingsDialog
    {
        public SubSettingsDialog(Dialog owner, String title, SettingsPanel panel, CharlesContext ctx)
        {
            super(owner, title, panel, ctx);
            setSaveConfig(false);
            this.setModal(true);
        }

        public SubSettingsDialog(Component component, String title, SettingsPanel panel, CharlesContext ctx)
        {
            // The owner is the nearest Dialog ancestor of the component, or null if it has none.
            this((Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, component), title, panel, ctx);
        }
    }

    /**
     * Panels in tab order; the array must be non-empty by the first show, or buildUi throws.
     */
    SettingsPanel[] panels;
    CharlesContext ctx;
    /**
     * When false, a successful save applies panel changes without calling ctx.saveConfig.
     */
    private boolean saveConfig = true;
    /**
     * Read only while the UI is being built, so changing it after the first show has no effect.
     */
    private boolean showApply = false;
    /**
     * Created only when there are two or more panels, and null otherwise.
     */
    JTabbedPane tabPane;
    /**
     * Created lazily by addChangeListener, so it stays null until the first listener is added.
     */
    private EventListenerList listeners;

    public SettingsDialog(Frame owner, String title, SettingsPanel panel, CharlesContext ctx)
    {
        this(owner, title, new SettingsPanel[]{panel}, ctx);
    }

    public SettingsDialog(Dialog owner, String title, SettingsPanel panel, CharlesContext ctx)
    {
        this(owner, title, new SettingsPanel[]{panel}, ctx);
    }

    public SettingsDialog(Dialog owner, String title, SettingsPanel[] panels, CharlesContext ctx)
    {
        super(owner, title);
        this.panels = panels;
        this.ctx = ctx;
    }

    public SettingsDialog(Frame owner, String title, SettingsPanel[] panels, CharlesContext ctx)
    {
        super(owner, title);
        this.panels = panels;
        this.ctx = ctx;
    }

    /**
     * The UI is built on the first show rather than in the constructor, so setShowApply() and
     * setSaveConfig() called after construction still take effect.
     */
    @Override
    public void setVisible(boolean b)
    {
        if (b && getContentPane().getComponentCount() == 0)
            buildUi();
        super.setVisible(b);
    }

    /**
     * Synchronized together with removeChangeListener so that the lazily created list is made only
     * once.
     */
    public synchronized void addChangeListener(ChangeListener changeListener)
    {
        if (listeners == null)
        {
            listeners = new EventListenerList();
        }
        listeners.add(ChangeListener.class, changeListener);
    }

    public synchronized void removeChangeListener(ChangeListener changeListener)
    {
        if (listeners == null)
            return;
        listeners.remove(ChangeListener.class, changeListener);
    }

    private void buildUi()
    {
        getContentPane().setLayout(SwingFactory.createDialogLayout(null, false));
        // Checked at build time rather than in the constructor, so an empty or null array fails on
        // the first show.
        if (panels == null || panels.length == 0)
            throw new IllegalArgumentException("SettingsDialog must have at least one panel");
        if (panels.length == 1)
        {
            getContentPane().add(panels[0]);
        }
        else
        {
            tabPane = new JTabbedPane();
            for (int i = 0; i < panels.length; i++)
            {
                tabPane.add(panels[i].getTitle(), panels[i]);
            }
            getContentPane().add(tabPane);
        }

        JPanel bp = new JPanel(SwingFactory.createButtonBarLayout(null, false));
        JButton cancelButton = new JButton("Cancel");
        cancelButton.setRequestFocusEnabled(true);
        cancelButton.addActionListener(new CancelActionListener(this));
        bp.add(cancelButton, "tag cancel,split");

        if (showApply)
        {
            JButton applyButton = new JButton("Apply");
            applyButton.setRequestFocusEnabled(true);
            applyButton.addActionListener(new ApplyActionListener(this));
            bp.add(applyButton, "tag apply");
        }

        JButton okButton = new JButton("OK");
        okButton.setRequestFocusEnabled(true);
        // Pressing Enter triggers OK.
        getRootPane().setDefaultButton(okButton);
        okButton.addActionListener(new SettingsSaveListener(this));
        bp.add(okButton, "tag ok");

        // Help is offered if at least one panel returns non-empty help text; the search stops at
        // the first such panel.
        boolean foundHelp = false;
        for (int i = 0; i < panels.length; i++)
        {
            if (panels[i].getHelp() != null && panels[i].getHelp().length() > 0)
            {
                foundHelp = true;
                break;
            }
        }
        if (foundHelp)
        {
            addHelpButton(bp);
        }

        getContentPane().add(bp);

        // Escape disposes the dialog without running any save.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
        getRootPane().getActionMap().put("escape", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                closeDialog();
            }
        });

        // pack comes after all components are added so the size covers them, and centring must
        // follow pack because it depends on that final size.
        setResizable(false);
        pack();
        setLocationRelativeTo(getOwner());
    }

    private void addHelpButton(JPanel bp)
    {
        JButton helpButton = new JButton("Help");
        helpButton.putClientProperty("Quaqua.Button.style", "help");
        bp.add(helpButton, "tag help");
        helpButton.addActionListener(new HelpDialogListener(this));

        if (panels.length == 1)
        {
            helpButton.setEnabled(panels[0].getHelp() != null);
        }
        else
        {
            // With tabs, a listener that is given the button is attached to tab changes.
            tabPane.addChangeListener(new HelpButtonStateListener(this, helpButton));
        }
    }

    protected boolean save(boolean closeDialog)
    {
        try
        {
            for (int i = 0; i < panels.length; i++)
            {
                try
                {
                    // A false from preSave aborts quietly, and no panel has saved anything yet.
                    if (!panels[i].preSave())
                        return false;
                }
                catch (SettingsException e)
                {
                    // With a field name, the text reads, for example, "Max Requests: Value must be
                    // empty or greater than 0.", and the dialog title is the panel title plus "
                    // Error".
                    String errorMsg = (e.getField() != null ? (e.getField() + ": ") : "") + e.getMessage();
                    JOptionPane.showMessageDialog(SettingsDialog.this, errorMsg, panels[i].getTitle() + " Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            for (int i = 0; i < panels.length; i++)
            {
                // A false from save stops the loop, but panels before it have already written
                // their changes, and no change event fires.
                if (!panels[i].save())
                    return false;
            }
            if (saveConfig)
            {
                ctx.saveConfig();
            }
            // The change event fires after closing, and also when closeDialog is false and the
            // dialog stays open.
            if (closeDialog)
                closeDialog();
            fireChangeEvent(new ChangeEvent(this));
            return true;
        }
        catch (RuntimeException e)
        {
            // Any runtime failure in preSave, save or saveConfig is printed and shown, and the
            // method reports false.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e, "Charles Settings", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    private void fireChangeEvent(ChangeEvent evt)
    {
        if (listeners != null)
        {
            // The listeners are taken as an array before any are called.
            EventListener l[] = listeners.getListeners(ChangeListener.class);
            for (int i = 0; i < l.length; i++)
                ((ChangeListener) l[i]).stateChanged(evt);
        }
    }

    private void closeDialog()
    {
        this.dispose();
    }

    public boolean isSaveConfig()
    {
        return saveConfig;
    }

    public void setSaveConfig(boolean saveConfig)
    {
        this.saveConfig = saveConfig;
    }

    public boolean isShowApply()
    {
        return showApply;
    }

    public void setShowApply(boolean showApply)
    {
        this.showApply = showApply;
    }
}
