/*
 * Settings tab for the built-in web interface. It has an enable checkbox, an anonymous-access
 * checkbox and an editable table of users with usernames and passwords. The constructor wraps the
 * configured users in a table model driven by an add/remove helper, and one action listener built
 * with this panel is attached to both checkboxes. save writes both checkbox states and the model's
 * rows back to the remote-control configuration. The anonymous checkbox is greyed out while the
 * enable checkbox is cleared.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.RemoteControlConfiguration;
import com.xk72.charles.config.RemoteControlConfiguration.RemoteControlUser;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.SwingFactory;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class RemoteControlSettingsPanel extends SettingsPanel {

    /**
     * Two-column model over RemoteControlUser rows, with the username in column 0 and the password
     * in column 1, both editable as Strings.
     */
    class RemoteControlTableModel extends AbstractRowsTableModel<RemoteControlUser> {

        public RemoteControlTableModel(List<RemoteControlUser> initialUsers) {
            // Wrapping a new list means that adding or removing rows leaves the list passed in
            // unchanged.
            super(new ArrayList<RemoteControlUser>(initialUsers));
        }

        @SuppressWarnings("unused")
        public int getColumnCount() {
            return 2;
        }

        @SuppressWarnings("unused")
        public Object getValueAt(int row, int column) {
            // Any column other than 0 or 1 yields null.
            switch (column) {
                case 0:
                    return rows.get(row).getUsername();
                case 1:
                    return rows.get(row).getPassword();
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Class getColumnClass(int i) {
            return String.class;
        }

        @Override
        public String getColumnName(int i) {
            switch (i) {
                case 0:
                    return "Username";
                case 1:
                    return "Password";
            }
            return null;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            switch (column) {
                case 0:
                    return true;
                case 1:
                    return true;
            }
            return false;
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            // Row indexes past the end are ignored, as are columns other than 0 or 1; setDirty is
            // called only after a username or password has been stored.
            if (row < rows.size()) {
                switch (column) {
                    case 0:
                        // The cast assumes String values, which matches getColumnClass for every
                        // column.
                        rows.get(row).setUsername((String) aValue);
                        setDirty();
                        break;
                    case 1:
                        rows.get(row).setPassword((String) aValue);
                        setDirty();
                        break;
                }
            }
        }

        @Override
        public RemoteControlUser newRow() {
            // Rows added through the helper start as a RemoteControlUser made with the no-argument
            // constructor.
            return new RemoteControlUser();
        }

    }

    private JCheckBox bEnabled = new JCheckBox("Enable Web Interface");
    private JCheckBox bAllowAnonymous = new JCheckBox("Allow Anonymous Access");
    private ActionListener myEnabledActionListener;
    private AddRemoveTableHelper tUsers;
    private RemoteControlTableModel remoteControlTableModel;

    public RemoteControlSettingsPanel(CharlesContext ctx) {
        super(ctx, "Web Interface");

        myEnabledActionListener = new RemoteControlActionListener(this);

        RemoteControlConfiguration conf = ctx.getConfiguration().getRemoteControlConfiguration();

        remoteControlTableModel = new RemoteControlTableModel(conf.getUsers());
        bEnabled.setSelected(conf.isEnabled());
        bAllowAnonymous.setSelected(conf.isAllowAnonymous());
        tUsers = new AddRemoveTableHelper(remoteControlTableModel);
        tUsers.setInsertIndex(0);
        tUsers.getTable().setShowGrid(true);

        // Run once here so the anonymous checkbox's enabled state matches the loaded enable flag
        // before any click.
        updateAnonymousAccess();
        bEnabled.addActionListener(myEnabledActionListener);
        bAllowAnonymous.addActionListener(myEnabledActionListener);

        setLayout(SwingFactory.createPanelLayout());
        add(SwingFactory.createTextArea("The Web Interface lets you control Charles using your web browser. You can access " +
                "the Web Interface at http://control.charles/ when Charles is running. You can enable this " +
                "feature and configure access control below."));
        add(bEnabled);
        add(bAllowAnonymous);

        JPanel panel = tUsers.getPanel();

        panel.setBorder(SwingFactory.createTitledBorder("Users"));
        add(panel);
    }


    /**
     * Only the enabled state changes, so a selected anonymous option stays selected while it is
     * greyed out and is still saved.
     */
    final void updateAnonymousAccess() {
        boolean enabled = bEnabled.isSelected();
        bAllowAnonymous.setEnabled(enabled);
    }

    public boolean save() {
        RemoteControlConfiguration conf = ctx.getConfiguration().getRemoteControlConfiguration();

        conf.setEnabled(bEnabled.isSelected());
        conf.setAllowAnonymous(bAllowAnonymous.isSelected());
        // Stores the model's current rows, including any that were added or edited in the table.
        conf.setUsers(remoteControlTableModel.getRows());

        return true;
    }

}
