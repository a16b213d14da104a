/*
 * Holds one set of throttle values, with defaults of 256 kbps each way, full utilisation, no
 * latency and a 1500-byte MTU. copyFrom and contentEquals both work field by field over all six
 * values, and toString prints them on one line.
 */
package com.xk72.charles.config;

import java.io.Serializable;

/**
 * One set of throttle values: bandwidth in kbps, utilisation in percent, latency in ms, MTU in bytes.
 */
public class ThrottlingConfiguration$ThrottleSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    private double bandwidthDown = 256;
    private double bandwidthUp = 256;
    private int utilisationDown = 100;
    private int utilisationUp = 100;
    private int latency = 0;
    private int mtu = 1500;

    public double getBandwidthDown() { return bandwidthDown; }
    public void setBandwidthDown(double bandwidthDown) { this.bandwidthDown = bandwidthDown; }
    public double getBandwidthUp() { return bandwidthUp; }
    public void setBandwidthUp(double bandwidthUp) { this.bandwidthUp = bandwidthUp; }
    public int getUtilisationDown() { return utilisationDown; }
    public void setUtilisationDown(int utilisationDown) { this.utilisationDown = utilisationDown; }
    public int getUtilisationUp() { return utilisationUp; }
    public void setUtilisationUp(int utilisationUp) { this.utilisationUp = utilisationUp; }
    public int getLatency() { return latency; }
    public void setLatency(int latency) { this.latency = latency; }
    public int getMtu() { return mtu; }
    public void setMtu(int mtu) { this.mtu = mtu; }

    /**
     * Copies the values of the given setting into this one.
     */
    public void copyFrom(ThrottlingConfiguration$ThrottleSetting s) {
        // Copies the values instead of keeping a reference to s, so later changes to s do not
        // reach this object; a null s throws NullPointerException.
        bandwidthDown = s.bandwidthDown;
        bandwidthUp = s.bandwidthUp;
        utilisationDown = s.utilisationDown;
        utilisationUp = s.utilisationUp;
        latency = s.latency;
        mtu = s.mtu;
    }

    /**
     * Compares all six values instead of overriding equals, so two distinct objects with the same
     * values match here; a null argument gives false.
     */
    public boolean contentEquals(ThrottlingConfiguration$ThrottleSetting s) {
        return s != null && bandwidthDown == s.bandwidthDown && bandwidthUp == s.bandwidthUp
            && utilisationDown == s.utilisationDown && utilisationUp == s.utilisationUp
            && latency == s.latency && mtu == s.mtu;
    }

    public String toString() {
        // For the defaults this gives "256.0/256.0 kbps, 100/100%, 0 ms, MTU 1500", since a double
        // prints with a decimal part.
        return bandwidthDown + "/" + bandwidthUp + " kbps, " + utilisationDown + "/" + utilisationUp + "%, "
            + latency + " ms, MTU " + mtu;
    }
}
