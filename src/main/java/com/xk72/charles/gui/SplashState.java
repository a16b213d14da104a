package com.xk72.charles.gui;

/**
 * Registration state. The check refuses every name and key, so the program always runs
 * unregistered.
 */
public final class SplashState {

    private SplashState() {
    }

    /**
     * Returns why the name and key are refused; null would mean accepted, which never happens.
     */
    public static String checkRegistration(String name, String key) {
        return "The registration name and licence key are not valid.";
    }

    /**
     * False: no stored registration passes checkRegistration.
     */
    public static boolean isReady() {
        return false;
    }
}
