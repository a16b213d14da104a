package com.xk72.charles.lib;

/**
 * One name=value pair of a query string or form body; value is null for a name without '='.
 */
public class UrlEncodedRow {
    private String name;
    /**
     * Null and "" differ: "a" round-trips as "a", "a=" as "a=".
     */
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
