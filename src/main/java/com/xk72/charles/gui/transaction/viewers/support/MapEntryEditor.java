package com.xk72.charles.gui.transaction.viewers.support;

import com.xk72.charles.gui.transaction.editors.EditorException;
import com.xk72.util.ConversionException;
import com.xk72.util.TypeConverter;

import java.util.Map;

/**
 * An editor that can edit a value in a {@link java.util.Map}
 */
public final class MapEntryEditor extends EditableValue implements ValueAccessor
{

    /**
     * The underlying target that we are editing
     */
    private Map map;

    /**
     * The key we are editing
     */
    private String key;

    /**
     * The type of the value, used for conversion
     */
    private Class valueType;

    /**
     * Whether the key is editable
     */
    private boolean editable;

    /**
     * Create a new map entry editor for the map entry at the given key
     *
     * @param key      the key
     * @param map      the map
     * @param editable whether the key is editable
     */
    public MapEntryEditor(String key, Map map, boolean editable)
    {
        super(key, map.get(key));
        this.map = map;
        this.key = key;
        // The type is fixed from the first value; a missing or null value means strings are stored
        // unconverted.
        this.valueType = getValue() != null ? getValue().getClass() : null;
        this.editable = editable;
    }

    /**
     * Update the internal value from the underlying map
     */
    private void refresh()
    {
        setValue(map.get(key));
    }

    /**
     * Apply the given value to the map entry. If the value is a string, then the
     * string value will be converted to the target using a {@link TypeConverter}
     *
     * @param value the value to apply
     * @throws EditorException if the value cannot be converted
     */
    public final void applyValue(Object value) throws EditorException
    {
        if (value instanceof String)
        {
            if (valueType != null)
            {
                try
                {
                    value = TypeConverter.convert((String)value, valueType);
                }
                catch (ConversionException e)
                {
                    throw new EditorException("Failed to convert to the correct type: " + key, e.getRootCause() != null ? e.getRootCause() : e);
                }
            }
        }
        map.put(key, value);
        refresh();
    }

    /**
     * Return the key for this editor
     *
     * @return the key
     */
    private String getKey()
    {
        return key;
    }

    /**
     * Change the key (which is also the displayed name) for this editor,
     * moving the value in the map
     *
     * @param newKey the new key
     */
    public final void setKey(String newKey)
    {
        // Throws if newKey is null; an equal key is a no-op.
        if (!newKey.equals(key))
        {
            // The value moves to the new key; any value already under newKey is overwritten.
            Object value = map.remove(key);
            key = newKey;
            map.put(key, value);
            // The displayed name follows the key, since toString returns name.
            this.name = newKey;
        }
    }

    /**
     * Indicate whether this editor is editable
     *
     * @return <code>true</code> if the key is editable
     */
    public final boolean isEditable()
    {
        return editable;
    }

    /**
     * Set whether this editor is editable
     *
     * @param editable whether the key is editable
     */
    private void setEditable(boolean editable)
    {
        this.editable = editable;
    }

}
