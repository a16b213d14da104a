/*
 * Holds the throttle state: a global setting, a per-host list, a switch between them, custom
 * presets and a fixed array of built-in ones. configure replaces the global setting with a fresh
 * copy of the one passed in, so the caller's object stays separate from the configuration.
 */
package com.xk72.charles.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Throttling: the global setting, or per-host settings when selectedHosts is on, and the presets.
 */
public class ThrottlingConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each built-in preset gives a name, the down and up bandwidth in kbps, and the latency in ms;
     * utilisation and MTU keep their defaults of 100% and 1500 bytes.
     */
    public static final ThrottlingConfiguration$ThrottlePreset[] PERMANENT_PRESETS = {
        new ThrottlingConfiguration$PermanentThrottlePreset("56 kbps Modem", 56, 33.6, 200),
        new ThrottlingConfiguration$PermanentThrottlePreset("256 kbps ISDN/DSL", 256, 64, 40),
        new ThrottlingConfiguration$PermanentThrottlePreset("512 kbps ISDN/DSL", 512, 128, 40),
        new ThrottlingConfiguration$PermanentThrottlePreset("2 Mbps ADSL", 2048, 256, 40),
        new ThrottlingConfiguration$PermanentThrottlePreset("8 Mbps ADSL2", 8192, 1024, 30),
        new ThrottlingConfiguration$PermanentThrottlePreset("32 Mbps VDSL", 32768, 8192, 20),
        new ThrottlingConfiguration$PermanentThrottlePreset("100 Mbps Fibre", 102400, 51200, 5),
        new ThrottlingConfiguration$PermanentThrottlePreset("3G", 1024, 384, 100),
        new ThrottlingConfiguration$PermanentThrottlePreset("4G", 16384, 4096, 50),
    };

    private boolean selectedHosts;
    private ThrottlingConfiguration$ThrottleSetting globalThrottleSetting = new ThrottlingConfiguration$ThrottleSetting();
    private ThrottlingConfiguration$ThrottleHosts hosts = new ThrottlingConfiguration$ThrottleHosts();
    /**
     * Starts as an empty raw list; the getter returns the live list.
     */
    private List customPresets = new ArrayList();

    public boolean isSelectedHosts() { return selectedHosts; }
    public void setSelectedHosts(boolean selectedHosts) { this.selectedHosts = selectedHosts; }
    public ThrottlingConfiguration$ThrottleSetting getGlobalThrottleSetting() { return globalThrottleSetting; }
    public void setGlobalThrottleSetting(ThrottlingConfiguration$ThrottleSetting s) { this.globalThrottleSetting = s; }
    public ThrottlingConfiguration$ThrottleHosts getHosts() { return hosts; }
    public void setHosts(ThrottlingConfiguration$ThrottleHosts hosts) { this.hosts = hosts; }
    public List getCustomPresets() { return customPresets; }
    public void setCustomPresets(List customPresets) { this.customPresets = customPresets; }

    /**
     * Sets the global values from the given setting.
     */
    public void configure(ThrottlingConfiguration$ThrottleSetting setting) {
        // A new object is built and filled instead of keeping the argument, so later edits to the
        // argument leave the global setting unchanged. The stored object is a plain
        // ThrottleSetting, so even when a preset is passed in, the global setting carries no name.
        ThrottlingConfiguration$ThrottleSetting s = new ThrottlingConfiguration$ThrottleSetting();
        s.copyFrom(setting);
        globalThrottleSetting = s;
    }
}
