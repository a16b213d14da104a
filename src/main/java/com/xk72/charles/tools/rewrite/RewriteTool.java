/*
 * Defines the Rewrite tool for the host application: its name, shortcut, settings panel,
 * configuration type and filter. It also reads and writes rewrite set files for the import and
 * export actions. loadSets checks a file twice: first a SAX pass with SetFileCheck, which rejects
 * any element, attribute, class, method or property outside fixed lists. Only if that pass
 * succeeds is the file decoded with XMLDecoder. Failures are printed, and then loadSets returns
 * null and saveSets returns false.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.ExportFileFilter;
import com.xk72.charles.gui.lib.FileChoosers;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.lib.DefaultLocationPattern;
import com.xk72.charles.tools.AbstractFilterTool;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.charles.tools.lib.ToolSettingsPanelAction;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RewriteTool extends AbstractFilterTool {
    /**
     * Opens the settings dialog on its own, using a test context and no parent frame.
     */
    public static void main(String[] args) {
        CharlesContext ctx = CharlesContext.testInstance();
        RewriteTool tool = new RewriteTool(ctx);
        SettingsDialog d = new SettingsDialog((Frame) null, "Rewrite Headers", tool.getSettingsPanel(), ctx);
        d.setVisible(true);
    }

    /**
     * Both the import and the export dialogs use this chooser, which adds a filter for XML rewrite
     * set files.
     */
    static JFileChooser createFileChooser() {
        JFileChooser jfc = FileChoosers.create();
        ExportFileFilter f = new ExportFileFilter();
        f.setExtension("xml");
        f.setDescription("Rewrite Set XML Files");
        jfc.addChoosableFileFilter(f);
        return jfc;
    }

    /**
     * What saveSets writes: these classes, their properties, list adds and plain values. An imported
     * file may use nothing else, so decoding it builds rewrite sets and calls no other code.
     */
    private static final List SET_CLASSES = Arrays.asList(new Class[] {RewriteSet.class, RewriteRule.class,
            LocationPatternConfiguration.class, DefaultLocationPattern.class, ArrayList.class});
    /**
     * The element names that SetFileCheck accepts; any other tag fails the check.
     */
    private static final List SET_ELEMENTS = Arrays.asList(new String[] {"java", "array", "object", "void", "null",
            "string", "char", "boolean", "int", "long"});
    /**
     * The attributes accepted besides class, method and property, which have their own value
     * checks.
     */
    private static final List SET_ATTRIBUTES = Arrays.asList(new String[] {"version", "id", "idref", "index", "length", "code"});

    private static final class SetFileCheck extends DefaultHandler {
        /**
         * The set of allowed class names and the set of allowed property names, built once for
         * each check.
         */
        private final Set classes = new HashSet(), properties = new HashSet();

        SetFileCheck() throws Exception {
            for (int i = 0; i < SET_CLASSES.size(); i++) {
                Class c = (Class) SET_CLASSES.get(i);
                classes.add(c.getName());
                // Introspecting only up to Object leaves out the "class" property. The property
                // names of all listed classes go into one set, so a name allowed for one class is
                // accepted on any element.
                PropertyDescriptor[] pds = Introspector.getBeanInfo(c, Object.class).getPropertyDescriptors();
                for (int j = 0; j < pds.length; j++) {
                    properties.add(pds[j].getName());
                }
            }
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            boolean allowed = SET_ELEMENTS.contains(qName);
            // Checks each attribute in turn and stops at the first one that is not allowed.
            for (int i = 0; allowed && i < attributes.getLength(); i++) {
                String name = attributes.getQName(i), value = attributes.getValue(i);
                if (name.equals("class")) {
                    // A class attribute has to name a listed class, or be the root java element
                    // naming XMLDecoder, as XMLEncoder writes it. For example, object with class
                    // java.util.HashMap fails.
                    allowed = classes.contains(value) || qName.equals("java") && value.equals(XMLDecoder.class.getName());
                } else if (name.equals("method")) {
                    // XMLEncoder writes list entries as method="add", so that is the only method
                    // name accepted.
                    allowed = value.equals("add");
                } else if (name.equals("property")) {
                    allowed = properties.contains(value);
                } else {
                    // Any other attribute passes only if it is listed: for example id passes and
                    // field fails.
                    allowed = SET_ATTRIBUTES.contains(name);
                }
            }
            if (!allowed) {
                // Throwing stops the parse, and loadSets catches the exception and returns null.
                throw new SAXException("Not a rewrite set file: <" + qName + "> with its attributes is not allowed");
            }
        }
    }

    static RewriteSet[] loadSets(File f) {
        try {
            // The file is read into memory once, so the check and the decode both see exactly the
            // same bytes.
            byte[] xml = Files.readAllBytes(f.toPath());
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Turning on this parser feature makes any DOCTYPE fail the check, so DTDs and entity
            // declarations never reach either parse.
            spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            spf.newSAXParser().parse(new ByteArrayInputStream(xml), new SetFileCheck());
            // Decoding starts only after the SAX pass has finished without throwing.
            XMLDecoder dec = new XMLDecoder(new ByteArrayInputStream(xml));
            // If the root object is not a RewriteSet[], this cast throws and the catch below
            // returns null.
            RewriteSet[] sets = (RewriteSet[]) dec.readObject();
            dec.close();
            return sets;
        } catch (Exception e) {
            // Every failure is printed and gives null, which ImportRewriteSetsAction treats as
            // nothing to add.
            System.err.println(e);
            return null;
        }
    }

    static boolean saveSets(RewriteSet[] sets, File f) {
        try {
            // Closing the encoder writes out the buffered XML.
            XMLEncoder enc = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(f)));
            enc.writeObject(sets);
            enc.close();
            return true;
        } catch (Exception e) {
            System.err.println(e);
            return false;
        }
    }

    public RewriteTool(CharlesContext ctx) {
        super(ctx.getBundle().getString("tools.Rewrite.name"), ctx);
    }

    public Action getAction() {
        // The action is created on first request and reused by later calls.
        if (this.action == null) {
            this.action = new ToolSettingsPanelAction(this, true);
        }
        return this.action;
    }

    public KeyStroke getAccelerator() {
        // The shortcut is W with Shift and the platform's menu shortcut key, for example
        // Ctrl+Shift+W or Cmd+Shift+W.
        return KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK);
    }

    public SettingsPanel getSettingsPanel() {
        // Each call builds a new panel from the current configuration.
        return new MySettingsPanel(this, this.ctx, this.getName());
    }

    public boolean hasSettingsPanel() {
        return true;
    }

    protected Configuration newConfiguration() {
        // MySettingsPanel casts getConfiguration() to RewriteConfiguration, so the type returned
        // here has to match that cast.
        return new RewriteConfiguration();
    }

    protected CharlesToolFilter newFilter() {
        return new RewriteFilter();
    }
}
