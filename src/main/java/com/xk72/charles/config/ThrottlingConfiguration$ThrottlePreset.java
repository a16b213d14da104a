package com.xk72.charles.config;

/**
 * A named throttle setting; shown by its name.
 */
public class ThrottlingConfiguration$ThrottlePreset extends ThrottlingConfiguration$ThrottleSetting {
    private static final long serialVersionUID = 1L;

    /**
     * Not copied by copyFrom and not compared by contentEquals.
     */
    private String name;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /**
     * Null while no name is set.
     */
    public String toString() {
        return name;
    }
}
