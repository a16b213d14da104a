/*
 * Mutable holder of search settings, filled by SearchActionListener and read by HitSearcher and
 * FindResultsDialog. where holds the part bits 1, 2, 4 and 8. scope is 1 for the whole session and
 * any other value means the selection. text has no default, so it must be set before a search
 * runs.
 */
package com.xk72.charles.gui.find;

public final class SearchOptions {
    private static int SCOPE_SESSION = 1;
    private static int SCOPE_SELECTION = 2;

    private boolean caseSensitive;
    private boolean wholeWords;
    private int where;
    private String text;
    private int scope;

    public final boolean isCaseSensitive() {
        return caseSensitive;
    }

    public final void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final boolean isWholeWords() {
        return wholeWords;
    }

    public final void setWholeWords(boolean wholeWords) {
        this.wholeWords = wholeWords;
    }

    public final int getWhere() {
        return where;
    }

    public final void setWhere(int where) {
        this.where = where;
    }

    public final int getScope() {
        return scope;
    }

    public final void setScope(int scope) {
        this.scope = scope;
    }
}
