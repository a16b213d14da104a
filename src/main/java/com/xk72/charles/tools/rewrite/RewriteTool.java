package com.xk72.charles.tools.rewrite;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.lib.ExportFileFilter;
import com.xk72.charles.gui.lib.FileChoosers;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.AbstractFilterTool;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.charles.tools.lib.ToolSettingsPanelAction;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;

public class RewriteTool extends AbstractFilterTool {
    public static void main(String[] args) {
        CharlesContext proxy = CharlesContext.testInstance();
        RewriteTool tool = new RewriteTool(proxy);
        SettingsDialog d = new SettingsDialog((Frame) null, "Rewrite Headers", tool.getSettingsPanel(), proxy);
        d.setVisible(true);
    }

    private static JFileChooser createFileChooser() {
        JFileChooser jfc = FileChoosers.create();
        ExportFileFilter f = new ExportFileFilter();
        f.setExtension("xml");
        f.setDescription("Rewrite Set XML Files");
        jfc.addChoosableFileFilter(f);
        return jfc;
    }

    static RewriteSet[] loadSets(File f) {
        try {
            XMLDecoder dec = new XMLDecoder(new BufferedInputStream(new FileInputStream(f)));
            RewriteSet[] rules = (RewriteSet[]) dec.readObject();
            dec.close();
            return rules;
        } catch (Exception e) {
            System.err.println(e);
            return null;
        }
    }

    static boolean saveSets(RewriteSet[] sets, File f) {
        try {
            XMLEncoder enc = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(f)));
            enc.writeObject(sets);
            enc.close();
            return true;
        } catch (Exception e) {
            System.err.println(e);
            return false;
        }
    }

    public RewriteTool(CharlesContext proxy) {
        super(proxy.getBundle().getString("tools.Rewrite.name"), proxy);
    }

    public Action getAction() {
        if (this.action == null) {
            this.action = new ToolSettingsPanelAction(this, true);
        }
        return this.action;
    }

    public KeyStroke getAccelerator() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK);
    }

    public SettingsPanel getSettingsPanel() {
        return new MySettingsPanel(this, this.ctx, this.getName());
    }

    public boolean hasSettingsPanel() {
        return true;
    }

    protected Configuration newConfiguration() {
        return new RewriteConfiguration();
    }

    protected CharlesToolFilter newFilter() {
        return new RewriteFilter();
    }

    static JFileChooser access$400(RewriteTool tool) {
        return createFileChooser();
    }

    static RewriteSet[] access$500(RewriteTool tool, File f) {
        return loadSets(f);
    }

    static boolean access$600(RewriteTool tool, RewriteSet[] sets, File f) {
        return saveSets(sets, f);
    }
}
