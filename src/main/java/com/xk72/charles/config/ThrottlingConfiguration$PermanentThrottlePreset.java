/*
 * Marks a preset as built in by its type. The package-private constructor sets name, bandwidths
 * and latency, and leaves utilisation and MTU at the throttle setting's defaults.
 */
package com.xk72.charles.config;

/**
 * A built-in preset, which cannot be deleted.
 */
public class ThrottlingConfiguration$PermanentThrottlePreset extends ThrottlingConfiguration$ThrottlePreset {
    private static final long serialVersionUID = 1L;

    public ThrottlingConfiguration$PermanentThrottlePreset() {
    }

    ThrottlingConfiguration$PermanentThrottlePreset(String name, double down, double up, int latency) {
        setName(name);
        setBandwidthDown(down);
        setBandwidthUp(up);
        setLatency(latency);
    }
}
