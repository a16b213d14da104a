/*
 * Checks how IPRange parses IPv4 subnets and single addresses, which addresses contains accepts,
 * and which texts the constructor refuses.
 */
package com.xk72.charles.lib;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

class IPRangeTest {

    @Test
    void subnetsAndSingleAddresses() throws Exception {
        IPRange subnet = new IPRange("192.168.2.0/24");
        assertTrue(subnet.contains(InetAddress.getByName("192.168.2.200")));
        assertFalse(subnet.contains(InetAddress.getByName("192.168.3.1")));
        // Only the first 8 bits count, so host bits such as .1.2.3 in the text do not narrow the
        // range.
        assertTrue(new IPRange("10.1.2.3/8").contains(InetAddress.getByName("10.200.0.1")));
        // A /0 prefix compares no bits and contains every IPv4 address.
        assertTrue(new IPRange("0.0.0.0/0").contains(InetAddress.getByName("8.8.8.8")));
        IPRange single = new IPRange("192.168.2.35");
        assertTrue(single.contains(InetAddress.getByName("192.168.2.35")));
        assertFalse(single.contains(InetAddress.getByName("192.168.2.36")));
        // An IPv6 address never falls inside an IPv4 single address.
        assertFalse(single.contains(InetAddress.getByName("::1")));
        // toString gives back the text the range was built from.
        assertEquals("192.168.2.0/24", subnet.toString());
    }

    @Test
    void badTextIsRefused() {
        // The texts are three octets, an octet of 256, a prefix over 32, a host name and an empty
        // string.
        for (String bad : new String[] { "192.168.2", "192.168.2.256", "1.2.3.4/33", "host.example.com", "" }) {
            assertThrows(IllegalArgumentException.class, () -> new IPRange(bad), bad);
        }
    }
}
