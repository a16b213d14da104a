/*
 * Bean-style configuration that adds two things to the inherited enabled flag: a switch limiting
 * the tool to chosen locations, and the pattern list of those locations.
 */
package com.xk72.charles.tools.lib;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.tools.AbstractEnabledToolConfiguration;

/**
 * On/off flag, "only for selected locations" flag and the list of those locations.
 */
public class SelectedHostsToolConfiguration extends AbstractEnabledToolConfiguration {

    private boolean useSelectedLocations;
    /**
     * Starts as a new LocationPatternConfiguration, so getLocations returns non-null unless
     * setLocations is passed null.
     */
    private LocationPatternConfiguration locations = new LocationPatternConfiguration();

    public boolean isUseSelectedLocations() {
        return useSelectedLocations;
    }

    public void setUseSelectedLocations(boolean useSelectedLocations) {
        this.useSelectedLocations = useSelectedLocations;
    }

    public LocationPatternConfiguration getLocations() {
        return locations;
    }

    public void setLocations(LocationPatternConfiguration locations) {
        this.locations = locations;
    }

}
