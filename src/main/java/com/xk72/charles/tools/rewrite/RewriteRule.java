/*
 * Serializable bean holding one rewrite rule's settings as flags and strings, plus text for
 * showing the rule in tables. ruleType and replaceType are numeric codes starting at 1, and a type
 * maps to TYPE_NAMES by subtracting one. The descriptions join the match pair and the replacement
 * pair of name and value. clone gives a field-by-field copy; every field is a primitive or a
 * String, so the copy and the original share no mutable state.
 */
package com.xk72.charles.tools.rewrite;

import java.io.Serializable;

/**
 * One rewrite rule. Types: 1 Add Header, 2 Remove Header, 3 Modify Header, 4 Host, 5 Path, 6 URL,
 * 7 Body, 8 Add Query Param, 9 Modify Query Param, 10 Remove Query Param. Replace type 1 replaces
 * the first match, 2 all matches.
 */
public class RewriteRule implements Serializable, Cloneable {

    /**
     * Index i names rule type i + 1. RewriteRulePanel uses this array for its type combo, so the
     * combo index and ruleType differ by one.
     */
    static final String[] TYPE_NAMES = {"Add Header", "Remove Header", "Modify Header", "Host", "Path", "URL", "Body",
            "Add Query Param", "Modify Query Param", "Remove Query Param"};

    private boolean active;
    private int ruleType = 1;
    private boolean matchRequest;
    private boolean matchResponse;
    private String matchHeader;
    private String matchValue;
    private boolean matchHeaderRegex;
    private boolean matchValueRegex;
    private boolean matchWholeValue;
    private String newHeader;
    private String newValue;
    private int replaceType = 1;

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public int getRuleType() { return ruleType; }
    public void setRuleType(int ruleType) { this.ruleType = ruleType; }
    public boolean isMatchRequest() { return matchRequest; }
    public void setMatchRequest(boolean matchRequest) { this.matchRequest = matchRequest; }
    public boolean isMatchResponse() { return matchResponse; }
    public void setMatchResponse(boolean matchResponse) { this.matchResponse = matchResponse; }
    public String getMatchHeader() { return matchHeader; }
    public void setMatchHeader(String matchHeader) { this.matchHeader = matchHeader; }
    public String getMatchValue() { return matchValue; }
    public void setMatchValue(String matchValue) { this.matchValue = matchValue; }
    public boolean isMatchHeaderRegex() { return matchHeaderRegex; }
    public void setMatchHeaderRegex(boolean matchHeaderRegex) { this.matchHeaderRegex = matchHeaderRegex; }
    public boolean isMatchValueRegex() { return matchValueRegex; }
    public void setMatchValueRegex(boolean matchValueRegex) { this.matchValueRegex = matchValueRegex; }
    public boolean isMatchWholeValue() { return matchWholeValue; }
    public void setMatchWholeValue(boolean matchWholeValue) { this.matchWholeValue = matchWholeValue; }
    public String getNewHeader() { return newHeader; }
    public void setNewHeader(String newHeader) { this.newHeader = newHeader; }
    public String getNewValue() { return newValue; }
    public void setNewValue(String newValue) { this.newValue = newValue; }
    public int getReplaceType() { return replaceType; }
    public void setReplaceType(int replaceType) { this.replaceType = replaceType; }

    public String getRuleTypeDescription() {
        // Codes out of range, such as 0 or 11, show "Unknown" instead of throwing.
        return ruleType >= 1 && ruleType <= TYPE_NAMES.length ? TYPE_NAMES[ruleType - 1] : "Unknown";
    }

    private static String pair(String name, String value) {
        // Null and empty both count as missing, and ": " appears only when both parts are present.
        // ("Host", "a.com") gives "Host: a.com", (null, "a.com") gives "a.com", ("Host", "") gives
        // "Host", and two missing parts give "".
        return (name != null && name.length() > 0 ? name : "") + (value != null && value.length() > 0 ? (name != null && name.length() > 0 ? ": " : "") + value : "");
    }

    /**
     * "match" or "match -> new", each as name: value.
     */
    public String getMatchAndNewDescription() {
        String match = pair(matchHeader, matchValue);
        String replacement = pair(newHeader, newValue);
        // A match name "Accept" and a new value "text/html" give "Accept -> text/html"; with no
        // new name or value, only the match part is shown.
        return replacement.length() > 0 ? match + " -> " + replacement : match;
    }

    public Object clone() {
        try {
            // Object.clone copies field by field; the catch is unreachable because the class
            // implements Cloneable.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public String toString() {
        return getRuleTypeDescription() + " [" + getMatchAndNewDescription() + "]";
    }
}
