package com.xk72.charles.gui.settings;

/**
 * A value on a settings page that cannot be saved; shown as "field: message".
 */
public class SettingsException extends Exception {
    private final String field;

    /**
     * field may be null when the message stands alone.
     */
    public SettingsException(String field, String message) {
        super(message);
        this.field = field;
    }

    public String getField() {
        return field;
    }
}
