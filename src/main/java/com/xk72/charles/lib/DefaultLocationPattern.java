/*
 * Holds a pattern text and an enabled flag, which is true unless set otherwise; the no-argument
 * constructor leaves the text null. equals and hashCode both use the two fields and allow null
 * text, so patterns can be compared and used as hash keys, and clone gives a field-by-field copy.
 */
package com.xk72.charles.lib;

/**
 * A LocationPattern bean. Two patterns are equal when both the text and the enabled flag are.
 */
public class DefaultLocationPattern implements LocationPattern {
    private static final long serialVersionUID = 1L;

    private String pattern;
    private boolean enabled = true;

    public DefaultLocationPattern() {
    }

    public DefaultLocationPattern(String pattern) {
        this.pattern = pattern;
    }

    public DefaultLocationPattern(String pattern, boolean enabled) {
        this.pattern = pattern;
        this.enabled = enabled;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Object clone() {
        try {
            // LocationPattern extends Cloneable, so Object.clone copies both fields and the catch
            // branch is not expected to run; the only reference field is an immutable String.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof DefaultLocationPattern)) {
            return false;
        }
        DefaultLocationPattern other = (DefaultLocationPattern) o;
        return enabled == other.enabled && (pattern == null ? other.pattern == null : pattern.equals(other.pattern));
    }

    public int hashCode() {
        // Equal patterns give equal sums; for example, an enabled "a" hashes to "a".hashCode() +
        // 1.
        return (pattern == null ? 0 : pattern.hashCode()) + (enabled ? 1 : 0);
    }

    public String toString() {
        return pattern;
    }
}
