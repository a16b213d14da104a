/*
 * Parses the text once into a 32-bit network address and mask, then tests IPv4 addresses against
 * them; toString returns the trimmed text as it was given.
 */
package com.xk72.charles.lib;

import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * An IPv4 address ("192.168.2.35") or subnet in CIDR form ("192.168.2.0/24").
 */
public class IPRange implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String text;
    private final int address;
    private final int mask;

    /**
     * Throws IllegalArgumentException for text that is not an address or subnet.
     */
    public IPRange(String text) {
        this.text = text.trim();
        int slash = this.text.indexOf('/');
        int bits = 32;
        if (slash != -1) {
            // Non-numeric bits throw NumberFormatException, which is itself an
            // IllegalArgumentException.
            bits = Integer.parseInt(this.text.substring(slash + 1));
            if (bits < 0 || bits > 32) {
                throw new IllegalArgumentException("Invalid subnet bits: " + text);
            }
        }
        // The -1 limit keeps trailing empty parts, so "1.2.3." has four parts and fails at
        // parseInt instead of passing the length check.
        String[] parts = (slash == -1 ? this.text : this.text.substring(0, slash)).split("\\.", -1);
        if (parts.length != 4) {
            throw new IllegalArgumentException("Invalid IP address: " + text);
        }
        int a = 0;
        for (int i = 0; i < 4; i++) {
            int b = Integer.parseInt(parts[i]);
            if (b < 0 || b > 255) {
                throw new IllegalArgumentException("Invalid IP address: " + text);
            }
            a = (a << 8) | b;
        }
        mask = bits == 0 ? 0 : -1 << (32 - bits);
        address = a & mask;
    }

    public boolean contains(InetAddress inetAddress) {
        // IPv6 addresses and null are never contained.
        if (!(inetAddress instanceof Inet4Address)) {
            return false;
        }
        byte[] b = inetAddress.getAddress();
        int a = ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
        return (a & mask) == address;
    }

    public String toString() {
        return text;
    }
}
