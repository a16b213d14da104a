/*
 * Wraps a list supplied at construction without copying it. contains and add work on that same
 * list, so a holder of the list sees each change. deepClone is the way to get an independent copy.
 */
package com.xk72.charles.config;

import com.xk72.charles.lib.LocationPattern;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of LocationPatterns; getLocationPatterns returns the live list.
 */
public class LocationPatternConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    private List locationPatterns;

    public LocationPatternConfiguration() {
        this(new ArrayList());
    }

    /**
     * Keeps the reference itself; a null list makes contains and add throw.
     */
    public LocationPatternConfiguration(List locationPatterns) {
        this.locationPatterns = locationPatterns;
    }

    public List getLocationPatterns() { return locationPatterns; }
    public void setLocationPatterns(List locationPatterns) { this.locationPatterns = locationPatterns; }

    public boolean contains(LocationPattern pattern) {
        // Matches by the patterns' equals.
        return locationPatterns.contains(pattern);
    }

    public void add(LocationPattern pattern) {
        locationPatterns.add(pattern);
    }

    /**
     * Builds a new ArrayList and clones each pattern, so edits to the copy or its patterns leave
     * this one unchanged.
     */
    public LocationPatternConfiguration deepClone() {
        List copy = new ArrayList();
        for (int i = 0; i < locationPatterns.size(); i++)
            copy.add(((LocationPattern) locationPatterns.get(i)).clone());
        return new LocationPatternConfiguration(copy);
    }
}
