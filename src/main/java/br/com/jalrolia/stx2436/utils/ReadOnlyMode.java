package br.com.jalrolia.stx2436.utils;

/**
 * View mode: the screens show a saved file and nothing is sent to a device.
 */
public class ReadOnlyMode {
    /**
     * Static; BatteryFragment checks it together with DemoMode before polling starts.
     */
    public static boolean enabled;
}
