/*
 * Settings panel for the access control IP ranges. It shows the ranges in a table with add and
 * remove controls and, on save, writes the edited ranges back to the access control configuration
 * and asks the proxy manager to apply them.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.AccessControlConfiguration;
import com.xk72.charles.gui.lib.SwingFactory;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;

import javax.swing.JTable;

public class ACLSettingsPanel extends SettingsPanel
{
    private ACLSettingsPanel$ACLTableModel aclTableModel;

    public ACLSettingsPanel(CharlesContext ctx)
    {
        super(ctx, "Access Control");

        setLayout(SwingFactory.createPanelLayout());

        AccessControlConfiguration config = ctx.getConfiguration().getAccessControlConfiguration();

        aclTableModel = new ACLSettingsPanel$ACLTableModel(this, config.getIpRanges());
        // The helper builds the table and its add/remove controls around the model; its getPanel
        // supplies the component added to this panel.
        AddRemoveTableHelper helper = new AddRemoveTableHelper(aclTableModel);
        // New rows are inserted at the top.
        helper.setInsertIndex(0);
        JTable table = helper.getTable();
        table.setShowGrid(true);
        helper.setLabel("This access control list determines who can use this Charles instance. The localhost (this machine) is always included. The default access control list is empty, meaning that no one can use Charles except from this computer.\n\nIf you would like to enable other machines to connect to this Charles instance enter IP addresses below, eg. 192.168.2.35. You can also specify subnets, eg. 192.168.2.0/24");

        add(helper.getPanel());
    }

    /**
     * Opens the panel against a test context so it can be tried on its own.
     */
    public static void main(String[] args)
    {
        new ACLSettingsPanel(CharlesContext.testInstance()).test();
    }

    /**
     * The configuration is updated before applyAccessControlSettings is called, so that call sees
     * the new ranges. The method always reports success.
     */
    public boolean save()
    {
        ctx.getConfiguration().getAccessControlConfiguration().setIpRanges(aclTableModel.getRows());
        ctx.getProxyManager().applyAccessControlSettings();
        return true;
    }
}
