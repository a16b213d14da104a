/*
 * Immutable record of one match: the transaction, a where code naming the part that matched, and
 * start and end character offsets, with end exclusive. toString renders the part name and offsets
 * for the results table's Where column.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.model.Transaction;

public final class SearchHit {
    private static int REQUEST_HEADER = 1;
    private static int REQUEST_BODY = 2;
    private static int RESPONSE_HEADER = 4;
    private static int RESPONSE_BODY = 8;

    private Transaction transaction;
    private int where;
    private int start;
    private int end;

    public SearchHit(Transaction transaction, int where, int start, int end) {
        this.transaction = transaction;
        this.where = where;
        this.start = start;
        this.end = end;
    }

    public final Transaction getTransaction() {
        return transaction;
    }

    public final int getWhere() {
        return where;
    }

    public final int getStart() {
        return start;
    }

    public final int getEnd() {
        return end;
    }

    public final String toString() {
        String result = null;
        // where must be a single bit. A combined or unknown value such as 3 gives null rather than
        // a label.
        switch (where) {
            case 1:
                result = "Request Header";
                break;
            case 2:
                result = "Request Body";
                break;
            case 4:
                result = "Response Header";
                break;
            case 8:
                result = "Response Body";
                break;
            default:
                return null;
        }
        // For example, where 2, start 10 and end 13 gives "Request Body (10,13)".
        return result + " (" + start + "," + end + ")";
    }
}
