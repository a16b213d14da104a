/*
 * Holds GUI preferences plus a map of further string properties, and tells listeners of changes
 * through a PropertyChangeSupport created on first use. Most setters store the new value and then
 * fire an event with the old and new values; the two prompt setters fire nothing. The typed
 * property helpers store booleans and ints as strings in the same map and read them back with a
 * default.
 */
package com.xk72.charles.config;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.HashMap;

/**
 * GUI preferences. Changes fire property changes under the property name; the generic properties
 * fire under their key.
 */
public class UserInterfaceConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is not serialized and is null after deserialization; changes() then creates
     * a new one, so listeners registered before serialization are not kept.
     */
    private transient PropertyChangeSupport changes;

    private String lookAndFeel;
    private String displayFont;
    private int displayFontSize = 12;
    private boolean promptToSaveSessions = true;
    private boolean promptToClearSession = true;
    private boolean autoScroll;
    private int sessionNavSequenceLayout;
    private int sessionNavStructureLayout;
    private boolean combineHeadersAndBody;
    private boolean combineRequestAndResponse;
    private boolean lineWrap;
    private boolean showLineNumbers;
    private boolean enableHotkeys;
    private int unitsTime;
    private HashMap properties = new HashMap();

    /**
     * Creating on first use means every caller, including one after deserialization, gets a
     * support object without a null check.
     */
    private PropertyChangeSupport changes() {
        if (changes == null)
            changes = new PropertyChangeSupport(this);
        return changes;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) { changes().addPropertyChangeListener(l); }
    public void addPropertyChangeListener(String name, PropertyChangeListener l) { changes().addPropertyChangeListener(name, l); }
    public void removePropertyChangeListener(PropertyChangeListener l) { changes().removePropertyChangeListener(l); }
    public void removePropertyChangeListener(String name, PropertyChangeListener l) { changes().removePropertyChangeListener(name, l); }

    public String getLookAndFeel() { return lookAndFeel; }
    /**
     * No event fires when the old and new values are equal and non-null; a change from null to
     * null still fires.
     */
    public void setLookAndFeel(String v) { Object o = lookAndFeel; lookAndFeel = v; changes().firePropertyChange("lookAndFeel", o, v); }
    public String getDisplayFont() { return displayFont; }
    public void setDisplayFont(String v) { Object o = displayFont; displayFont = v; changes().firePropertyChange("displayFont", o, v); }
    public int getDisplayFontSize() { return displayFontSize; }
    /**
     * The int and boolean overloads fire only when the old and new values differ, so setting the
     * same value again reaches no listener.
     */
    public void setDisplayFontSize(int v) { int o = displayFontSize; displayFontSize = v; changes().firePropertyChange("displayFontSize", o, v); }
    public boolean isPromptToSaveSessions() { return promptToSaveSessions; }
    /**
     * Stores without firing, so listeners are not told of this change; the same holds for the
     * clear-session prompt.
     */
    public void setPromptToSaveSessions(boolean v) { promptToSaveSessions = v; }
    public boolean isPromptToClearSession() { return promptToClearSession; }
    public void setPromptToClearSession(boolean v) { promptToClearSession = v; }
    public boolean isAutoScroll() { return autoScroll; }
    public void setAutoScroll(boolean v) { boolean o = autoScroll; autoScroll = v; changes().firePropertyChange("autoScroll", o, v); }
    public int getSessionNavSequenceLayout() { return sessionNavSequenceLayout; }
    public void setSessionNavSequenceLayout(int v) { int o = sessionNavSequenceLayout; sessionNavSequenceLayout = v; changes().firePropertyChange("sessionNavSequenceLayout", o, v); }
    public int getSessionNavStructureLayout() { return sessionNavStructureLayout; }
    public void setSessionNavStructureLayout(int v) { int o = sessionNavStructureLayout; sessionNavStructureLayout = v; changes().firePropertyChange("sessionNavStructureLayout", o, v); }
    public boolean isCombineHeadersAndBody() { return combineHeadersAndBody; }
    public void setCombineHeadersAndBody(boolean v) { boolean o = combineHeadersAndBody; combineHeadersAndBody = v; changes().firePropertyChange("combineHeadersAndBody", o, v); }
    public boolean isCombineRequestAndResponse() { return combineRequestAndResponse; }
    public void setCombineRequestAndResponse(boolean v) { boolean o = combineRequestAndResponse; combineRequestAndResponse = v; changes().firePropertyChange("combineRequestAndResponse", o, v); }
    public boolean isLineWrap() { return lineWrap; }
    public void setLineWrap(boolean v) { boolean o = lineWrap; lineWrap = v; changes().firePropertyChange("lineWrap", o, v); }
    public boolean isShowLineNumbers() { return showLineNumbers; }
    public void setShowLineNumbers(boolean v) { boolean o = showLineNumbers; showLineNumbers = v; changes().firePropertyChange("showLineNumbers", o, v); }
    public boolean isEnableHotkeys() { return enableHotkeys; }
    public void setEnableHotkeys(boolean v) { boolean o = enableHotkeys; enableHotkeys = v; changes().firePropertyChange("enableHotkeys", o, v); }
    public int getUnitsTime() { return unitsTime; }
    public void setUnitsTime(int v) { int o = unitsTime; unitsTime = v; changes().firePropertyChange("unitsTime", o, v); }

    /**
     * The generic store, kept in the configuration file; values are strings.
     */
    public HashMap getProperties() { return properties; }
    /**
     * Replaces the whole map without firing, so listeners hear nothing about the keys that
     * changed.
     */
    public void setProperties(HashMap properties) { this.properties = properties; }

    /**
     * Returns null for a missing key.
     */
    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, String value) {
        // put returns the previous value, or null for a new key, and that becomes the event's old
        // value, so a first set fires from null.
        Object o = properties.put(key, value);
        changes().firePropertyChange(key, o, value);
    }

    /**
     * Only a missing key gives the default; any stored text other than "true" in any case reads as
     * false, so "yes" gives false.
     */
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        Object v = properties.get(key);
        return v == null ? defaultValue : Boolean.valueOf(v.toString()).booleanValue();
    }

    public void setBooleanProperty(String key, boolean value) {
        // Reads the old value with !value as the default, so a missing key counts as the opposite
        // and the first set always fires. For example, setting an absent key to true fires false
        // to true.
        boolean o = getBooleanProperty(key, !value);
        properties.put(key, String.valueOf(value));
        changes().firePropertyChange(key, o, value);
    }

    /**
     * A missing or non-numeric value gives the default: "12" gives 12, while "abc" gives
     * defaultValue.
     */
    public int getIntProperty(String key, int defaultValue) {
        Object v = properties.get(key);
        try {
            return v == null ? defaultValue : Integer.parseInt(v.toString());
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setIntProperty(String key, int value) {
        // Uses value + 1 as the default, so a missing or unparseable key counts as different and
        // the event fires. For Integer.MAX_VALUE the sum wraps to Integer.MIN_VALUE, which still
        // differs.
        int o = getIntProperty(key, value + 1);
        properties.put(key, String.valueOf(value));
        changes().firePropertyChange(key, o, value);
    }
}
