/*
 * Puts four text fields into one panel, which is built on first request, and converts between the
 * fields' contents and a single pattern string. getPattern joins the trimmed fields with their
 * separators, and setPattern splits a string back into the fields.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Form fields for a location pattern "[protocol://]host[:port][/path]"; empty fields are left
 * out of the pattern.
 */
public class LocationEditor {

    private final JTextField protocol = new JTextField(6);
    private final JTextField host = new JTextField(20);
    private final JTextField port = new JTextField(5);
    private final JTextField path = new JTextField(20);
    private JPanel panel;

    public JPanel getPanel() {
        // The panel is built on the first call and the same instance is returned after that.
        if (panel == null) {
            panel = new JPanel(new MigLayout("wrap 2,fillx,ins 0", "[right][fill,grow]"));
            panel.add(new JLabel("Protocol:"));
            panel.add(protocol, "growx 0");
            panel.add(new JLabel("Host:"));
            panel.add(host);
            panel.add(new JLabel("Port:"));
            panel.add(port, "growx 0");
            panel.add(new JLabel("Path:"));
            panel.add(path);
        }
        return panel;
    }

    public String getPattern() {
        StringBuilder pattern = new StringBuilder();
        if (protocol.getText().trim().length() > 0)
            pattern.append(protocol.getText().trim()).append("://");
        // The host is always appended, even when it is empty.
        pattern.append(host.getText().trim());
        if (port.getText().trim().length() > 0)
            pattern.append(':').append(port.getText().trim());
        String p = path.getText().trim();
        // A missing leading slash is added, so path "api" becomes "/api".
        if (p.length() > 0)
            pattern.append(p.startsWith("/") ? "" : "/").append(p);
        return pattern.toString();
    }

    public void setPattern(String pattern) {
        // Null is treated as empty, which clears all four fields.
        String rest = pattern != null ? pattern : "";
        // The order of the cuts matters. The protocol ends at the first "://", the path starts at
        // the first '/' after that, and the port follows the last ':' of what remains. For
        // example, "h:21/a" gives no protocol, host h, port 21 and path /a.
        int i = rest.indexOf("://");
        protocol.setText(i != -1 ? rest.substring(0, i) : "");
        rest = rest.substring(i != -1 ? i + 3 : 0);
        i = rest.indexOf('/');
        path.setText(i != -1 ? rest.substring(i) : "");
        rest = i != -1 ? rest.substring(0, i) : rest;
        // lastIndexOf is used so that only the final colon separates the port.
        i = rest.lastIndexOf(':');
        port.setText(i != -1 ? rest.substring(i + 1) : "");
        host.setText(i != -1 ? rest.substring(0, i) : rest);
    }
}
