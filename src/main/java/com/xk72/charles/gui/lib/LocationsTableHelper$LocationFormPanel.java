/*
 * Provides a settings form that edits the pattern text of one LocationPattern through a
 * LocationEditor. setValue loads a pattern into the editor. save builds a new
 * DefaultLocationPattern from the edited text, keeping the original enabled flag, and getValue
 * returns it. setValue must come before save, because save reads the stored pattern's enabled
 * flag.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.lib.DefaultLocationPattern;
import com.xk72.charles.lib.LocationPattern;

import java.awt.Component;

public class LocationsTableHelper$LocationFormPanel extends AbstractSettingsFormPanel
{

    private LocationEditor helper;
    private LocationPattern location;

    public LocationsTableHelper$LocationFormPanel(CharlesContext context, Component parent)
    {
        super(context, "Edit Location", parent);
        helper = new LocationEditor();
        // Help text and blurb both come from the context's resource bundle.
        setHelp(context.getBundle().getString("lib.LocationsTableHelper.editor.help"));
        setLayout(SwingFactory.createPanelLayout(null, false));
        add(helper.getPanel());
        String blurb = context.getBundle().getString("lib.LocationsTableHelper.editor.blurb");
        // The blurb is optional, and an empty string adds nothing.
        if (blurb != null && blurb.length() > 0)
            add(SwingFactory.createTextArea(blurb), "span,left,growx");
    }

    public void setValue(LocationPattern pattern)
    {
        location = pattern;
        helper.setPattern(pattern.getPattern());
    }

    public LocationPattern getValue()
    {
        return location;
    }

    public boolean preSave()
        throws SettingsException
    {
        return super.preSave();
    }

    public boolean save()
    {
        // Replaces the stored reference rather than changing the object given to setValue.
        location = new DefaultLocationPattern(helper.getPattern(), location.isEnabled());
        return true;
    }

    /**
     * Untyped overload that casts and forwards, so a value that is not a LocationPattern throws
     * ClassCastException.
     */
    public void setValue(Object value)
    {
        setValue((LocationPattern) value);
    }
}
