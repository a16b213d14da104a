package com.xk72.amf;

import java.util.Date;

/**
 * An AMF date, which AMF3 keeps in its reference table.
 */
public class AMFDate extends Date implements AMFReferenceTarget {
    AMFDate(double time) {
        // The cast drops fractional milliseconds.
        super((long) time);
    }
}
