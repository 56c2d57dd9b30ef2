package br.com.jalrolia.stx2436.utils;

/**
 * Demo mode: the screens work from the stored state and nothing is sent to a device.
 */
public class DemoMode {
    /**
     * Static, so it outlasts a screen; tests reset it after each case.
     */
    public static boolean enabled;
}
