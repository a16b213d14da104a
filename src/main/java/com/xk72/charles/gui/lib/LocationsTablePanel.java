/*
 * Add/remove table panel for a list of locations: it wraps the list in a LocationsTableModel
 * inside a RowModel, hides the header, and edits rows with a location form panel.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import java.util.List;

public final class LocationsTablePanel extends AddRemoveTableHelper {

    public LocationsTablePanel(List locations, CharlesContext context) {
        super(new RowModel(new LocationsTableModel(locations)));
        setLabel(context.getBundle().getString("lib.LocationsTableHelper.blurb"));
        getTable().setTableHeader(null);   // no table header
        setRowEditor(new LocationsTableHelper$LocationFormPanel(context, getTable()));
    }

}
