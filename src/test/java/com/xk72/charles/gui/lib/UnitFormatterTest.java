/*
 * Checks UnitFormatter output under the US locale. For example, 1536 bytes becomes 1.5 KB (1536 /
 * 1024) and 1250 ms becomes 1.25 s, while 1023 stays in bytes.
 */
package com.xk72.charles.gui.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class UnitFormatterTest {

    @Test
    void formatsBytesRatiosAndDurationsInUnits() {
        Locale saved = Locale.getDefault();
        // The US locale fixes the decimal point as a dot; the previous default is restored in
        // finally.
        Locale.setDefault(Locale.US);
        try {
            UnitFormatter f = new UnitFormatter();
            assertEquals("1023 bytes", f.formatBytes(1023));
            assertEquals("1.5 KB", f.formatBytes(1536));
            assertEquals("2 MB", f.formatBytes(2L * 1024 * 1024));
            assertEquals("75%", f.formatPercent(0.75));
            assertEquals("250 ms", UnitFormatter.formatDuration(250));
            assertEquals("1.25 s", UnitFormatter.formatDuration(1250));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
