/*
 * Checks that PortListParser splits on commas, spaces and newlines, trims, rejects non-numbers and
 * ports over 65535, and joins lists with a comma and a space.
 */
package com.xk72.charles.lib;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PortListParserTest {

    @Test
    void portsAndListsSplitOnCommasSpacesAndNewlines() {
        assertArrayEquals(new int[] { 8080, 8443, 80 }, PortListParser.parsePorts(" 8080,8443\n80 "));
        assertThrows(NumberFormatException.class, () -> PortListParser.parsePorts("80, http"));
        // 70000 is above 65535, so it is refused as a port.
        assertThrows(NumberFormatException.class, () -> PortListParser.parsePorts("70000"));
        assertEquals(Arrays.asList("localhost", "*.local"), PortListParser.parseList("localhost,\n*.local"));
        assertEquals("localhost, *.local", PortListParser.formatList(Arrays.asList("localhost", "*.local")));
    }
}
