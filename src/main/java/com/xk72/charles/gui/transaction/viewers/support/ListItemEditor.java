package com.xk72.charles.gui.transaction.viewers.support;

import com.xk72.charles.gui.transaction.editors.EditorException;
import com.xk72.util.ConversionException;
import com.xk72.util.TypeConverter;

import java.util.List;

/**
 * An editable property that indexes into a {@link java.util.List} to edit a value
 */
public final class ListItemEditor extends EditableValue implements ValueAccessor
{

    /**
     * The underlying target that we are editing
     */
    private List list;

    /**
     * The index of the item
     */
    private int index;

    /**
     * The type of values in the item
     */
    private Class valueType;

    /**
     * Create a new item editor for the item at the given index
     *
     * @param name  the name
     * @param list  the list
     * @param index the index
     */
    public ListItemEditor(String name, List list, int index)
    {
        // Fails at once if the index is out of range.
        super(name, list.get(index));
        this.list = list;
        this.index = index;
        // The type comes from the item's class at construction; a null item means strings are
        // stored unconverted.
        valueType = getValue() != null ? getValue().getClass() : null;
    }

    /**
     * Update the internal value from the underlying list
     */
    private void refresh()
    {
        setValue(list.get(index));
    }

    /**
     * Apply the given value to the list item. If the value is a string, then the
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
                    throw new EditorException("Failed to convert to the correct type", e.getRootCause() != null ? e.getRootCause() : e);
                }
            }
        }
        // A later change in the list's size can shift which item this index names.
        list.set(index, value);
        refresh();
    }

}
