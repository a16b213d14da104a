/*
 * Pairs a location pattern with an optional throttle setting, and can be cloned.
 */
package com.xk72.charles.config;

import java.io.Serializable;

/**
 * A location pattern with its own throttle setting; a null throttle means the global one.
 */
public class ThrottlingConfiguration$ThrottleHost implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String pattern;
    private ThrottlingConfiguration$ThrottleSetting throttle;

    public String getPattern() { return pattern; }
    public void setPattern(String pattern) { this.pattern = pattern; }
    public ThrottlingConfiguration$ThrottleSetting getThrottle() { return throttle; }
    public void setThrottle(ThrottlingConfiguration$ThrottleSetting throttle) { this.throttle = throttle; }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same ThrottleSetting object.
     * Changing that setting's values through one changes them for both, while giving one a new
     * pattern or throttle leaves the other alone.
     */
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable, so the checked exception
            // becomes an error instead of being declared.
            throw new InternalError(e.toString());
        }
    }
}
