/*
 * Presents a one-column table of LocationPattern rows showing each pattern string. It fills its
 * rows from the clone() of each pattern in the caller's list, not from the objects themselves.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.lib.DefaultLocationPattern;
import com.xk72.charles.lib.LocationPattern;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationsTableModel extends AbstractRowsTableModel
{

    public LocationsTableModel(List list)
    {
        // Pre-sizes the backing list to the input size.
        super(new ArrayList(list.size()));
        Iterator iterator = list.iterator();
        // The loop exits as soon as the iterator is exhausted, so an empty list yields no rows.
        do
        {
            if (!iterator.hasNext())
                break;
            LocationPattern location = (LocationPattern) iterator.next();
            rows.add(location.clone());
        }
        while (true);
    }

    public int getColumnCount()
    {
        return 1;
    }

    public Object getValueAt(int row, int column)
    {
        switch (column)
        {
            case 0:
                LocationPattern location = (LocationPattern) rows.get(row);
                return location.getPattern();
        }
        // Any column index other than 0 yields null, and the same holds for the class and name
        // methods below.
        return null;
    }

    public Class getColumnClass(int column)
    {
        switch (column)
        {
            case 0:
                return String.class;
        }
        return null;
    }

    public String getColumnName(int column)
    {
        switch (column)
        {
            case 0:
                return "Host Name";
        }
        return null;
    }

    /**
     * Each call returns a fresh DefaultLocationPattern built with its no-argument constructor.
     */
    public LocationPattern newRow()
    {
        return new DefaultLocationPattern();
    }
}
